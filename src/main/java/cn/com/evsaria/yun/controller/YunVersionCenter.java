/*
 * Holds deployment-specific settings in one lazily created instance. It returns target intents,
 * news and server addresses, popular approval items, welcome and guide images, and feature flags.
 * Several getters return null or 0, so callers must handle a missing value.
 */
package cn.com.evsaria.yun.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.government.LZApproveListActivity;
import cn.com.evsaria.yun.government.LZGuideActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class YunVersionCenter {

	private static YunVersionCenter versionCenter;

	private YunVersionCenter() {

	}

	public static YunVersionCenter getInstance() {

		if (versionCenter == null) {
			versionCenter = new YunVersionCenter();
		}
		return versionCenter;
	}

	public Intent approveListIntent(Context context) {
		return new Intent(context, LZApproveListActivity.class);
	}

	public Intent commitMateralsIntent(Context context) {
		return null;
	}

	public String getLoginTile(Context context) {
		return null;
	}

	public Drawable getLoginLogo(Context context) {
		return null;
	}

	/**
	 * Callers look up the guide screen under the key "GuideActivity".
	 */
	public Map<String, Intent> getIntents(Context context) {
		Map<String, Intent> intents = new HashMap<String, Intent>();
		intents.put("GuideActivity", new Intent(context, LZGuideActivity.class));
		return intents;
	}

	/**
	 * A HashMap, so the six section keys come back in no fixed order.
	 */
	public Map<String, String> getHomeUrls(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		// 政务要闻
		map.put("homeNews", "http://lzspnews.liuzhou.gov.cn/lz_app/lz_app_lzyw/");
		// 图片新闻
		map.put("homeNewsImg", "http://lzspnews.liuzhou.gov.cn/lz_app/lz_app_tpxw/");
		// 区县动态
		map.put("homeDistrict", "http://lzspnews.liuzhou.gov.cn/lz_app/lz_app_qxdt/");
		// 便民服务
		map.put("homeConvenient", "http://lzspnews.liuzhou.gov.cn/lz_app/lz_app_bmfw/");
		// 部门动态
		map.put("homeDepartment", "http://lzspnews.liuzhou.gov.cn/lz_app/lz_app_bmdt/");
		// 通知招投
		map.put("homeNotice", "http://lzspnews.liuzhou.gov.cn/lz_app/lz_app_tzzt/");

		return map;
	}

	/**
	 * 获取热门搜索要展示的办件事项的编号和名称的映射关系
	 */
	public Map<String, String> getHotApproveItem() {
		// LinkedHashMap keeps the insertion order, so the hot items appear in the order listed
		// here.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("27370", "护士变更注册");
		map.put("27026", "涉华侨、港澳台收养登记");
		map.put("26492", "企业名称预先核准");
		map.put("26494", "企业名称变更审批报送");
		map.put("26042", "有限责任公司设立登记");
		map.put("26045", "一人有限责任公司设立登记");
		map.put("26289", "外商投资企业分支机构机构名称变更登记");
		return map;
	}

	public String getNewsUrl() {
		return "http://lzspnews.liuzhou.gov.cn/lz_app/";
	}

	public Map<String, Object> getData() {
		return null;
	}

	/**
	 * Hours 6 through 18 inclusive give the white image. For example, at 18:59 the hour is 18,
	 * which is white, and at 19:00 it is black.
	 */
	public int getWelcomeDrawble() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour <= 18 && hour >= 6) {
			return R.drawable.welcome_white;
		} else {
			return R.drawable.welcome_black;
		}

	}

	/**
	 * 0 is not a valid resource id, so callers need to treat it as no banner.
	 */
	public int getBannerDrawable() {
		return 0;
	}

	public String getIndexUrl() {
		return "http://203.0.113.54:7001";
	}

	public String getAppUrl() {
		return "http://203.0.113.50";
	}

	public String getBaiduPushUrl() {
		return "http://203.0.113.54:7002";
	}

	public String getYunUrl() {
		return "http://203.0.113.110:7001";
	}

	/**
	 * 是否展示短信按钮
	 */
	public boolean isShowSmsBtn() {
		return true;
	}

	public String getProcessUrl(String seq) {
		return null;
	}

	/**
	 * 获取引导页面图片
	 */
	public int[] getGuideImage() {
		// The first three entries are drawables and the last is a layout, so the consumer must
		// inflate the final page instead of showing it as an image.
		return new int[] { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03, R.layout.guide_last };
	}

}
