/*
 * Holds three String fields with getters and setters only; unlike most classes beside it, it does
 * not implement Serializable, so it cannot go through Java serialization as it stands.
 */
package cn.com.evsaria.yun.entity;

public class AppoDepartInfo {

	private String deptId;
	private String windowName;
	private String pageWinCode;

	public String getPageWinCode() {
		return pageWinCode;
	}

	public void setPageWinCode(String pageWinCode) {
		this.pageWinCode = pageWinCode;
	}

	public String getWindowName() {
		return windowName;
	}

	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
}
