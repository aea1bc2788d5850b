/*
 * Builds the bill detail pages: one ListView per bill, whose adapter gets one row of "label：value"
 * strings per detail item, tinted with the bill kind's deep colour. getBillDetailViews pairs bills
 * and details by index. getLines chooses the label set from the item's runtime type, and lines
 * joins each label to its value.
 */
package cn.com.evsaria.yun.personal.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import cn.com.evsaria.yun.adapter.LZBillDetailListAdapter;
import cn.com.evsaria.yun.entity.BillItem;
import cn.com.evsaria.yun.entity.FundBillItem;
import cn.com.evsaria.yun.entity.GasBillItem;
import cn.com.evsaria.yun.entity.HospitalBillItem;
import cn.com.evsaria.yun.entity.LoanBillItem;
import cn.com.evsaria.yun.entity.RetireBillItem;
import cn.com.evsaria.yun.entity.WaterBillItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The detail pages of bills: one list per bill, one card per detail item, each card a grid of
 * "label：value" lines whose first line (the period) is the card's title.
 */
public class BillItemShowView {

	public static List<View> getBillDetailViews(Context context, List<BillItem> bills, List<List<Object>> details, int subType) {
		// subType must be a kind CardItemUtil knows, because for 4 or any unknown kind getCardItem
		// returns null and this line throws.
		String color = CardItemUtil.getCardItem(subType).getColorDeep();
		List<View> views = new ArrayList<View>();
		// The bills are used only for their count, so details needs at least bills.size() entries,
		// and any extra entries are ignored.
		for (int i = 0; i < bills.size(); i++) {
			List<List<String>> rows = new ArrayList<List<String>>();
			for (Object item : details.get(i)) {
				rows.add(getLines(item));
			}
			ListView listView = new ListView(context);
			listView.setDividerHeight(0);
			listView.setBackgroundColor(Color.parseColor("#fafafa"));
			listView.setAdapter(new LZBillDetailListAdapter(context, rows, color));
			views.add(listView);
		}
		return views;
	}

	/** The lines of one detail item, the period first. */
	static List<String> getLines(Object o) {
		// The checks run in order and the first type that matches picks the labels.
		if (o instanceof WaterBillItem) {
			WaterBillItem b = (WaterBillItem) o;
			return lines("账单日期", b.getBillDate(), "上期用量", b.getOldConsumption(), "本期用量", b.getBilledConsumption(), "滞纳金", b.getLateFee(), "金额", b.getBillAmount());
		}
		if (o instanceof FundBillItem) {
			FundBillItem b = (FundBillItem) o;
			return lines("年月", b.getNy(), "个人缴存", b.getGrjce(), "单位缴存", b.getDwjce(), "月缴存额", b.getYjce(), "账户余额", b.getZhye());
		}
		if (o instanceof LoanBillItem) {
			LoanBillItem b = (LoanBillItem) o;
			return lines("月份", b.getQueryMonth(), "贷款额度", b.getZjdked(), "应还本金", b.getYshbjje(), "结息日期", b.getJxrq(), "累计逾期期数", b.getLjWhyqqs());
		}
		if (o instanceof HospitalBillItem) {
			HospitalBillItem b = (HospitalBillItem) o;
			return lines("年度", b.getNd(), "个人缴费", b.getJf_bn_gr_bj(), "单位缴费", b.getJf_bn_dw_bj(), "医疗费累计", b.getZc_bn_ylf_lj(), "账户余额", b.getJy_zhye(), "历年结余", b.getJy_cxye());
		}
		if (o instanceof RetireBillItem) {
			RetireBillItem b = (RetireBillItem) o;
			return lines("年月", b.getNy(), "发放金额", b.getFfje(), "代发银行", b.getDfyh());
		}
		// Any item that matched none of the types above is cast to GasBillItem, so another type
		// throws ClassCastException. A null item passes the cast and throws on getNy().
		GasBillItem b = (GasBillItem) o;
		return lines("年月", b.getNy(), "抄表日期", b.getCbrq(), "上月止数", b.getSyzs(), "本月止数", b.getByzs(), "计费数", b.getByjfs(), "欠费", b.getBcqf());
	}

	/**
	 * pairs alternate label and value, and length / 2 rounds down, so an odd trailing label is
	 * dropped. For example ("金额", "12", "欠费", null) gives ["金额：12", "欠费："].
	 */
	private static List<String> lines(String... pairs) {
		String[] out = new String[pairs.length / 2];
		for (int i = 0; i < out.length; i++) {
			// A null value becomes "", so the label line is still shown.
			out[i] = pairs[2 * i] + "：" + (pairs[2 * i + 1] == null ? "" : pairs[2 * i + 1]);
		}
		// Arrays.asList returns a fixed-size list backed by the array, so adding to a row throws
		// UnsupportedOperationException.
		return Arrays.asList(out);
	}
}
