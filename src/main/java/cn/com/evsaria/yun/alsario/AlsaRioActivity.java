/*
 * Drives a screen that finds the @i-柳州 Wi-Fi signal, joins it, checks whether it can reach the
 * internet and, if it cannot, runs one-key or manual authentication. Scans and HTTP probes run on
 * a single worker thread and report back as Messages to mHandler, whose switch moves the screen
 * between search, list, error, certification and shared panels. DynamicNetChangedReceiver feeds
 * Wi-Fi state changes into networkListener, which starts the probe chain once a matching SSID
 * connects. The chain is: first probe, then portal probe, then SDKManager authentication with at
 * most one retry, then a second probe, then registration and auto-login. Every step writes to
 * WifiLogHandler through sendLog.
 */
package cn.com.evsaria.yun.alsario;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.adapter.WifiListAdapter;
import cn.com.evsaria.yun.alsario.receiver.DynamicNetChangedReceiver;
import cn.com.evsaria.yun.alsario.receiver.OnNetworkStatusListener;
import cn.com.evsaria.yun.entity.RegisterResp;
import cn.com.evsaria.yun.government.CallPhoneActivity;
import cn.com.evsaria.yun.personal.LoginSingleton;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;
import cn.obvomex.expand.sys.YYNetworkType;
import cn.obvomex.expand.util.DateUtil;
import cn.sharesdk.onekeyshare.SharedUtil;

import com.alsario.sdk.manager.SDKExcuteResult;
import com.alsario.sdk.manager.SDKManager;
import com.alsario.sdk.manager.SDKManagerAction;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * @description 
 * 1.wifi未打开时提示用户到设置中打开
 * 2.搜索@i-柳州信号
 * 3.连接并验证
 * 4.成功则进入Wifi共享，失败显示相应错误
 */
