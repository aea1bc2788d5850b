/*
 * Process-wide application object that publishes itself through a static instance and tracks
 * registered activities so exit() can finish them before ending the process. At startup it
 * resolves four service base URLs: each is read from SharedKit and, when null or blank, replaced
 * by the YunVersionCenter default and saved back, so later launches reuse the stored value. The
 * resolved URLs are then set on HttpClientContext, and the image loader and Frontia are
 * initialised.
 */
package cn.com.evsaria.yun;

import android.app.Activity;
import android.app.Application;

import cn.com.evsaria.yun.controller.YunVersionCenter;
import cn.com.evsaria.yun.module.ModuleUtil;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class YunApplication extends Application {

	/**
	 * Only activities passed to addActivity are tracked; finishActivity removes one, and exit
	 * finishes those still listed.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Assigned in onCreate; getInstance returns null before the application is created.
	 */
	private static YunApplication instance;

	public static YunApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity a) {
		if (a != null) {
			activities.add(a);
		}
	}

	public void finishActivity(Activity a) {
		if (a != null) {
			activities.remove(a);
			a.finish();
		}
	}

	/**
	 * System.exit(0) ends the process after every tracked activity is told to finish.
	 */
	public void exit() {
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}

		System.exit(0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ModuleUtil.init(getApplicationContext());
		String indexUrl = SharedKit.getIndexUrl(this);
		String governUrl = SharedKit.getWSBSUrl(this);
		String pushUrl = SharedKit.getPushUrl(this);
		String yunUrl = SharedKit.getYunUrl(this);

		// A whitespace-only value counts as missing: "  " trims to length 0, so the default is
		// taken and written back over it.
		if (indexUrl == null || indexUrl.trim().length() == 0) {
			indexUrl = YunVersionCenter.getInstance().getIndexUrl();
			SharedKit.setIndexUrl(this, indexUrl);
		}

		if (governUrl == null || governUrl.trim().length() == 0) {
			governUrl = YunVersionCenter.getInstance().getAppUrl();
			SharedKit.setWSBSUrl(this, governUrl);
		}

		if (pushUrl == null || pushUrl.trim().length() == 0) {
			pushUrl = YunVersionCenter.getInstance().getBaiduPushUrl();
			SharedKit.setPushUrl(this, pushUrl);
		}

		if (yunUrl == null || yunUrl.trim().length() == 0) {
			yunUrl = YunVersionCenter.getInstance().getYunUrl();
			SharedKit.setYunUrl(this, yunUrl);
		}

		// Each setter receives either the stored value or the default saved above.
		HttpClientContext.getInstance().setIndexURL(indexUrl);

		HttpClientContext.getInstance().setWSBSUrl(governUrl);

		HttpClientContext.getInstance().setPushUrl(pushUrl);

		HttpClientContext.getInstance().setYunUrl(yunUrl);

		// init imageloader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Images in memory are capped at 480x800, the disk cache at 50 MB (52,428,800 bytes) and
		// 100 files, and loader threads run at priority 3 (NORM_PRIORITY 5 minus 2).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).memoryCacheExtraOptions(480, 800).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);

		FrontiaApplication.initFrontiaApplication(getApplicationContext());

	}
}
