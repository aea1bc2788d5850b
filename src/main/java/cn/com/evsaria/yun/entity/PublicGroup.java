/*
 * Serializable holder for one group: name, banner, validity flag, description, sort value, id and
 * its list of PublicItem entries. It has only plain accessors, and nothing here sorts the items by
 * ORDER_NO or checks that each item's GROUP_ID matches this group's GROUP_ID.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;
import java.util.List;

public class PublicGroup implements Serializable {
	private static final long serialVersionUID = -2984826704626764325L;

   private String GROUP_NAME;  //组名
   private String GROUP_BANNER; //组图标
   /**
    * The validity flag is a String, not a boolean, and its values are not checked here.
    */
   private String IS_VALID ;  //是否有效
   private String GROUP_DESC;  //组描述
   private int ORDER_NO ;  //排序值
   /**
    * Held by reference, with no copy made in the getter or setter.
    */
   private List<PublicItem> ITEMS ;     //public元素列表
   private long GROUP_ID; //组id
   
public String getGROUP_NAME() {
	return GROUP_NAME;
}

 
public void setGROUP_NAME(String gROUP_NAME) {
	GROUP_NAME = gROUP_NAME;
}


public String getGROUP_BANNER() {
	return GROUP_BANNER;
}


public void setGROUP_BANNER(String gROUP_BANNER) {
	GROUP_BANNER = gROUP_BANNER;
}


public String getIS_VALID() {
	return IS_VALID;
}


public void setIS_VALID(String iS_VALID) {
	IS_VALID = iS_VALID;
}


public String getGROUP_DESC() {
	return GROUP_DESC;
}


public void setGROUP_DESC(String gROUP_DESC) {
	GROUP_DESC = gROUP_DESC;
}


public int getORDER_NO() {
	return ORDER_NO;
}


public void setORDER_NO(int oRDER_NO) {
	ORDER_NO = oRDER_NO;
}


public List<PublicItem> getITEMS() {
	return ITEMS;
}


public void setITEMS(List<PublicItem> iTEMS) {
	ITEMS = iTEMS;
}


public long getGROUP_ID() {
	return GROUP_ID;
}


public void setGROUP_ID(long gROUP_ID) {
	GROUP_ID = gROUP_ID;
}
   
   
}