public class AlsaRioActivity extends FragmentActivity implements
		SDKExcuteResult {

	/**
	 * Message codes posted to mHandler by the worker thread, the timer and sendLog; handleMessage
	 * switches on them, so each value must stay distinct from the other what codes in this class.
	 */
	private final int WHAT_WIFI_RESULT = 18;
	private final int WHAT_WIFI_LOG = 22;
	/**
	 * One worker thread, so Wi-Fi scans and every HTTP probe run one at a time in the order they
	 * were submitted; a probe queued behind a scan waits for the scan to finish.
	 */
	private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
	/** 自动关闭窗口时间(单位秒) **/
	private final int AUTO_CLOSE_TIME = 30;
	private final int TIMER_WHAT = 21;
	/** 首次测试网络 **/
	private final int FIRST_TEST_NET_WHAT = 23;
	/** 认证通过后测试网络 */
	private final int CERT_TEST_NET_WHAT = 24;
	private final int TEST_PORTAL_WHAT = 25;
	/**
	 * Probe outcomes carried in Message.arg1 and checked by the FIRST_TEST, CERT_TEST and
	 * TEST_PORTAL cases of handleMessage.
	 */
	private final int TEST_NET_RESULT_OK = 1;
	private final int TEST_NET_RESULT_FAILED = 0;
	
	/**
	 * Created only by startTimer, so it stays null unless the activity was started with the
	 * isGuide extra; every use checks for null.
	 */
	private Timer timer;
	private SDKManager sdkManager = null;
	/** 本次一键认证已因认证成功但未上线而重试过 */
	private boolean authenRetried = false;
	/**
	 * Seconds left before auto-close; TIMER_WHAT decrements it once per tick and resets it to
	 * AUTO_CLOSE_TIME after it expires.
	 */
	private int count = AUTO_CLOSE_TIME;
	private WifiListAdapter adapter;
	/**
	 * Same list instance the adapter was built with, so it is refilled in place with clear and
	 * addAll instead of being replaced.
	 */
	private List<ScanResult> dataList;
	private DynamicNetChangedReceiver receiver;
	private YYNetworkType net;
	private TextView tvError, tvSearch, tvSearchAlsario, tvErrorAlsario,
			tvConnectAlsario, tvIntroduce, tvTel, tvTime, tvBack,
			tvConnectSignal, tvSharedSignal;
	private Button btnCancel, btnSearchAgain, btnCertificate,btnShared;
	private LinearLayout layoutSearch, layoutError, layoutConnect,layoutShared;
	private ListView wifiList;
	private RelativeLayout rlIntroduce, rlMap, rlHelp, rlApp, rlCall;
	/**
	 * Filled from SharedKit only when the portal probe succeeds; oneKeyAuth, the SDK callback,
	 * register and autoLogin all read it afterwards.
	 */
	private String phoneNum;
	/**
	 * State for the hidden log gesture on tv_location: time of the previous tap and the number of
	 * quick taps that followed it.
	 */
	private long lastClickTime = 0;
	private int countClick = 0;
	/**
	 * Request code matched in onActivityResult for the manual certification screen.
	 */
	private static final int WIFI_CER_CODE = 20;
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
			case R.id.tv_back:
			case R.id.rl_app:
				finish();
				break;
			case R.id.rl_introduce:
				startActivity(new Intent(AlsaRioActivity.this, WebActivity.class)
						.putExtra("url",
								"file:///android_asset/wifi_introduce.html")
						.putExtra("location", "@i-柳州 介绍"));
				break;
			case R.id.rl_map:
				startActivity(new Intent(AlsaRioActivity.this, WebActivity.class)
						.putExtra("url",
								SharedKit.getYunUrl(AlsaRioActivity.this) + "/alsario")
						.putExtra("location", "附近Wifi热点"));
				break;
			case R.id.rl_help:
				startActivity(new Intent(AlsaRioActivity.this, WebActivity.class)
						.putExtra("url",
								"file:///android_asset/wifi_help.html")
						.putExtra("location", "使用帮助说明"));
				break;
			case R.id.rl_call:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AlsaRioActivity.this);
				builder.setTitle("提示");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage("是否拨打电话？");
				builder.setPositiveButton("呼叫",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent(AlsaRioActivity.this,
										CallPhoneActivity.class);
								i.putExtra("phone", tvTel.getText().toString());
								startActivity(i);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			case R.id.btn_certificate:
				startActivityForResult(new Intent(AlsaRioActivity.this,
						AlsaRioCerActivity.class), WIFI_CER_CODE);
				break;
			case R.id.btn_again:
				// The button's label tells the two error states apart: showOpenWifi sets it to
				// open Wi-Fi settings, and showUnConnect sets it back to search again.
				if (btnSearchAgain.getText().equals("立即打开")) {
					startActivity(new Intent(
							Settings.ACTION_WIFI_SETTINGS));
				} else {
					showSearch();
				}
				break;
			case R.id.btn_shared:
				SharedUtil.showShare(AlsaRioActivity.this, "柳州人的App",
						"我刚刚试了一下用App免费上网，真的可以哦！柳州的小伙伴们赶快来试试吧！",
						"http://share.example");
				break;
			case R.id.tv_location:
				// 两秒内连续点击三次打开日志
				if (System.currentTimeMillis() - lastClickTime > 2000) {
					lastClickTime = System.currentTimeMillis();
					countClick = 0;
				} else {
					lastClickTime = System.currentTimeMillis();
					countClick++;
					if (countClick == 3) {
						openWifiLog();
						countClick = 0;
					}
				}
				break;
			case R.id.tv_right:
				Intent wifiIntent = new Intent(AlsaRioActivity.this,AlsaRioAdviceActivity.class);
				startActivity(wifiIntent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Bottom margins for the Wi-Fi list, indexed by result count minus one: one result gives 550
	 * and five give 100. With more than five results the layout params are left unchanged.
	 */
	private int[] wifiMargin = { 550, 450, 350, 200, 100 };

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_WIFI_RESULT:

				// List built by searchWifi, holding only the SSIDs that AlsaRioUtil.isAlsaRio
				// accepted.
				List<ScanResult> results = (List<ScanResult>) msg.obj;
				if (results == null || results.size() == 0) {
					sendLog("没有找到@i-柳州 信号");
					showUnConnect("似乎没有发现");
				} else {
					dataList.clear();
					dataList.addAll(results);
					adapter.notifyDataSetChanged();
					// The size is at least 1 here because the branch above catches empty lists, so
					// the index dataList.size() - 1 starts at 0.
					if (dataList.size() <= wifiMargin.length) {
						int margin = wifiMargin[dataList.size() - 1];
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, 0, margin);
						wifiList.setLayoutParams(params);
					}

					// 停止计时
					if (timer != null) {
						timer.cancel();
					}
					showWifiList();
				}
				break;
			case TIMER_WHAT:
				// Starting from 30, the 31st tick takes count to -1. The screen then toasts,
				// resets the count and closes through the back view's click handler, which calls
				// finish.
				count--;
				if (count < 0) {
					Toast.makeText(AlsaRioActivity.this, "没有找到 @i-柳州 信号",
							Toast.LENGTH_SHORT).show();
					count = AUTO_CLOSE_TIME;
					tvBack.performClick();
				}
				break;
			case WHAT_WIFI_LOG:
				// The fragment exists only after openWifiLog has added it under the tag "log";
				// until then, log lines are saved but not displayed.
				WifiLogFragment fragment = (WifiLogFragment) getSupportFragmentManager()
						.findFragmentByTag("log");
				if (fragment != null) {
					String log = (String) msg.obj;
					fragment.addLog(log);
				}

				break;
			case FIRST_TEST_NET_WHAT:
				// Result of the probe started by showConnect: if the network already works,
				// authentication is skipped, and otherwise the portal is checked before
				// authenticating.
				if (msg.arg1 == TEST_NET_RESULT_OK) {
					// 直接进入
					sendLog("@i-柳州 信号可用，无需认证");

					showShared();
				} else {
					// 进入一键认证流程
					sendLog("测试网络结果：失败。现在无法上网");
					testPortal();
				}
				break;
			case CERT_TEST_NET_WHAT:
				// Result of the probe run after SDK authentication; only a working page fetch
				// leads to registration and the shared panel.
				if (msg.arg1 == TEST_NET_RESULT_OK) {
					// 测试网络成功，才真正算上网成功
					sendLog("网络测试成功，您现在真正的可以上网了。");
					register(phoneNum);
					showShared();
				} else {
					sendLog("虽然已认证通过，但网络测试失败，不能上网。");
					Toast.makeText(AlsaRioActivity.this, "认证失败，网络繁忙。",
							Toast.LENGTH_LONG).show();
				}
				break;
			case TEST_PORTAL_WHAT:
				if (msg.arg1 == TEST_NET_RESULT_OK) {
					sendLog("Portal服务器可用");
					// A stored phone number enables one-key authentication; with none stored, the
					// user is sent to the manual certification panel.
					phoneNum = SharedKit.getWifiPhoneNum(AlsaRioActivity.this);
					if (phoneNum.length() > 0) {
						oneKeyAuth(phoneNum);
					} else {
						showCertificate();
					}
				} else {
					sendLog("Portal服务器不可用");
					showUnConnect("访问认证服务器失败，无法使用");
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes dataList, which mirrors the adapter's contents, so the tapped row's
			// SSID is the one that is connected.
			ScanResult mScanResult = dataList.get(position);
			wifiConnect(mScanResult.SSID);
		}
	};

	RegisterKit.OnRegisterStatusListener registerListener = new RegisterKit.OnRegisterStatusListener() {

		@Override
		public void onSuccess(String json) {
			sendLog("@i-柳州 网络可用");
			// Any parse failure or null field in the response is swallowed, leaving the screen as
			// it is.
			try {
				Gson gson = new Gson();
				RegisterResp result = gson
						.fromJson(json, RegisterResp.class);
				// Code 100 means a new account was created, and the account screen opens with
				// phoneNum. Otherwise, a message containing both characters 存在 and 已 is treated as
				// an existing account and triggers autoLogin. Any other response does nothing.
				if (result.getRespCode() == 100) {
					// 注册成功，默认密码为手机号后六位，并提示修改
					Intent i = new Intent(AlsaRioActivity.this,
							AccountSetActivity.class);
					i.putExtra("account", phoneNum);
					startActivity(i);
				} else if (result.getRespMsg().contains("存在")
						&& result.getRespMsg().contains("已")) {
					// 如果之前已经注册，并且账号存在，然后尝试自动登陆
					autoLogin();
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onFailure(Throwable error) {
			sendLog("@i-柳州 网络不可用...");
			Toast.makeText(AlsaRioActivity.this, "当前网络比较差，建议使用其他网络",
					Toast.LENGTH_SHORT).show();
		}
	};

	OnNetworkStatusListener networkListener = new OnNetworkStatusListener() {

		@Override
		public void onWifiTimeChanged(long time) {
			// Receiver-reported time, shown formatted by DateUtil.
			tvTime.setText(DateUtil.parseDateWithLong(time));
		}

		@Override
		public void onWifiEnabled() {
		}

		@Override
		public void onWifiDisabled() {
			sendLog("wifi功能不能用，弹框询问用户是否跳转到wifi设置界面");
			// Prompts for Wi-Fi settings; cancelling the dialog switches to the open-Wi-Fi error
			// panel.
			showWifiSetting();
		}

		/**
		 * wifi断开连接后回调此方法
		 */
		@Override
		public void onWifiDisConnected() {
			sendLog("wifi信号未连接，返回搜索界面");
			showSearch();
		}

		@Override
		public void onWifiConnected(NetworkInfo info) {
			sendLog("1.判断用户是否连上AWiFi...");
			// Every path that does not end in the matching SSID return falls through to showSearch
			// below, including a null info, a non-Wi-Fi type and missing extra info.
			if (info != null) {
				if (info.getType() != ConnectivityManager.TYPE_WIFI) {
					sendLog("用户连接上的网络信号不是wifi，返回搜索界面");
				} else {
					if (info.getExtraInfo() == null) {
						sendLog("用户连上的wifi信息为空，返回搜索界面");
					} else {
						// The extra info can hold the SSID wrapped in double quotes, so the quotes
						// are stripped before it is compared with AlsaRioUtil.isAlsaRio.
						String SSID = info.getExtraInfo().replace("\"", "");
						sendLog("用户连上的wifi信息为：" + SSID);
						if (AlsaRioUtil.isAlsaRio(SSID)) {
							sendLog("用户连上了AWifi信号");
							// Connected to the target network, so the auto-close countdown stops
							// and showConnect starts the first probe.
							if (timer != null) {
								timer.cancel();
							}
							showConnect();
							return;
						} else {
							sendLog("用户连上的wifi信号不是AWiFi，返回搜索界面");
						}
					}
				}
			}
			showSearch();
		}

		@Override
		public void onWifiConnecting(NetworkInfo info) {
			sendLog("wifi信号正在连接...");
			String SSID = "";
			// Same quote stripping as in onWifiConnected; a matching SSID only updates the panel
			// to the connecting state, without starting a connection.
			if (info.getExtraInfo() != null) {
				SSID = info.getExtraInfo().replace("\"", "");
			}
			if (AlsaRioUtil.isAlsaRio(SSID)) {
				sendLog("正在连接的wifi信号是Awifi信号，返回正在连接@-柳州 界面");
				wifiConnect();
			} else {
				sendLog("正在连接的wifi信号不是AWifi信号，返回搜索界面");
				showSearch();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alsario);
		setNavigation();
		initView();
		// The auto-close countdown runs only when the caller passed the isGuide extra.
		if (getIntent().hasExtra("isGuide")) {
			startTimer();
		}
		ifDeleteLog();

	}

	private void ifDeleteLog() {
		String lastDay = SharedKit.getString(this, "Last_Log");
		// The "dd" pattern gives only the day of the month, so stored logs are cleared whenever
		// today's day number differs from the saved one.
		String today = DateUtil.formatDate("dd", new Date());
		if (!today.equals(lastDay)) {
			WifiLogHandler.getInstance(this).deleteAllLog();
			SharedKit.setString(this, today, "Last_Log");
		}
	}

	private void setNavigation() {
		TextView tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setText("免费wifi");
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(listener);
		tvLocation.setOnClickListener(listener);
		tvBack.setVisibility(View.VISIBLE);
		TextView tvRight = (TextView) findViewById(R.id.tv_right);
		tvSharedSignal = (TextView) findViewById(R.id.tv_shared_signal);
		tvConnectSignal = (TextView) findViewById(R.id.tv_connect_signal);
		tvRight.setText("WIFI意见");
		tvRight.setOnClickListener(listener);
		tvRight.setVisibility(View.VISIBLE);
	}

	private void initView() {

		rlIntroduce = (RelativeLayout) findViewById(R.id.rl_introduce);
		rlMap = (RelativeLayout) findViewById(R.id.rl_map);
		rlHelp = (RelativeLayout) findViewById(R.id.rl_help);
		rlApp = (RelativeLayout) findViewById(R.id.rl_app);
		rlCall = (RelativeLayout) findViewById(R.id.rl_call);

		tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		tvTel = (TextView) findViewById(R.id.tv_tel);
		tvIntroduce.setText("@i-柳州 介绍");
		tvError = (TextView) findViewById(R.id.tv_error);

		// view
		layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
		layoutError = (LinearLayout) findViewById(R.id.layout_error);
		layoutConnect = (LinearLayout) findViewById(R.id.layout_connect);
		layoutShared = (LinearLayout) findViewById(R.id.layout_shared);
		tvSearchAlsario = (TextView) findViewById(R.id.tv_search_alsario);
		tvConnectAlsario = (TextView) findViewById(R.id.tv_connect_alsario);
		tvErrorAlsario = (TextView) findViewById(R.id.tv_error_alsario);
		wifiList = (ListView) findViewById(R.id.wifi_list);
		tvSearchAlsario.setText(" @i-柳州");
		tvErrorAlsario.setText(" @i-柳州");
		tvConnectAlsario.setText(" @i-柳州");

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSearchAgain = (Button) findViewById(R.id.btn_again);
		btnCertificate = (Button) findViewById(R.id.btn_certificate);
		btnShared = (Button) findViewById(R.id.btn_shared);

		btnCancel.setOnClickListener(listener);
		btnSearchAgain.setOnClickListener(listener);
		btnCertificate.setOnClickListener(listener);
		btnShared.setOnClickListener(listener);
		rlHelp.setOnClickListener(listener);
		rlIntroduce.setOnClickListener(listener);
		rlMap.setOnClickListener(listener);
		rlApp.setOnClickListener(listener);
		rlCall.setOnClickListener(listener);

		// list
		dataList = new ArrayList<ScanResult>();
		adapter = new WifiListAdapter(this, dataList);
		wifiList.setAdapter(adapter);
		wifiList.setOnItemClickListener(itemClickListener);
		// Used by wifiConnect(String) to join the network the user tapped.
		net = new YYNetworkType(this);
		// 注册监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//监听wifi连接状态广播
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); //监听wifi是开关变化的状态
		// Register Receiver that handles connection status
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// A custom timer action is also routed to the receiver, along with the platform Wi-Fi and
		// connectivity actions.
		filter.addAction("cn.com.evsaria.yun.TIMER_ACTION");
		receiver = new DynamicNetChangedReceiver();
		receiver.setOnNetworkStatusListener(networkListener);
		// Registered here and unregistered in onDestroy; after this, networkListener drives most
		// panel changes.
		registerReceiver(receiver, filter);
		// Passes this activity as the callback, so authentication results arrive in
		// SDKExcuteResult.
		sdkManager = new SDKManager(this, this);
	}

	/**
	 * 显示wifi信号列表
	 */
	public void showWifiList() {
		// Each show method makes exactly one panel visible: search, error, connect, shared or the
		// list. This one shows the list.
		sendLog("显示@i-柳州 wifi信号列表");
		layoutSearch.setVisibility(View.GONE);
		layoutError.setVisibility(View.GONE);
		layoutConnect.setVisibility(View.GONE);
		layoutShared.setVisibility(View.GONE);
		wifiList.setVisibility(View.VISIBLE);

		adapter.notifyDataSetChanged();
	}

	/**
	 * 计时
	 */
	private void startTimer() {
		timer = new Timer();
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(TIMER_WHAT);
			}
		};

		// Fires immediately and then every 1000 ms; the TimerTask thread only posts TIMER_WHAT,
		// leaving the countdown logic to the handler.
		timer.schedule(tt, 0, 1000);
	}

	/**
	 * 显示正在查询
	 */
	public void showSearch() {
		// Shows the search panel and queues a scan; the result comes back as WHAT_WIFI_RESULT.
		layoutSearch.setVisibility(View.VISIBLE);
		layoutError.setVisibility(View.GONE);
		layoutConnect.setVisibility(View.GONE);
		layoutShared.setVisibility(View.GONE);
		wifiList.setVisibility(View.GONE);
		tvSearch.setText("正在寻找");
		sendLog("正在搜索@i-柳州 信号");
		startSearchWifiThread();
	}

	/**
	 * 显示连接wifi
	 */
	public void wifiConnect(String SSID) {
		// Switches to the connecting state first, then hands the SSID to
		// net.connect2WifiWithNoPwd; later progress arrives through networkListener.
		wifiConnect();
		net.connect2WifiWithNoPwd(SSID);
	}
	
	
	public void wifiConnect() {
		// Reuses the search panel with a different label rather than a separate layout.
		layoutSearch.setVisibility(View.VISIBLE);
		layoutError.setVisibility(View.GONE);
		layoutConnect.setVisibility(View.GONE);
		layoutShared.setVisibility(View.GONE);
		wifiList.setVisibility(View.GONE);
		tvSearch.setText("正在连接");
		sendLog("正在连接@i-柳州 ");
	}

	/**
	 * 显示未连接
	 */
	public void showUnConnect(String info) {
		layoutSearch.setVisibility(View.GONE);
		layoutError.setVisibility(View.VISIBLE);
		layoutConnect.setVisibility(View.GONE);
		layoutShared.setVisibility(View.GONE);
		wifiList.setVisibility(View.GONE);
		// The message is shown as given, and the retry button is relabelled so that a tap rescans.
		tvError.setText(info);
		btnSearchAgain.setText("再次搜索");
	}

	/**
	 * 显示未打开wifi
	 */
	public void showOpenWifi() {
		layoutSearch.setVisibility(View.GONE);
		layoutError.setVisibility(View.VISIBLE);
		layoutConnect.setVisibility(View.GONE);
		layoutShared.setVisibility(View.GONE);
		wifiList.setVisibility(View.GONE);
		tvError.setText("未打开wifi，无法使用");
		btnSearchAgain.setText("立即打开");
		sendLog("用户未打开wifi功能，无法使用@i-柳州 信号");
	}

	/**
	 * 显示正在认证
	 */
	public void showConnect() {
		// Again reuses the search panel, then starts the FIRST_TEST_NET_WHAT probe on the worker
		// thread.
		layoutSearch.setVisibility(View.VISIBLE);
		layoutError.setVisibility(View.GONE);
		layoutConnect.setVisibility(View.GONE);
		layoutShared.setVisibility(View.GONE);
		wifiList.setVisibility(View.GONE);
		tvSearch.setText("正在认证");
		testNet(FIRST_TEST_NET_WHAT);
	}

	/**
	 * 一键验证
	 */
	private void oneKeyAuth(String tel) {
		try {
			sendLog("4.@i-柳州 信号不可用，尝试一键认证");
			// Resets the retry flag so each new authentication gets a fresh single retry in
			// SDKExcuteResult.
			authenRetried = false;
			sdkManager.excuteAction(SDKManagerAction.SDK_AUTHEN, tel,
					"1.0");
		} catch (Exception e) {
			e.printStackTrace();
			sendLog("调用一键认证接口报错:" + e.getMessage());
		}
	}

	/**
	 * 显示认证界面
	 */
	public void showCertificate() {
		layoutSearch.setVisibility(View.GONE);
		layoutError.setVisibility(View.GONE);
		layoutConnect.setVisibility(View.VISIBLE);
		layoutShared.setVisibility(View.GONE);
		wifiList.setVisibility(View.GONE);
		// Signal text is read from the current connection when the panel is shown.
		tvConnectSignal.setText(getWifiSignal());
		sendLog("进入验证界面...");
	}

	/**
	 * 显示分享界面
	 */
	public void showShared() {
		layoutSearch.setVisibility(View.GONE);
		layoutError.setVisibility(View.GONE);
		layoutConnect.setVisibility(View.GONE);
		layoutShared.setVisibility(View.VISIBLE);
		wifiList.setVisibility(View.GONE);
		tvSharedSignal.setText(getWifiSignal());
	}

	/**
	 * 弹出打开wifi设置的对话框
	 */
	@SuppressLint("InflateParams")
	public void showWifiSetting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.dialog, null);
		CheckBox chkRemind = (CheckBox) view.findViewById(R.id.chk_remind);
		chkRemind.setVisibility(View.GONE);
		builder.setTitle("WiFi设置");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Not cancellable, so the user must choose: cancel shows the open-Wi-Fi error panel, and
		// open goes to system Wi-Fi settings.
		builder.setCancelable(false);
		builder.setView(view);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showOpenWifi();
			}
		});
		builder.setPositiveButton("打开",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 提示用户到wifi设置中心打开wifi功能
						startActivity(new Intent(
								Settings.ACTION_WIFI_SETTINGS));
					}
				});
		builder.create().show();
	}

	private void openWifiLog() {
		WifiLogFragment fragment = new WifiLogFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The tag "log" is how the WHAT_WIFI_LOG case finds this fragment.
		ft.add(R.id.layout_wifi_log, fragment, "log");
		ft.commit();
	}

	/**
	 * 发送日志
	 */
	private void sendLog(String log) {
		// Saves first, then posts the formatted line to mHandler, so callers on the worker thread
		// never touch views directly.
		WifiLogHandler.getInstance(this).save(log);
		Message msg = mHandler.obtainMessage();
		msg.obj = WifiLogHandler.getInstance(this).formatLog(log);
		msg.what = WHAT_WIFI_LOG;
		mHandler.sendMessage(msg);
	}

	/**
	 * 开线程搜索Wifi
	 */
	private void startSearchWifiThread() {
		singleThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				searchWifi();
			}
		});
	}

	/**
	 * 搜索wifi
	 */
	private void searchWifi() {
		List<ScanResult> list = new ArrayList<ScanResult>();
		// Runs on the worker thread from startSearchWifiThread.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// startScan only requests a scan, so getScanResults returns whatever results the system
		// currently holds.
		wifiManager.startScan();
		List<ScanResult> result = wifiManager.getScanResults();
		// When the system returns null, no message is posted and the screen stays on the search
		// panel.
		if (result != null) {
			for (ScanResult item : result) {
				sendLog("搜索到WIFI信号，" + item.SSID);
				if (AlsaRioUtil.isAlsaRio(item.SSID)) {
					list.add(item);
				}
			}
			Message msg = mHandler.obtainMessage();
			msg.what = WHAT_WIFI_RESULT;
			msg.obj = list;
			msg.sendToTarget();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case WIFI_CER_CODE:
			// Only a successful return from the certification screen moves to the shared panel;
			// any other result leaves the screen as it is.
			if (resultCode == MetaDataConstant.RESULT_OK) {
				sendLog("wifi认证通过...");
				showShared();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Stops the worker, the countdown and pending TIMER_WHAT messages, and unregisters the
		// receiver registered in initView.
		if (!singleThreadPool.isShutdown()) {
			singleThreadPool.shutdown();
		}

		mHandler.removeMessages(TIMER_WHAT);
		if (timer != null) {
			timer.cancel();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 注册
	 * 默认密码为手机后六位
	 */
	private void register(String tel) {
		sendLog("正在尝试访问市民中心服务器...");
		RegisterKit kit = new RegisterKit();
		kit.setOnRegisterStatusListener(registerListener);
		// The password passed is the last six characters of phoneNum; autoLogin uses the same
		// rule.
		kit.register(tel, phoneNum.substring(phoneNum.length() - 6), "");
	}

	/**
	 * 自动登陆
	 */
	private void autoLogin() {
		// Skipped when there is no phone number or SharedKit already reports a login.
		if (phoneNum == null || phoneNum.length() < 1
				|| SharedKit.isLogin(this)) {
			return;
		}
		try {
			String pwd;
			// Prefers the saved password when the saved account is this phone number; otherwise it
			// uses the last six characters as the password.
			if (SharedKit.getAccount(this).equals(phoneNum)) {
				pwd = SharedKit.getPassword(this);
			} else {
				pwd = phoneNum.substring(phoneNum.length() - 6);
			}
			LoginSingleton.getInstance(this).login(phoneNum, pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取信号强度
	 */
	private String getWifiSignal() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// RSSI thresholds in dBm: above -50 is strong, from -50 down to just above -70 is medium,
		// and -70 or lower is weak. For example, -60 reads as medium and -70 as weak.
		if (wifiInfo.getRssi() > -50) {
			return "信号强度：强";
		} else if ((wifiInfo.getRssi() <= -50) && (wifiInfo.getRssi() > -70)) {
			return "信号强度：一般";
		} else {
			return "信号强度：弱";
		}
	}

	@Override
	public void SDKExcuteResult(SDKManagerAction action, String json) {
		// Results for other actions, apart from SDK_NONE, are ignored.
		if (action == SDKManagerAction.SDK_AUTHEN) {

			if (AlsaRioUtil.isSuccess(json)) { // 如果认证成功，判断是否能上网
				if (AlsaRioUtil.isOnline(json)) {
					sendLog(phoneNum + "一键认证成功， 并上线成功");
					testNet(CERT_TEST_NET_WHAT);
				} else if (!authenRetried) {
					sendLog(phoneNum + "一键认证成功，但不能上网");
					authenRetried = true;
					sdkManager.excuteAction(SDKManagerAction.SDK_AUTHEN,
							phoneNum, "1.0");
				} else {
					// 重试后仍未上线，由网络测试给出结果
					sendLog(phoneNum + "重试一键认证后仍未上线");
					// After the retry, the CERT probe decides the outcome instead of the SDK's
					// online flag.
					testNet(CERT_TEST_NET_WHAT);
				}
			} else {
				// 一键认证失败，走正常验证流程
				sendLog("一键认证失败，但" + phoneNum + "原已通过短信验证过了，json数据："
						+ json);
				// Falls back to the manual certification panel.
				showCertificate();
			}
		} else if (action == SDKManagerAction.SDK_NONE) {
			// 走所有认证流程
			sendLog("未知的SDK结果：SDK_NONE");
			showCertificate();
		}
	}

	/**
	 * 测试Portal服务器是否可用
	 */
	private void testPortal() {
		// Only the HTTP status is checked for the portal; the body is not read.
		sendLog("3.正在测试portal服务器是否可用...");
		TestNetThread thread = new TestNetThread(TEST_PORTAL_WHAT,
				"http://portal.51iwifi.com/");
		singleThreadPool.execute(thread);
	}

	/**
	 * 测试网络
	 */
	private void testNet(int msgWhat) {
		// msgWhat selects the handler case that receives the result: FIRST_TEST for the first
		// check, CERT_TEST after authentication.
		sendLog("2.正在尝试访问百度...");
		TestNetThread thread = new TestNetThread(msgWhat,
				"http://www.baidu.com");
		singleThreadPool.execute(thread);
	}

	class TestNetThread implements Runnable {

		private int msgWhat;
		private String url;

		public TestNetThread(int msgWhat, String url) {
			this.msgWhat = msgWhat;
			this.url = url;
		}

		@Override
		public void run() {
			// Runs on singleThreadPool. It takes a Message targeted at mHandler, fills arg1 and
			// sends it back, so the result is handled on the UI thread.
			Message msg = mHandler.obtainMessage();
			msg.what = msgWhat;
			try {
				HttpGet httpGet = new HttpGet(url);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts of 2000 ms each, so a dead network fails quickly
				// instead of blocking later queued jobs.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 2 * 1000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 2 * 1000);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				switch (msgWhat) {
				case FIRST_TEST_NET_WHAT:
				case CERT_TEST_NET_WHAT:
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse
								.getEntity());
						// A 200 status alone is not trusted for the page probes: the body must
						// contain this marker text, so a response from another page does not count
						// as online.
						if (result.contains("百度一下，你就知道")) {
							msg.arg1 = TEST_NET_RESULT_OK;
						} else {
							msg.arg1 = TEST_NET_RESULT_FAILED;
						}
					} else {
						msg.arg1 = TEST_NET_RESULT_FAILED;
					}
					break;
				case TEST_PORTAL_WHAT:
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						msg.arg1 = TEST_NET_RESULT_OK;
					} else {
						msg.arg1 = TEST_NET_RESULT_FAILED;
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				// Any exception, including a timeout or an unreachable host, is reported as
				// failure.
				msg.arg1 = TEST_NET_RESULT_FAILED;
			}
			// Always sent, so every queued probe produces exactly one handler callback.
			msg.sendToTarget();
		}
	}

}
