package cn.com.evsaria.yun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of getPublicApp: status 200 with the public service groups, or another status with desc.
 */
public class PublicResp implements Serializable {

	private static final long serialVersionUID = 1L;
	private int status;
	private String desc;
	private List<PublicGroup> result;

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	public List<PublicGroup> getResult() {
		return result;
	}
}
