/*
 * Serializable holder for one entry: name, icon, id, validity flag, description, link, sort value,
 * owning group id and an int permission flag. It has only plain getters and setters, with no
 * validation.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class PublicItem implements Serializable{
	private static final long serialVersionUID = 6719394109429048942L;
	
	private String ITEM_NAME ;//元素名称
	private String ITEM_ICON;  //图标
	private long ITEM_ID ;  //元素ID
	/**
	 * The validity flag is text, matching the String type of PublicGroup.IS_VALID.
	 */
	private String IS_VALID ;//是否有效
	private String ITEM_DESC; //元素描述
	private String ITEM_URL;  //链接地址
	private int ORDER_NO ;  //排序值
	/**
	 * Same long type as PublicGroup.GROUP_ID, which lets an item be matched to its group by value.
	 */
	private long GROUP_ID;
	/**
	 * An int flag; the values it may hold are not checked here.
	 */
	private int AUTH; // 是否含有权限

	public String getITEM_ICON() {
		return ITEM_ICON;
	}
	public void setITEM_ICON(String iTEM_ICON) {
		ITEM_ICON = iTEM_ICON;
	}
	public String getIS_VALID() {
		return IS_VALID;
	}
	public void setIS_VALID(String iS_VALID) {
		IS_VALID = iS_VALID;
	}
	public long getITEM_ID() {
		return ITEM_ID;
	}
	public void setITEM_ID(long iTEM_ID) {
		ITEM_ID = iTEM_ID;
	}
	public String getITEM_DESC() {
		return ITEM_DESC;
	}
	public void setITEM_DESC(String iTEM_DESC) {
		ITEM_DESC = iTEM_DESC;
	}
	public String getITEM_URL() {
		return ITEM_URL;
	}
	public void setITEM_URL(String iTEM_URL) {
		ITEM_URL = iTEM_URL;
	}
	public int getORDER_NO() {
		return ORDER_NO;
	}
	public void setORDER_NO(int oRDER_NO) {
		ORDER_NO = oRDER_NO;
	}
	public long getGROUP_ID() {
		return GROUP_ID;
	}
	public void setGROUP_ID(long gROUP_ID) {
		GROUP_ID = gROUP_ID;
	}
	public String getITEM_NAME() {
		return ITEM_NAME;
	}
	public void setITEM_NAME(String iTEM_NAME) {
		ITEM_NAME = iTEM_NAME;
	}
	public int getAUTH() {
		return AUTH;
	}
	public void setAUTH(int aUTH) {
		AUTH = aUTH;
	}
	
}
