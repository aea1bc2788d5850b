/*
 * Serializable holder that pairs a MY_COLLECT row's ID, upload flag and approval ID with its
 * MyCollectItem. CollectDao.getUnUploadCollectItems fills it.
 */
package cn.com.evsaria.yun.sqlitedo;

import cn.com.evsaria.yun.entity.MyCollectItem;

import java.io.Serializable;

public class CollectDaoEntity implements Serializable {

	private static final long serialVersionUID = -2066575095319427474L;
	
	private int fieldId;
	/**
	 * Holds the IS_UPLOAD column; CollectDao treats 1 as uploaded and 0 as not yet uploaded.
	 */
	private int isUpload;
	private String approveId;

	private MyCollectItem item;

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public String getApproveId() {
		return approveId;
	}

	public void setApproveId(String approveId) {
		this.approveId = approveId;
	}

	public MyCollectItem getItem() {
		return item;
	}

	public void setItem(MyCollectItem item) {
		this.item = item;
	}
}
