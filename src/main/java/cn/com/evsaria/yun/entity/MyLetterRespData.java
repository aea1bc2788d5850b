package cn.com.evsaria.yun.entity;

import java.util.List;

/**
 * total counts all letters; letterList holds one page.
 */
public class MyLetterRespData {
	private int total;
	private List<MyLetterItem> letterList;

	public int getTotal() {
		return total;
	}

	public List<MyLetterItem> getLetterList() {
		return letterList;
	}
}
