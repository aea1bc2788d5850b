package cn.com.evsaria.yun.entity;

import java.util.List;

/**
 * status 200 is success, otherwise desc tells why.
 */
public class MyCollectResp {
	private int status;
	private String desc;
	private List<MyCollectItem> rows;

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	public List<MyCollectItem> getRows() {
		return rows;
	}
}
