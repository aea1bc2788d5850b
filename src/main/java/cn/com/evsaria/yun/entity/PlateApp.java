/*
 * Serializable data holder for one plate entry: its request link, order number, show flag, type,
 * platform, name, description, two icons, create and update times, and a nested list of
 * ModuleItem. It has only plain getters and setters, with no checks or conversions, so every value
 * is stored and returned exactly as set.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 模块信息
 * 
 */
public class PlateApp implements Serializable {

	/**
	 * Fixed stream version id: instances serialized with this value can only be read back while it
	 * stays the same, and changing it makes older serialized data fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1263995786824604507L;
	private String PLATE_APP;// 模块组请求链接
	private int PLATE_ORDER;// 序号
	/**
	 * Times are kept as raw text; nothing here parses or formats them.
	 */
	private String CREATE_TIME;// 创建时间
	/**
	 * Stored as an int rather than a boolean, and the accepted values are not checked in this
	 * class.
	 */
	private int IS_SHOW;// 是否显示
	private String UPDATE_TIME;// 更新时间
	private String PLATE_SELECT_ICON;// 模块选中icon
	private String PLATE_DESC;// 模块描述
	private int PLATE_TYPE;// 模块类型
	private String PLATE_NAME;// 模块名称
	private String PLATE_DEFAULT_ICON;// 模块未选中icon
	private int APP_TYPE;// 模块平台
	/**
	 * The list is kept by reference, so changes made through the list given to setModules or
	 * returned by getModules show up in this object.
	 */
	private List<ModuleItem> modules;// 发现模块数据
	private int PLATE_ID;// 模块ID

	public String getPLATE_APP() {
		return PLATE_APP;
	}

	public void setPLATE_APP(String pLATE_APP) {
		PLATE_APP = pLATE_APP;
	}

	public int getPLATE_ORDER() {
		return PLATE_ORDER;
	}

	public void setPLATE_ORDER(int pLATE_ORDER) {
		PLATE_ORDER = pLATE_ORDER;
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

	public String getUPDATE_TIME() {
		return UPDATE_TIME;
	}

	public void setUPDATE_TIME(String uPDATE_TIME) {
		UPDATE_TIME = uPDATE_TIME;
	}

	public String getPLATE_SELECT_ICON() {
		return PLATE_SELECT_ICON;
	}

	public void setPLATE_SELECT_ICON(String pLATE_SELECT_ICON) {
		PLATE_SELECT_ICON = pLATE_SELECT_ICON;
	}

	public String getPLATE_DESC() {
		return PLATE_DESC;
	}

	public void setPLATE_DESC(String pLATE_DESC) {
		PLATE_DESC = pLATE_DESC;
	}

	public int getPLATE_TYPE() {
		return PLATE_TYPE;
	}

	public void setPLATE_TYPE(int pLATE_TYPE) {
		PLATE_TYPE = pLATE_TYPE;
	}

	public String getPLATE_NAME() {
		return PLATE_NAME;
	}

	public void setPLATE_NAME(String pLATE_NAME) {
		PLATE_NAME = pLATE_NAME;
	}

	public String getPLATE_DEFAULT_ICON() {
		return PLATE_DEFAULT_ICON;
	}

	public void setPLATE_DEFAULT_ICON(String pLATE_DEFAULT_ICON) {
		PLATE_DEFAULT_ICON = pLATE_DEFAULT_ICON;
	}

	public int getAPP_TYPE() {
		return APP_TYPE;
	}

	public void setAPP_TYPE(int aPP_TYPE) {
		APP_TYPE = aPP_TYPE;
	}

	public List<ModuleItem> getModules() {
		return modules;
	}

	public void setModules(List<ModuleItem> modules) {
		this.modules = modules;
	}

	public int getPLATE_ID() {
		return PLATE_ID;
	}

	public void setPLATE_ID(int pLATE_ID) {
		PLATE_ID = pLATE_ID;
	}

}
