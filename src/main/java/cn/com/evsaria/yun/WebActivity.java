/*
 * Hosts a WebView that loads the "url" extra from its launching intent, keeps links on that same
 * host inside the view and sends links to other hosts to an external viewer. Pages talk to the
 * activity through two JavaScript bridges: "native" reports the page title, which becomes the
 * label used when collecting or sharing, and "__agent" sends results back through call() into
 * window.md.call. The back key and the back text view follow one rule: a page that asked to
 * intercept back gets window.actionBack(), otherwise history is popped, otherwise the activity
 * closes. A menu offers reload, collect and share for the current URL.
 */
package cn.com.evsaria.yun;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.jssdk.IJSCallBack;
import cn.com.evsaria.yun.jssdk.JSInterface;
import cn.com.evsaria.yun.kit.CollectKit;
import cn.com.evsaria.yun.news.NewsFragment;
import cn.com.evsaria.yun.personal.LZAppoListNewActivity;
import cn.com.evsaria.yun.service.DownloadService;
import cn.com.evsaria.yun.sqlitedo.CollectDao;
import cn.com.evsaria.yun.util.LocationUtil;
import cn.com.evsaria.yun.util.SharedKit;
import cn.com.evsaria.yun.view.WebOptionMenuView;
import cn.obvomex.expand.kit.YYSyncKit;
import cn.obvomex.expand.util.DateUtil;
import cn.sharesdk.onekeyshare.SharedUtil;

import java.util.Date;

