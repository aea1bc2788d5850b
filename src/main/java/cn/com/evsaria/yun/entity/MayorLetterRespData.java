/*
 * total spans all pages, so it can exceed the size of letterList.
 */
package cn.com.evsaria.yun.entity;

import java.util.List;

/**
 * 符合条件的信件总数及本页信件
 */
public class MayorLetterRespData {
	private int total;
	private List<MayorLetterItem> letterList;

	public int getTotal() {
		return total;
	}

	public List<MayorLetterItem> getLetterList() {
		return letterList;
	}
}
