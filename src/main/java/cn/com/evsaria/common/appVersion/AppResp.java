/*
 * Read-only holder for the update-check reply, meant to be filled from JSON by field name. For
 * this reason the upper-case field names in AppResult must keep their exact spelling; the classes
 * have no setters, so values come only from that filling.
 */
package cn.com.evsaria.common.appVersion;

/**
 * 检查更新的服务器应答：{"updatable":bool,"result":{...}}，字段名即JSON键名
 */
public class AppResp {
	private boolean updatable;
	private AppResult result;

	public boolean isUpdatable() {
		return updatable;
	}

	public AppResult getResult() {
		return result;
	}

	public static class AppResult {
		private String APP_ID;
		private String APP_URL;
		private String CREATE_TIME;
		private String UPDATE_TIME;
		private String APP_VERSION;
		private int IS_ONLINE;
		private int FORCE_UPDATE;

		public String getAPP_ID() { return APP_ID; }
		public String getAPP_URL() { return APP_URL; }
		public String getCREATE_TIME() { return CREATE_TIME; }
		public String getUPDATE_TIME() { return UPDATE_TIME; }
		public String getAPP_VERSION() { return APP_VERSION; }
		public int getIS_ONLINE() { return IS_ONLINE; }
		public int getFORCE_UPDATE() { return FORCE_UPDATE; }
	}
}
