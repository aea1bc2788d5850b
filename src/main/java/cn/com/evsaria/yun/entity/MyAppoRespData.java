/*
 * Pairs a list of MyAppoItem with one int appoType; the list reference is stored and returned as
 * is, so it stays null until setAppoList runs and edits to a returned list change this object.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;
import java.util.List;

public class MyAppoRespData implements Serializable {
	private static final long serialVersionUID = -7651382431788759355L;

	private List<MyAppoItem> appoList;
	private int appoType;

	public int getAppoType() {
		return appoType;
	}

	public void setAppoType(int appoType) {
		this.appoType = appoType;
	}

	public List<MyAppoItem> getAppoList() {
		return appoList;
	}

	public void setAppoList(List<MyAppoItem> appoList) {
		this.appoList = appoList;
	}
}
