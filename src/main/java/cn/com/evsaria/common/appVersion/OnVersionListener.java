package cn.com.evsaria.common.appVersion;

public interface OnVersionListener {
	int VersionFailed = 20020;
	int VersionOk = 20021;
	int VersionProgress = 20022;
	
	/**
	 * 服务器返回更新信息
	 * @param isUpdatable 是否可以更新
	 * @param info 更新app信息
	 * @param status 状态
	 */
	 void onVersonInfo(boolean isUpdatable,AppResp info,int status);
	 /**
	  * 更新进度
	  * @param progress 当前进度
	  * @param totalSize 总大小
	  * @param progressDesc 返回的下载描述信息
	  */
	void onProgress(int progress,int totalSize,String progressDesc);
	
	/**
	 * 下载完成
	 * @param filePath
	 * @param downLenght
	 * @param state
	 */
	 void onDownloadFinished(String filePath,String downLenght,int state);
}
