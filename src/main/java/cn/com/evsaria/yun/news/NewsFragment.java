/*
 * Shows the news page in a WebView and keeps navigation out of it. onCreateView sets the title,
 * configures the WebView in initWebView and then loads the news URL from YunVersionCenter. The
 * progress bar and its text are shown when a page starts loading and hidden when it finishes. Any
 * link the page navigates to opens in WebActivity instead, downloads are passed to
 * DownloadService, and geolocation is granted only to an origin whose scheme, host and port match
 * the news URL.
 */
package cn.com.evsaria.yun.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.controller.YunVersionCenter;
import cn.com.evsaria.yun.service.DownloadService;

public class NewsFragment extends Fragment {
	private WebView webView;
	private View parentView;
	private ProgressBar barLoading;
	private TextView tvLoading;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		parentView=inflater.inflate(R.layout.fragment_news,container,false);

		setNavigation();
		initView();

		return parentView;
	}

	// 设置导航栏
	private void setNavigation() {
		TextView title = (TextView) parentView.findViewById(R.id.tv_location);
		title.setText("新闻资讯");
	}

	private void initView() {
		this.webView = (WebView) parentView.findViewById(R.id.wv_web);
		this.barLoading = (ProgressBar) parentView.findViewById(R.id.loading);
		this.tvLoading = (TextView) parentView.findViewById(R.id.tv_loading_content);
		tvLoading.setText("正在加载新闻资讯");

		initWebView();
		// Loaded only after initWebView, so the settings and clients already apply to this first
		// page.
		webView.loadUrl(YunVersionCenter.getInstance().getNewsUrl());

	}

	@SuppressLint("SetJavaScriptEnabled") private void initWebView()
	{
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);

		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wSet.setAllowContentAccess(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setDisplayZoomControls(true);
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);

		wSet.setDatabaseEnabled(true);
		// Stores the geolocation permission database in the app's private "database" directory.
		String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		wSet.setGeolocationEnabled(true);
		wSet.setGeolocationDatabasePath(dir);
		wSet.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view , String url)
			{
				barLoading.setVisibility( View.GONE);
				tvLoading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view , String url , Bitmap favicon)
			{
				barLoading.setVisibility( View.VISIBLE);
				tvLoading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view , String url)
			{
				// Returning true stops the WebView from loading the link itself; WebActivity gets
				// the link, the screen title and a news flag as extras.
				Intent intent=new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url",url);
				intent.putExtra("location","新闻资讯");
				intent.putExtra("news",true);
				startActivity(intent);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// The last argument false asks the WebView not to remember the decision, so the
				// check runs again on later prompts.
				boolean allow = isSameOrigin(origin, YunVersionCenter.getInstance().getNewsUrl());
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
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Only the download URL is forwarded; the service receives no user agent, MIME
				// type or length.
				Intent intent=new Intent(getActivity(), DownloadService.class);
				intent.putExtra("url",url);
				getActivity().startService(intent);
			}
		});
	}

	/**
	 * Returns false when either argument is null; otherwise scheme and host are compared ignoring
	 * case and ports must be equal. Uri.getPort gives -1 when no port is written, so an https
	 * origin with no port does not match the same host written with an explicit 443.
	 */
	public static boolean isSameOrigin(String origin, String url) {
		if (origin == null || url == null) {
			return false;
		}
		Uri a = Uri.parse(origin);
		Uri b = Uri.parse(url);
		return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
				&& a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getPort() == b.getPort();
	}
}