public class WebActivity extends FragmentActivity implements IJSCallBack,
		WebOptionMenuView.OnMenuItemClickListener {

	/**
	 * Request code checked in onActivityResult; a result with this code that carries a "userInfo"
	 * bundle is forwarded to the page through call().
	 */
	public static final int INTENT_WITH_LOGIN = 0x12;
	public static final int INTENT_WITH_QRCODE = 0x13;

	/**
	 * web页面需要截获返回键
	 */
	private boolean isMonitorBackKey = false;

	/**
	 * call() hands each JavaScript callback to this kit and loads the script in its onCompleted.
	 */
	public YYSyncKit sync;
	public WebView webView;
	public WebOptionMenuView menuView;
	public View navBar;
	/**
	 * Public so other code can assign it; onDestroy stops its monitoring only when it is non-null.
	 */
	public LocationUtil locationUtil;

	private View view;
	private ProgressBar pb;
	/**
	 * Assigned in setLocation, so setLocation must run before the WebViewClient can make it
	 * visible.
	 */
	private TextView tvClose;
	private CollectKit kit;
	private CollectDao dao;
	/**
	 * Label used as the title when collecting and sharing; it holds the latest page title, the
	 * "location" extra or the "网页收藏" fallback.
	 */
	private String location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		initView();
		// dao and kit are read only in onMenuItemClick, so creating them after initView is enough.
		dao = new CollectDao(this, "EVSARIA_YUN");
		kit = new CollectKit(this, dao);

	}

	/**
	 * When true, both the back key and the back text view send window.actionBack() to the page
	 * instead of navigating.
	 */
	public void setMonitorBackKey(boolean isMonitor) {
		isMonitorBackKey = isMonitor;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void initView() {
		sync = new YYSyncKit(this);
		view = findViewById(R.id.layout_more);
		menuView = new WebOptionMenuView(this, view);
		menuView.setOnMenuItemClickListener(this);
		pb = (ProgressBar) findViewById(R.id.loading);
		// Runs before any page loads, because it assigns tvClose, which shouldOverrideUrlLoading
		// later shows.
		setLocation("返回");
		webView = (WebView) findViewById(R.id.wv_web);
		navBar = findViewById(R.id.layout_navbar);
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wSet.setAllowContentAccess(true); // 允许访问内容供应商
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setDisplayZoomControls(true);
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		wSet.setDatabaseEnabled(true);
		// The geolocation database path points into the app-private "database" directory.
		String dir = this.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		wSet.setGeolocationEnabled(true);
		wSet.setGeolocationDatabasePath(dir);
		wSet.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				pb.setVisibility(View.GONE);
				// After each load the page is asked to pass the text of its first title element to
				// WebJSInterface.callBack; if the page has no title element the script throws and
				// location keeps its previous value.
				webView.loadUrl("javascript:window.native.callBack(document.getElementsByTagName('title')[0].innerHTML)");
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = Uri.parse(url).getHost();
				if (host != null && !host.equals(Uri.parse(getIntent().getExtras().getString("url")).getHost())) {
					// 其他站点的页面交给浏览器打开，页面的本地接口只留给本界面打开的站点
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Any in-site navigation shows the close button so the user can leave without
				// stepping back through history.
				tvClose.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// 只允许本界面打开的站点获取位置，不记住
				boolean allow = NewsFragment.isSameOrigin(origin, getIntent().getExtras().getString("url"));
				// allow comes from NewsFragment.isSameOrigin given the origin and the launch url;
				// the third argument false means the decision is not retained, so the prompt is
				// asked again next time.
				callback.invoke(origin, allow, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
			}

		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Every download URL goes to DownloadService under the "url" extra, whatever kind
				// of file it is.
				Intent intent = new Intent(WebActivity.this,
						DownloadService.class);
				intent.putExtra("url", url);
				startService(intent);
				Toast.makeText(WebActivity.this, "正在下载更新", Toast.LENGTH_SHORT)
						.show();
			}

		});
		// "native" exposes checkReserve and callBack; "__agent" gets this activity as its
		// IJSCallBack, so its results return through call().
		webView.addJavascriptInterface(new WebJSInterface(), "native");
		webView.addJavascriptInterface(new JSInterface(this, this), "__agent");
		// The fallback applies only while callBack has not yet set a title; since page loading is
		// asynchronous, location is usually still null here.
		loadUrl();
		if (location == null || location.length() < 1)
			location = getIntent().hasExtra("location") ? getIntent()
					.getStringExtra("location") : "网页收藏";

	}

	/**
	 * Methods run when page script calls window.native; checkReserve opens LZAppoListNewActivity
	 * and closes this screen.
	 */
	class WebJSInterface {

		@JavascriptInterface
		public void checkReserve() {
			Intent intent = new Intent();
			intent.setClass(WebActivity.this, LZAppoListNewActivity.class);
			startActivity(intent);
			WebActivity.this.finish();
		}

		@JavascriptInterface
		public void callBack(String title) {

			// Null or empty titles are ignored so the existing label stays.
			if (title != null && title.length() > 0)
				location = title;

		}

	}

	private void loadUrl() {
		// Precondition: the launching intent carries extras with a "url" entry.
		String url = getIntent().getExtras().getString("url");
		webView.loadUrl(url);
	}

	private void setLocation(String l) {
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvClose = (TextView) findViewById(R.id.tv_close);
		tvBack.setText(l);
		tvBack.setOnClickListener(listener);
		tvClose.setOnClickListener(listener);
	}

	/**
	 * tv_back follows the same order as onKeyDown and also hides tvClose once no history remains
	 * after goBack; tv_close always finishes.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				if (isMonitorBackKey) {
					webView.loadUrl("javascript:window.actionBack();");
				} else if (webView.canGoBack()) {
					webView.goBack();
					if (webView.canGoBack())
						tvClose.setVisibility(View.VISIBLE);
					else
						tvClose.setVisibility(View.GONE);
				} else {
					finish();
				}
				break;
			case R.id.tv_close:
				WebActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Dismisses the progress dialog shown in onMenuItemClick, then toasts the error message, or
	 * "已收藏" for ADD_COLLECT; other operation types stay silent.
	 */
	CollectKit.OnCollectListener collectListener = new CollectKit.OnCollectListener() {

		@Override
		public void onFailure(CollectKit.OperateType type, String errMsg) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			Toast.makeText(WebActivity.this, errMsg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(CollectKit.OperateType type, MyCollectItem item) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			switch (type) {
			case ADD_COLLECT:
				Toast.makeText(WebActivity.this, "已收藏", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * All three back cases consume the key by returning true; every other key goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			if (isMonitorBackKey) {
				webView.loadUrl("javascript:window.actionBack();");
			} else if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * 调用js的回调函数
	 * 
	 * @param key
	 *            js方法的key
	 * @param result
	 *            json串
	 */
	@Override
	public void call(final String key, final String result) {
		// The key is placed inside double quotes while result is inserted raw, so result must be a
		// valid script expression: key "k1" with result {"a":1} produces
		// window.md.call("k1",{"a":1});
		sync.execute(new YYSyncKit.OnSyncTaskListener() {

			@Override
			public void onCompleted() {
				webView.loadUrl("javascript:window.md.call(\"" + key + "\","
						+ result + ");");
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bundle's "jsKey" and "result" become the two call() arguments.
		if (requestCode == INTENT_WITH_LOGIN && data != null && data.hasExtra("userInfo")) {
			// 从登录界面进行返回操作
			Bundle bundle = data.getBundleExtra("userInfo");
			String jsKey = bundle.getString("jsKey");
			String result = bundle.getString("result");
			call(jsKey, result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ProgressDialog mProgressDialog = null;

	/**
	 * Position 0 reloads, 1 collects the current URL titled with location, 2 opens sharing.
	 */
	@Override
	public void onMenuItemClick(int postion, View view) {
		switch (postion) {
		case 0:
			webView.reload();
			break;
		case 1:
			MyCollectItem item = new MyCollectItem("", location, DateUtil
					.formatDate("yyyy-MM-dd HH:mm:ss", new Date()), "2", "",
					"", webView.getUrl(), null);

			// Logged in: the item is tagged with the account and sent through CollectKit behind a
			// progress dialog that collectListener closes; logged out: it is only stored through
			// dao and confirmed at once.
			if (SharedKit.isLogin(this)) {

				mProgressDialog = ProgressDialog.show(this, "", "正在努力为您提交数据...");

				item.setUSER_ACCOUNT(SharedKit.getAccount(this));
				kit.addCollect(item);
				kit.setOnCollectListener(collectListener);
			} else {
				dao.addCollect(item, 0, "");
				Toast.makeText(WebActivity.this, "已收藏", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 2:
			// Intents carrying a "news" extra share the current page URL; others share a fixed
			// link with a general promotional text.
			if (getIntent().hasExtra("news"))
				SharedUtil.showShare(WebActivity.this, location, "一端在手，尽晓柳州事",
						webView.getUrl());
			else
				SharedUtil.showShare(
						WebActivity.this,
						location,
						"我正在使用App查询公交线路、公积金、水费账单等，还有免费wifi任你上，大家快来看看！",
						"http://app.portal.example");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationUtil != null)
			locationUtil.stopMonitor();
	}
}
