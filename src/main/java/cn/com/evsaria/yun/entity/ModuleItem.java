/*
 * Holds one record of fourteen fields: six ints, seven Strings and one Integer, with a getter and
 * setter for each and no checks. Nothing links the fields, so each is set on its own and read back
 * unchanged; the class is Serializable with a pinned serialVersionUID.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class ModuleItem implements Serializable {
	private static final long serialVersionUID = 3302662211730158987L;

	/**
	 * Primitive int fields read 0 until set, so an unset value looks the same as a real 0.
	 */
	private int MODULE_ID;
	private String MODULE_PATH;// 模块访问路径
	private String MODULE_NAME;// 模块名称
	/**
	 * A boxed Integer, unlike the int fields, so it can be null; unboxing a null from
	 * getMODULE_ORDER, as in a comparison a - b, throws NullPointerException.
	 */
	private Integer MODULE_ORDER;// 模块权重
	/**
	 * Times are kept as plain Strings; nothing here parses or compares them.
	 */
	private String CREATE_TIME;// 创建时间
	private int IS_SHOW;// 是否显示
	private String MODULE_ICON;// 模块图标
	private String UPDATE_TIME;
	private String MODULE_TYPE;
	private int APP_ID;// 应用id
	private int APP_TYPE;// 应用类型
	private String MODULE_DESC;// 模块描述
	private int PLATE_ID;// 版块id
	private int AUTH_TYPE;

	public int getMODULE_ID() {
		return MODULE_ID;
	}

	/**
	 * The parameter is spelled with a lowercase first letter so it differs from the field, which
	 * lets the assignment leave out this.
	 */
	public void setMODULE_ID(int mODULE_ID) {
		MODULE_ID = mODULE_ID;
	}

	public String getMODULE_PATH() {
		return MODULE_PATH;
	}

	public void setMODULE_PATH(String mODULE_PATH) {
		MODULE_PATH = mODULE_PATH;
	}

	public String getMODULE_NAME() {
		return MODULE_NAME;
	}

	public void setMODULE_NAME(String mODULE_NAME) {
		MODULE_NAME = mODULE_NAME;
	}

	public Integer getMODULE_ORDER() {
		return MODULE_ORDER;
	}

	public void setMODULE_ORDER(Integer mODULE_ORDER) {
		MODULE_ORDER = mODULE_ORDER;
	}

	public String getCREATE_TIME() {
		return CREATE_TIME;
	}

	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}

	public int getIS_SHOW() {
		return IS_SHOW;
	}

	public void setIS_SHOW(int iS_SHOW) {
		IS_SHOW = iS_SHOW;
	}

	public String getMODULE_ICON() {
		return MODULE_ICON;
	}

	public void setMODULE_ICON(String mODULE_ICON) {
		MODULE_ICON = mODULE_ICON;
	}

	public String getUPDATE_TIME() {
		return UPDATE_TIME;
	}

	public void setUPDATE_TIME(String uPDATE_TIME) {
		UPDATE_TIME = uPDATE_TIME;
	}

	public String getMODULE_TYPE() {
		return MODULE_TYPE;
	}

	public void setMODULE_TYPE(String mODULE_TYPE) {
		MODULE_TYPE = mODULE_TYPE;
	}

	public int getAPP_ID() {
		return APP_ID;
	}

	public void setAPP_ID(int aPP_ID) {
		APP_ID = aPP_ID;
	}

	public int getAPP_TYPE() {
		return APP_TYPE;
	}

	public void setAPP_TYPE(int aPP_TYPE) {
		APP_TYPE = aPP_TYPE;
	}

	public String getMODULE_DESC() {
		return MODULE_DESC;
	}

	public void setMODULE_DESC(String mODULE_DESC) {
		MODULE_DESC = mODULE_DESC;
	}

	public int getPLATE_ID() {
		return PLATE_ID;
	}

	public void setPLATE_ID(int pLATE_ID) {
		PLATE_ID = pLATE_ID;
	}

	public int getAUTH_TYPE() {
		return AUTH_TYPE;
	}

	public void setAUTH_TYPE(int aUTH_TYPE) {
		AUTH_TYPE = aUTH_TYPE;
	}

}
