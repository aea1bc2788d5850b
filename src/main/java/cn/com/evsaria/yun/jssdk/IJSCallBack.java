package cn.com.evsaria.yun.jssdk;

/**
 * Hands a JSON result string back to the page, tagged with the key from that request's param.
 */
public interface IJSCallBack {
	/**
	 * 
	 * @param key
	 *            唯一标识符
	 * @param result
	 *            返回结果/错误信息
	 */
	public void call(String key, String result);
}
