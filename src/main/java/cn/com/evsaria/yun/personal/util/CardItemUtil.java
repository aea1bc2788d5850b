package cn.com.evsaria.yun.personal.util;

import cn.com.evsaria.yun.R;

/**
 * The card of each bill kind (subType); titles are those of the bill detail tabs. The server
 * fills key1..keyN of a bill in the order of the labels here.
 */
public class CardItemUtil {

	/** Returns null for 4 and any other unknown kind. */
	public static CardItem getCardItem(int subType) {
		switch (subType) {
		case 0:
			return new CardItem("水费账单", "#2A8BD6", "#A9D3F2", R.drawable.lz_card_water, "户号", "户名", "账期", "本期用量", "金额");
		case 1:
			return new CardItem("公积金账单", "#E58A2C", "#F5CFA5", R.drawable.lz_card_fund, "账号", "姓名", "缴存月份", "月缴存额", "账户余额");
		case 2:
			return new CardItem("住房补贴", "#C0652B", "#EDC4A8", R.drawable.lz_card_subsidy, "账号", "姓名", "发放月份", "补贴金额", "账户余额");
		case 3:
			return new CardItem("贷款账单", "#8A5BC4", "#D3C1EA", R.drawable.lz_card_loan, "贷款账号", "借款人", "还款月份", "应还本金", "剩余期数");
		case 5:
			return new CardItem("医保账单", "#2E9E6A", "#A8DCC3", R.drawable.lz_card_medical, "医保号", "姓名", "年度", "个人缴费", "账户余额");
		case 6:
			return new CardItem("养老账单", "#C94A4A", "#EDB3B3", R.drawable.lz_card_pension, "养老号", "姓名", "月份", "发放金额", "代发银行");
		case 7:
			return new CardItem("燃气账单", "#3C6E91", "#B0C8DA", R.drawable.lz_card_gas, "户号", "户名", "月份", "计费数", "欠费");
		default:
			return null;
		}
	}
}
