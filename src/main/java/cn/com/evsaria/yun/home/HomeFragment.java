/*
 * Builds the home screen: an auto-scrolling ad pager with indicator dots, a grid of modules
 * fetched from the server, news shortcut buttons, and a location and weather line. onCreateView
 * inflates the layout, and initView wires the views and starts location monitoring. It then shows
 * a placeholder ad and requests both ads and modules; each HTTP reply checks that the fragment
 * still has an activity before touching views. A location fix triggers a reverse lookup in
 * getLocation, whose success in turn requests the weather. Module taps route by app type and auth
 * type, and pull-to-refresh repeats all three loads.
 */
package cn.com.evsaria.yun.home;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.adapter.AdPagerAdapter;
import cn.com.evsaria.yun.adapter.AppGridViewAdapter;
import cn.com.evsaria.yun.adapter.HomeModuleGridAdapter;
import cn.com.evsaria.yun.controller.YunVersionCenter;
import cn.com.evsaria.yun.entity.AdItem;
import cn.com.evsaria.yun.entity.AdResp;
import cn.com.evsaria.yun.entity.ModuleItem;
import cn.com.evsaria.yun.entity.PlateApp;
import cn.com.evsaria.yun.entity.RequestApp;
import cn.com.evsaria.yun.entity.location.PlaceInfo;
import cn.com.evsaria.yun.entity.weather.WeatherInfo;
import cn.com.evsaria.yun.entity.weather.WeatherItem;
import cn.com.evsaria.yun.kit.ButtonStatusOnClickHandler;
import cn.com.evsaria.yun.module.ModuleConfig;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.personal.AuthActivity;
import cn.com.evsaria.yun.personal.SettingActivity;
import cn.com.evsaria.yun.util.LocationUtil;
import cn.com.evsaria.yun.util.ProperUtil;
import cn.com.evsaria.yun.util.SharedKit;
import cn.com.evsaria.yun.view.AppGridView;
import cn.com.evsaria.yun.view.YunAutoScrollViewPager;
import cn.obvomex.expand.view.PullDownElasticImp;
import cn.obvomex.expand.view.XScrollView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements XScrollView.RefreshListener {
	private View parentView;
	private AppGridView gridView;
	private Button btnConvenience;
	private Button btnDepartment;
	private Button btnDistrict;
	private Button btnNotice;
	private ImageButton btnSetting;
	private ImageButton btnWifiLog;

	private RelativeLayout rlNews;

	private RelativeLayout rlNewsImg;
	private YunAutoScrollViewPager viewPager;
	private ProgressBar myLoading;
	private ProgressBar adLoading;
	private ProgressBar barRefresh;
	private TextView tvLocation;
	private TextView tvWeather;
	private XScrollView pullRefreshView;
	private LocationUtil locationUtil;
	/**
	 * Module most recently tapped in the grid. beforeClickValidate and afterLogin both read it, so
	 * it must be set before openWeb runs.
	 */
	private ModuleItem currentModuleItem = null;

	/**
	 * Location callback. A usable fix with a non-empty city or district hands its coordinates to
	 * getLocation, which sets the shown text; every other case shows a failure message.
	 */
	BDLocationListener bdLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				tvLocation.setText("获取当前位置失败,请稍后再试");
			} else {
				// 定位失败的结果码
				if (location.getLocType() == 67
						|| location.getLocType() == 63
						|| location.getLocType() == 68
						|| location.getLocType() == 62) {
					tvLocation.setText("获取当前位置失败,请稍后再试");
				} else {
					// 定位到了（GPS或网络定位）
					if (location.getLocType() == 61
							|| location.getLocType() == 161) {
						// Monitoring is stopped only for these two result types. Other usable
						// types leave it running, so this callback can fire again.
						locationUtil.stopMonitor();
					}
					StringBuffer sb = new StringBuffer();
					// The literal string "null" is treated the same as a missing value, so neither
					// is appended.
					if (location.getCity() != null
							&& !location.getCity().equals("null")) {
						sb.append(location.getCity());
					}
					if (location.getDistrict() != null
							&& !location.getDistrict().equals("null")) {
						sb.append(location.getDistrict());
					}

					// The assembled city and district text serves only as a presence check; the
					// text actually displayed comes from the server lookup.
					if (sb.toString().length() > 0) {
						getLocation(location.getLongitude(),
								location.getLatitude());
					} else {
						tvLocation.setText("获取当前位置失败,请稍后再试");
					}
				}
			}
		}
	};

	protected Resources res;

	/**
	 * 广告页面中显示小圆点View的集合
	 */
	protected List<View> dots = null;

	private LinearLayout layoutDots;

	private List<ImageView> imageViews = null;

	private AdPagerAdapter adapter = null;

	/**
	 * Shared click handler for the news areas and header buttons. News targets open WebActivity
	 * with a url looked up by key in the home url map, which is fetched again on every click, plus
	 * a label passed as "location".
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			Map<String, String> map = YunVersionCenter.getInstance()
					.getHomeUrls(getActivity());
			String url = "";
			String location = "返回";
			switch (v.getId()) {
			case R.id.rl_home_news:// 头条
				url = map.get("homeNews");
				location = "柳州要闻";
				break;
			case R.id.rl_home_news_img:// 图片
				url = map.get("homeNewsImg");
				location = "新闻图片";
				break;
			case R.id.btn_convenience:// 便民服务
				url = map.get("homeConvenient");
				location = "便民服务";
				break;
			case R.id.btn_department:// 部门动态
				url = map.get("homeDepartment");
				location = "部门动态";
				break;
			case R.id.btn_district:// 区县动态
				url = map.get("homeDistrict");
				location = "区县动态";
				break;
			case R.id.btn_notice:// 通知公告
				url = map.get("homeNotice");
				location = "通知公告";
				break;
			case R.id.home_setting:// 设置
				Intent intentSet = new Intent(getActivity(),
						SettingActivity.class);
				startActivity(intentSet);
				// Settings and the wifi button return early, so they skip the WebActivity launch
				// below.
				return;
			case R.id.wifi_log:// wifi登录
				return;
			// An unmatched id still opens WebActivity, with an empty url and the label "返回".
			default:
				break;
			}
			intent.putExtra("url", url);
			intent.putExtra("location", location);
			intent.putExtra("news", true);
			startActivity(intent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_home, container, false);
		initView();
		// Shows the bundled placeholder image until loadingAd's reply replaces it. addAd depends
		// on initView having already created dots, imageViews and the adapter.
		addAd(new ArrayList<AdItem>());
		loadingAd();
		showNetModule();
		return parentView;
	}

	/**
	 * 显示本地模块
	 */
	private void showNativeModule() {
		// Fallback used only when the module request fails: it lists the locally configured
		// modules with AppGridViewAdapter instead of the server grid.
		List<cn.com.evsaria.yun.module.Module> modules = ModuleConfig
				.getInstance().getNativeModules();
		// 加载模块Module
		AppGridViewAdapter adapter = new AppGridViewAdapter(getActivity(),
				modules);
		gridView.setAdapter(adapter);
		myLoading.setVisibility(View.GONE);
	}

	/**
	 * Single entry point for loading the module grid, shared by onCreateView and onRefresh.
	 */
	private void showNetModule() {
		getApps();
	}

	/**
	 * Must run after parentView is inflated. It also starts location monitoring, so the location
	 * callback can arrive at any time after this.
	 */
	protected void initView() {
		res = getActivity().getResources();
		gridView = (AppGridView) parentView.findViewById(R.id.grid_container);
		adLoading = (ProgressBar) parentView.findViewById(R.id.adloading);
		myLoading = (ProgressBar) parentView.findViewById(R.id.myapp_loading);
		viewPager = (YunAutoScrollViewPager) parentView
				.findViewById(R.id.viewpager);
		tvLocation = (TextView) parentView.findViewById(R.id.tv_location);
		tvLocation.setText("正在定位...");
		tvWeather = (TextView) parentView.findViewById(R.id.tv_weather);
		barRefresh = (ProgressBar) parentView.findViewById(R.id.bar_refresh);
		pullRefreshView = (XScrollView) parentView.findViewById(R.id.refresh_root);
		pullRefreshView.setRefreshListener(this);
		pullRefreshView.setPullDownElastic(new PullDownElasticImp(getActivity()));
		locationUtil = new LocationUtil(getActivity());
		locationUtil.setBDLocationListener(bdLocationListener);
		locationUtil.startMonitor();

		// 初始化新闻区域控件
		rlNews = (RelativeLayout) parentView.findViewById(R.id.rl_home_news);
		rlNewsImg = (RelativeLayout) parentView
				.findViewById(R.id.rl_home_news_img);
		btnConvenience = (Button) parentView
				.findViewById(R.id.btn_convenience);
		btnDepartment = (Button) parentView.findViewById(R.id.btn_department);
		btnDistrict = (Button) parentView.findViewById(R.id.btn_district);
		btnNotice = (Button) parentView.findViewById(R.id.btn_notice);
		btnSetting = (ImageButton) parentView.findViewById(R.id.home_setting);
		btnWifiLog = (ImageButton) parentView.findViewById(R.id.wifi_log);

		// 新闻区域点击事件
		rlNews.setOnClickListener(listener);
		rlNewsImg.setOnClickListener(listener);
		btnConvenience.setOnClickListener(listener);
		btnDepartment.setOnClickListener(listener);
		btnDistrict.setOnClickListener(listener);
		btnNotice.setOnClickListener(listener);
		btnSetting.setOnClickListener(listener);
		btnWifiLog.setOnClickListener(listener);

		// 初始化广告区域
		initAd();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the monitor that initView and onRefresh start.
		locationUtil.stopMonitor();
	}

	private void initAd() {
		// dots and imageViews are created once here; addAd only clears and refills them, then
		// notifies this same adapter.
		dots = new ArrayList<View>();
		imageViews = new ArrayList<ImageView>();
		adapter = new AdPagerAdapter(imageViews);
		viewPager.setAdapter(adapter);
		viewPager.startAutoScroll();
		layoutDots = (LinearLayout) parentView.findViewById(R.id.layout_dots);
	}

	/**
	 * 加载广告图片
	 */
	protected void addAd(List<AdItem> adList) {
		// Back to page 0 while the old dots still exist: a shorter list would otherwise move the
		// pager during notifyDataSetChanged and the old listener would index the cleared dots.
		viewPager.setCurrentItem(0, false);
		layoutDots.removeAllViews();
		dots.clear();
		imageViews.clear();
		final int count = adList.size();
		// With no ads, a single placeholder page is shown and no dots are added.
		if (count == 0) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(R.drawable.home_ad);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setClickable(true);
			imageViews.add(imageView);
		} else {
			// One 20 by 20 pixel LayoutParams is shared by every dot; each pass writes the same
			// 8-pixel side margins into it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,
					20);
			for (int i = 0; i < count; i++) {
				final AdItem item = adList.get(i);
				// 添加页视图
				ImageView imageView = new ImageView(getActivity());
				ImageLoader.getInstance().displayImage(item.getIMAGE(),
						imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setClickable(true);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// LINK_TYPE "0" does nothing and "1" opens the APP value as a url in
						// WebActivity. Any other value is ignored as well.
						if (item.getLINK_TYPE().equals("0")) {
							// 不跳转
						} else if (item.getLINK_TYPE().equals("1")) {
							// 跳转
							Intent intent = new Intent(getActivity(),
									WebActivity.class);
							intent.putExtra("url", item.getAPP());
							startActivity(intent);
						}
					}
				});
				imageViews.add(imageView);

				// 添加点视图
				View view = new View(getActivity(), null, R.style.dot_style);
				params.setMargins(8, 0, 8, 0);
				// Only the first dot starts focused, matching the reset to page 0 at the top of
				// this method.
				if (i == 0) {
					view.setBackgroundResource(R.drawable.dot_focused);
				} else {
					view.setBackgroundResource(R.drawable.dot_normal);
				}
				view.setLayoutParams(params);
				dots.add(view);
				layoutDots.addView(view);
			}
		}
		adapter.notifyDataSetChanged();
		// A fresh listener starts with oldPosition 0, which lines up with the focused first dot.
		viewPager.setOnPageChangeListener(new MyPageChangeListener(dots));
	}

	/**
	 * 加载广告
	 */
	protected void loadingAd() {
		// Fetches the ad list. A non-200 status, a parse error or a network failure all fall back
		// to the placeholder by passing an empty list; each of these paths hides the ad spinner.
		HttpClientContext.getInstance().getAdvertisement(
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						if (getActivity() == null) {
							return; // the screen was left before the reply
						}
						adLoading.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							AdResp result = gson.fromJson(response,
									AdResp.class);
							// For example, status 200 with three items builds three pages and
							// three dots.
							if (result.getStatus() == 200) {
								addAd(result.getResult());
							} else {
								addAd(new ArrayList<AdItem>());
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							addAd(new ArrayList<AdItem>());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						if (getActivity() == null) {
							return;
						}
						adLoading.setVisibility(View.GONE);
						addAd(new ArrayList<AdItem>());
					}
				});
	}

	protected void getApps() {
		// Fetches the module list and shows the modules of the first plate in the result. A parse
		// error or an empty result list only shows a toast and keeps the current grid, while a
		// network failure shows the native modules instead.
		HttpClientContext.getInstance().getModuleList(
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						if (getActivity() == null) {
							return; // the screen was left before the reply
						}
						myLoading.setVisibility(View.GONE);
						// Also hides the pull-to-refresh bar that onRefresh shows.
						barRefresh.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							RequestApp app = gson.fromJson(response,
									RequestApp.class);
							PlateApp plateApp = app.getResult().get(0);
							addModules(plateApp.getModules());
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						if (getActivity() == null) {
							return;
						}
						myLoading.setVisibility(View.GONE);
						barRefresh.setVisibility(View.GONE);
						showNativeModule();
						Toast.makeText(getActivity(), "网络异常，请检查您的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 添加Module
	 */
	protected void addModules(final List<ModuleItem> modules) {
		// Each call replaces the grid adapter and its click listener. The listener captures this
		// modules list, so a tapped position indexes the same list the adapter was given.
		HomeModuleGridAdapter adapter = new HomeModuleGridAdapter(
				getActivity(), modules, gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ModuleItem item = modules.get(position);
				currentModuleItem = item;
				switch (item.getAPP_TYPE()) {
				case 0: // Native
					if (item.getMODULE_PATH().startsWith("native://")) {
						// 本地Activity
						openActivity(item);
					} else {
						// 在线APK
						openApk(item);
					}
					break;
				case 1: // Web
					openWeb(item);
					break;
				default:
					break;
				}
			}
		});
	}

	private void openWeb(ModuleItem item) {
		// AUTH_TYPE 1 requires login, 2 requires both login and verification, and any other value
		// opens the page directly.
		switch (item.getAUTH_TYPE()) {
		case 1:
			beforeClickValidate(true, false);
			break;
		case 2:
			beforeClickValidate(true, true);
			break;
		default:
			beforeClickValidate(false, false);
			break;
		}
	}

	private void openActivity(ModuleItem item) {
		String path = item.getMODULE_PATH();
		int startIndex = path.indexOf("native://") + "native://".length();
		String route = path.substring(startIndex);
		Class<?> clazz = ProperUtil.getActivity(getActivity(), route);
		Intent intent = new Intent(getActivity(), clazz);
		startActivity(intent);
	}

	private void beforeClickValidate(boolean isValidateLogin,
			boolean isValidateAuth) {
		// Checks run in order. A missing login opens the login flow and stops there; otherwise a
		// missing verification opens AuthActivity. The page opens only when both checks pass.
		if (isValidateLogin && !SharedKit.isLogin(getActivity())) {
			openLoginActivity();
		} else if (isValidateAuth
				&& !SharedKit.isLZVerifyFlag(getActivity())) {
			startActivity(new Intent(getActivity(), AuthActivity.class));
		} else {
			// 直接调用
			Intent intent = new Intent(getActivity(), WebActivity.class);
			// Every occurrence of each placeholder in the module path is replaced with the stored
			// id or phone. For example, "...?id=useIDStringToken" carries the stored id value
			// instead.
			String url = currentModuleItem.getMODULE_PATH().replace(
					"useIDStringToken", SharedKit.getUUID(getActivity()));
			url = url.replace("usePhoneStringToken",
					SharedKit.getUserPhone(getActivity()));
			intent.putExtra("url", url);
			intent.putExtra("location", currentModuleItem.getMODULE_NAME());
			startActivity(intent);
		}
	}

	/**
	 * Runs after a successful login and re-enters openWeb with the remembered item. The auth
	 * checks therefore apply again and may now lead on to verification.
	 */
	ButtonStatusOnClickHandler.IAfterLogin afterLogin = new ButtonStatusOnClickHandler.IAfterLogin() {

		@Override
		public void onCompleted() {
			openWeb(currentModuleItem);
		}
	};

	private void openLoginActivity() {
		// The host activity's login flow runs directly; its btn_status keeps its own listener.
		// 跳转到登录界面
		ButtonStatusOnClickHandler handler = new ButtonStatusOnClickHandler(
				getActivity(), "GovernmentFragment");
		handler.setAfterLogin(afterLogin);
		handler.onHandle();
	}

	private void openApk(ModuleItem item) {
		Toast.makeText(getActivity(), "暂不支持apk", Toast.LENGTH_SHORT).show();
	}

	// 获取天气
	protected void getWeather(double lng, double lat) {
		// Sends the coordinates as one "lng,lat" string, so 109.4 and 24.3 become "109.4,24.3". On
		// success it shows the first result's weather, wind and temperature; parse errors and
		// network failures leave the weather text unchanged.
		HttpClientContext
				.getInstance()
				.getWeather(new StringBuilder(String.valueOf(lng)).append(",")
						.append(lat).toString(), new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							Gson gson = new Gson();
							WeatherInfo result = gson.fromJson(response,
									WeatherInfo.class);
							WeatherItem item = result.getResults().get(0);
							tvWeather.setText("天气： " + item.getWeather() + " "
									+ item.getWind() + " "
									+ item.getTemperature());
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {

					}
				});
	}

	// 获取位置
	protected void getLocation(final double lng, final double lat) {
		// Reverse-looks-up the coordinates and shows the city followed by the district. Only a
		// successful lookup goes on to request the weather, reusing the same coordinates.
		HttpClientContext.getInstance().getLocation(lng, lat,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							Gson gson = new Gson();
							PlaceInfo result = gson.fromJson(response,
									PlaceInfo.class);
							String city;
							// The city is cut from the description, running from just after "省" or
							// "自治区" up to and including the first "市". For example, "甲省乙市丙区" gives
							// start 2 and end 4, so "乙市". "甲自治区乙市" gives start 4 and end 6, so
							// also "乙市". If there is no "省", indexOf(...)+1 is 0. If a missing "市"
							// makes end smaller than start, substring throws and the catch shows
							// the failure text. A district that is itself a city (contains "市") is shown alone.
							if (result.getDistrict().contains("市")) {
								city = "";
							} else {
								String description = result.getDescription();
								int start = 0;
								if (description.contains("自治区")) {
									start = description.indexOf("自治区") + 3;
								} else {
									start = description.indexOf("省") + 1;
								}
								int end = description.indexOf("市") + 1;
								city = description.substring(start, end);
							}
							tvLocation.setText(new StringBuilder(String
									.valueOf(city)).append(result.getDistrict())
									.toString());
							getWeather(lng, lat);
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse or cut failure lands here, clearing the weather as well so
							// no stale line remains.
							tvLocation.setText("无法获取当前位置,请稍后重试");
							tvWeather.setText("");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						tvLocation.setText("无法获取当前位置,请稍后重试");
						tvWeather.setText("");
					}
				});
	}

	// 广告图片的PageChangeListener
	protected class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The same list that addAd clears and refills, so the positions received must stay within
		 * its current size.
		 */
		private List<View> dots;
		/**
		 * Starts at 0 because addAd focuses dot 0 and resets the pager to page 0 before attaching
		 * a new listener.
		 */
		private int oldPosition = 0;

		public MyPageChangeListener(List<View> dots) {
			this.dots = dots;
		}

		// 这个方法用于在选中某个页面时被调用
		public void onPageSelected(int position) {
			// Un-focuses the previous dot before focusing the new one, so reselecting the same
			// position still leaves it focused.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		// 这个方法在页面滚动时被调用
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 这个方法在页面滚动状态改变时被调用
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void onRefresh(XScrollView view) {
		// Ends the pull gesture at once and shows barRefresh instead; the module request hides it
		// when its reply arrives.
		barRefresh.setVisibility(View.VISIBLE);
		pullRefreshView.finishRefresh("");
		// 刷新模块数据
		showNetModule();
		// 刷新广告数据
		loadingAd();
		// 刷新位置天气数据
		tvLocation.setText("正在定位...");
		tvWeather.setText("");
		// Restarts monitoring, which the location callback may have stopped after a fix.
		locationUtil.startMonitor();
	}
}
