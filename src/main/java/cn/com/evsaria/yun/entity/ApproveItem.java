/*
 * Bundles eight values set in one constructor call; all fields are public and mutable, so callers
 * read and write them directly with no accessors.
 */
package cn.com.evsaria.yun.entity;

public class ApproveItem {

	/**
	 * Argument names differ from field names: id fills approveId and nuiteName fills uniteName, so
	 * arguments must follow this positional order.
	 */
	public ApproveItem(String itemName,String id,String nuiteName,int rn 
			,String data,boolean haveItem,boolean isExpand,int isMoblie){
		this.itemName = itemName;
		this.approveId = id;
		this.uniteName = nuiteName;
		this.rn = rn;
		this.data = data;
		this.haveItem = haveItem;
		this.isExpand = isExpand;
		this.isMobile = isMoblie;
	}
	public String itemName;
	public String approveId;
	public String uniteName;
	public String data;
	public int rn;
	public boolean haveItem;
	public boolean isExpand;
	public int isMobile;
}
