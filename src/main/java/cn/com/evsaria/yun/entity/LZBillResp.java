package cn.com.evsaria.yun.entity;

import java.util.List;

/**
 * One inner list per bill kind.
 */
public class LZBillResp extends RespBase {
	private List<List<BillItem>> respData;

	public List<List<BillItem>> getRespData() {
		return respData;
	}
}
