/*
 * Result callback that the uploaders invoke for each item, with a success flag, the HTTP status
 * and the server's message.
 */
package cn.com.evsaria.common.appInfo.pattern;

/**
 * 信息上传结果回调，每个上传项回调一次（在主线程上）
 */
public interface ProxyObject<T> {
	void resultForCollect(boolean isSuccess, int statusCode, String message, T item);
}
