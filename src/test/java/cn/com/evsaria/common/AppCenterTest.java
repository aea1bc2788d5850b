/*
 * Runs the common library's update, crash-report, advice, statistics and permission jobs against a
 * local replacement server under Robolectric. Each test checks both what the app shows and what
 * the server stored. setUp starts the server through TestBackend, points the app at it, saves the
 * default uncaught-exception handler and marks external storage mounted; tearDown puts the handler
 * back and stops the server. Tests read stored records through table, wait for asynchronous
 * replies with TestBackend.await, and run the bug upload service by hand with runBugService.
 */
package cn.com.evsaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.com.evsaria.common.appInfo.BugIntentService;
import cn.com.evsaria.common.appInfo.CrashHandler;
import cn.com.evsaria.common.appInfo.activity.AdviceActivity;
import cn.com.evsaria.common.appVersion.AppResp;
import cn.com.evsaria.common.appVersion.AppVersion;
import cn.com.evsaria.common.appVersion.OnVersionListener;
import cn.com.evsaria.common.entity.AppBug;
import cn.com.evsaria.common.helper.IntentHelper;
import cn.com.evsaria.common.permission.GetUserPer;
import cn.com.evsaria.common.statistics.GeneralDao;
import cn.com.evsaria.common.statistics.StatisticsManager;
import cn.com.evsaria.common.statistics.entity.InstallInfo;
import cn.com.evsaria.common.statistics.entity.ModuleRecord;
import cn.com.evsaria.common.statistics.entity.UserRecord;
import cn.com.evsaria.yun.net.TestBackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Exchange;
import stubserver.ReplacementServer;

/** The common library's AppCenter jobs against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppCenterTest {

	private Application app;
	private ReplacementServer server;
	/**
	 * Base URL of the server's yun service; tests append paths to it, such as /offline, which the
	 * tests expect to answer 404.
	 */
	private String base;
	/**
	 * Saved in setUp so that tests and tearDown can undo any handler installed by the code under
	 * test.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestBackend.start(app);
		base = server.base("yun");
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Marked mounted so that files under external storage, such as the crash log directory,
		// can be created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		server.stop();
	}

	private JsonArray table(String name) {
		// The copy is taken under the state's lock, so later server writes cannot change the array
		// while a test reads it.
		synchronized (server.state()) {
			return server.state().list(name).deepCopy();
		}
	}

	/** Runs the bug service on the intent the app started last. */
	private void runBugService() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Fails early if the last started service is not the bug service.
		assertEquals(BugIntentService.class.getName(), intent.getComponent().getClassName());
		// Builds the service on that intent and delivers one start command, as the system would
		// after startService.
		Robolectric.buildService(BugIntentService.class, intent).create().startCommand(0, 1);
	}

	/** The package manager reads the package at apk as this app, signed with this app's certificate. */
	public static void signedAsThisApp(File apk) {
		Application app = RuntimeEnvironment.getApplication();
		// The same certificate is given both to the installed package and to the archive at apk,
		// so any signature comparison between them matches.
		Signature[] certificate = {new Signature("3082")};
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = certificate;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = certificate;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	@Test
	public void checksDownloadsAndInstallsTheNewerRelease() throws Exception {
		MCubeInterface.init(app, base);
		// Restored right after init so that any handler init installs does not take this test's
		// uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		// Slots: 0 holds the updatable flag, 1 the version answer, and 2 the downloaded path or
		// the error text.
		final Object[] info = new Object[3];
		MCubeInterface.getInstance().setOnVersionListener(new OnVersionListener() {
			@Override
			public void onVersonInfo(boolean isUpdatable, AppResp resp, int status) {
				info[0] = isUpdatable;
				info[1] = resp;
			}

			@Override
			public void onProgress(int progress, int totalSize, String progressDesc) {
			}

			@Override
			public void onDownloadFinished(String filePath, String text, int state) {
				info[2] = state == OnVersionListener.VersionOk ? filePath : text;
			}
		});
		MCubeInterface.getInstance().checkUpdate();
		// The check replies on the main looper, which await runs until the flag arrives.
		TestBackend.await(() -> info[0] != null);
		assertTrue((Boolean) info[0]);
		assertEquals("1.1", ((AppResp) info[1]).getResult().getAPP_ID());
		// a download that is not this app signed with its certificate (here a placeholder) is removed
		MCubeInterface.getInstance().download();
		TestBackend.await(() -> info[2] != null);
		assertEquals("下载错误：安装包签名不符", info[2]);
		// The download lands as the package name plus .apk under the app's external Downloads
		// directory.
		File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app.getPackageName() + ".apk");
		assertFalse(apk.exists());
		signedAsThisApp(apk);
		// Cleared so that the second await waits for the new download's result.
		info[2] = null;
		MCubeInterface.getInstance().download();
		TestBackend.await(() -> info[2] != null);
		assertEquals(apk.getAbsolutePath(), info[2]);
		// The saved file must have the same length as the release file the server holds.
		assertEquals(server.state().file("yun-1.1.apk").length(), apk.length());
		MCubeInterface.getInstance().install();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
	}

	@Test
	public void crashIsWrittenToFileAndUploadedOnce() throws Exception {
		CrashHandler.getInstance().init(app, "evsaria/bug", base);
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		// collectBugInfo is called directly instead of throwing, so the test thread keeps running;
		// the cause chain should reach both the file and the upload.
		CrashHandler.getInstance().collectBugInfo(app, new IllegalStateException("outer", new NullPointerException("inner")));
		runBugService();
		File dir = new File(Environment.getExternalStorageDirectory(), "evsaria/bug");
		// Waits until exactly one crash file is in the configured directory.
		TestBackend.await(() -> dir.list() != null && dir.list().length == 1);
		assertEquals(1, table("appBugs").size());
		JsonObject bug = table("appBugs").get(0).getAsJsonObject();
		assertEquals(app.getPackageName(), bug.get("appPackage").getAsString());
		assertTrue(bug.get("bugBody").getAsString().contains("NullPointerException: inner"));
		// The outer message is checked in the file, and the inner one in the uploaded body.
		assertTrue(new String(java.nio.file.Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8").contains("outer"));
	}

	@Test
	public void failedUploadIsKeptAndResentOnInit() throws Exception {
		AppBug bug = new AppBug();
		bug.setBugBody("kept");
		// The /offline address makes the upload fail, so the bug has to stay in the service's
		// database and must not reach the server.
		CrashHandler.getInstance().startBugService(app, Arrays.asList(bug), "evsaria/bug", false, base + "/offline");
		runBugService();
		GeneralDao<AppBug> dao = new GeneralDao<AppBug>(app, BugIntentService.DB_NAME, AppBug.class);
		TestBackend.await(() -> dao.queryAllObject(AppBug.class).size() == 1);
		assertEquals(0, table("appBugs").size());

		// A later init must find the kept bug, start the service again and upload the bug, which
		// empties the database.
		MCubeInterface.init(app, base);
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		runBugService();
		TestBackend.await(() -> table("appBugs").size() == 1);
		assertEquals("kept", table("appBugs").get(0).getAsJsonObject().get("bugBody").getAsString());
		assertTrue(dao.queryAllObject(AppBug.class).isEmpty());
	}

	@Test
	public void unreadableOldestBugIsDroppedSoTheNextComesOut() {
		GeneralDao<AppBug> dao = new GeneralDao<AppBug>(app, BugIntentService.DB_NAME, AppBug.class);
		AppBug bug = new AppBug();
		bug.setBugBody("first");
		dao.save(bug);
		// The same object is saved twice with different bodies, which gives two rows.
		bug.setBugBody("second");
		dao.save(bug);
		SQLiteDatabase db = app.openOrCreateDatabase(BugIntentService.DB_NAME, 0, null);
		// Replaces the stored object of the oldest row (the smallest ID) with three bytes that
		// cannot be read back as an AppBug.
		db.execSQL("UPDATE APPBUG SET APP_OBJ = ? WHERE ID = (SELECT MIN(ID) FROM APPBUG)", new Object[] {new byte[] {1, 2, 3}});
		db.close();
		// The unreadable row yields null but is still deleted, so the next call returns the second
		// bug instead of failing on the first again.
		assertNull(dao.getAndDeleteFirstT(AppBug.class));
		assertEquals("second", dao.getAndDeleteFirstT(AppBug.class).getBugBody());
	}

	@Test
	public void updateDialogOpensAnExternalLinkAndABadAnswerIsNoUpdate() throws Exception {
		String link = base + "/files/yun-1.2.apk";
		// The /link route answers with an update that has an external APP_URL; the /page route
		// answers with an HTML page instead of JSON.
		server.route("yun", "POST", "/link/AppCenter/app/checkUpdate/0", x -> x.json(Exchange.obj("updatable", true,
				"result", Exchange.obj("APP_ID", "1.2", "APP_URL", link))));
		server.route("yun", "POST", "/page/AppCenter/app/checkUpdate/0", x -> x.text(200, "text/html", "<html>维护中</html>"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AppVersion(activity, base + "/link").update();
		TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that work queued by the click has run before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog opens the link with a VIEW intent instead of downloading it in the app.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());

		new AppVersion(activity, base + "/page").update();
		// An answer that is not the expected JSON is shown as no update.
		TestBackend.await(() -> "暂无更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	private ActivityController<AdviceActivity> advice(String serverUrl, boolean hasText) {
		// Opens AdviceActivity with the given server and text-field option; the other three flags
		// are all true.
		return Robolectric.buildActivity(AdviceActivity.class,
				IntentHelper.getAppAdviceIntent(app, serverUrl, true, true, hasText, true)).setup();
	}

	@Test
	public void adviceIsSentAndScreenCloses() throws Exception {
		AdviceActivity activity = advice(base, true).get();
		((EditText) activity.findViewById(R.id.et_advicebody)).setText("  请增加夜间模式 ");
		((EditText) activity.findViewById(R.id.et_username)).setText("张三");
		EditText contact = activity.findViewById(R.id.et_usercontact);
		contact.setText("13800000000");
		// The send action of the contact field's keyboard submits the form, as the send button
		// does.
		contact.onEditorAction(EditorInfo.IME_ACTION_SEND);
		TestBackend.await(activity::isFinishing);
		assertEquals(activity.getString(R.string.sendSuccess), ShadowToast.getTextOfLatestToast());
		JsonObject sent = table("appAdvices").get(0).getAsJsonObject();
		// Surrounding spaces are trimmed before sending.
		assertEquals("请增加夜间模式", sent.get("adviceBody").getAsString());
		assertEquals("张三", sent.get("userName").getAsString());
		assertEquals("13800000000", sent.get("userContact").getAsString());
		// The app's version name is sent with the advice.
		assertEquals("1.0", sent.get("appVersion").getAsString());
	}

	@Test
	public void adviceWithoutTextOptionHidesTheBodyAndSendsTheRest() throws Exception {
		AdviceActivity activity = advice(base, false).get();
		assertEquals(View.GONE, activity.findViewById(R.id.et_advicebody).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_username).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_usercontact).getVisibility());
		((EditText) activity.findViewById(R.id.et_username)).setText("张三");
		// Sends without any body text.
		activity.findViewById(R.id.btn_send).performClick();
		TestBackend.await(activity::isFinishing);
		assertEquals("张三", table("appAdvices").get(0).getAsJsonObject().get("userName").getAsString());
	}

	@Test
	public void emptyAdviceIsRefusedAndFailureShown() throws Exception {
		AdviceActivity activity = advice(base + "/offline", true).get();
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals(activity.getString(R.string.nullAdvice), ShadowToast.getTextOfLatestToast());
		// Exactly one toast has been shown so far: the refusal.
		assertEquals(0, ShadowToast.shownToastCount() - 1);

		((EditText) activity.findViewById(R.id.et_advicebody)).setText("好用");
		activity.findViewById(R.id.btn_send).performClick();
		TestBackend.await(() -> ShadowToast.shownToastCount() == 2);
		// The failure toast carries the 404 status from the /offline route.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.sendFail) + ",原因:HttpStatus(404)"));
		// A failed send leaves the screen open with the typed text still in place.
		assertFalse(activity.isFinishing());
		assertEquals("好用", ((EditText) activity.findViewById(R.id.et_advicebody)).getText().toString());

		activity.findViewById(R.id.tvBack).performClick();
		// The back view finishes the screen with the ACTION_BACK result code.
		assertEquals(AdviceActivity.ACTION_BACK, shadowOf(activity).getResultCode());
	}

	@Test
	public void statisticsAreStoredAndUpdated() throws Exception {
		StatisticsManager stats = new StatisticsManager(base);
		final List<Boolean> results = new ArrayList<Boolean>();
		// Each reply appends its success flag, so results.size() counts finished calls and each
		// await waits for one more.
		StatisticsManager.OnStatisticsListener listener = (success, response) -> results.add(success);
		InstallInfo install = new InstallInfo();
		install.setPkgName("cn.com.evsaria.yun");
		install.setVersionCode("1.0");
		install.setSystemVersion("android 35");
		install.setPhoneModel("robolectric");
		install.setPhonePixels("480x800");
		install.setDeviceId("dev-1");
		install.setCityName("杭州");
		install.setCreateTime(1000L);
		stats.addInstallInfo(install, listener);
		TestBackend.await(() -> results.size() == 1);
		install.setUserCode("13800000000");
		stats.updateInstallInfo(install, listener);
		TestBackend.await(() -> results.size() == 2);
		UserRecord use = new UserRecord();
		use.setPkgName("cn.com.evsaria.yun");
		use.setVersionCode("1.0");
		use.setDeviceId("dev-1");
		use.setUserCode("13800000000");
		use.setStartTime(2000L);
		stats.addUserRecord(use, listener);
		TestBackend.await(() -> results.size() == 3);
		use.setEndTime(3000L);
		stats.updateUserRecord(use, listener);
		TestBackend.await(() -> results.size() == 4);
		ModuleRecord module = new ModuleRecord();
		module.setPkgName("cn.com.evsaria.yun");
		module.setVersionCode("1.0");
		module.setDeviceId("dev-1");
		module.setUserCode("13800000000");
		module.setStartTime(2500L);
		module.setFuncName("news");
		stats.addModualRecord(module, listener);
		TestBackend.await(() -> results.size() == 5);

		// All five calls must succeed before the stored tables are checked.
		assertEquals(Arrays.asList(true, true, true, true, true), results);
		// The first install record carries the userCode given by the update.
		assertEquals("13800000000", table("installRecords").get(0).getAsJsonObject().get("userCode").getAsString());
		assertEquals("3000", table("useRecords").get(0).getAsJsonObject().get("endTime").getAsString());
		assertEquals("news", table("moduleRecords").get(0).getAsJsonObject().get("funcName").getAsString());

		// An update whose start time differs from the stored record's is answered with false.
		use.setStartTime(9999L);
		stats.updateUserRecord(use, listener);
		TestBackend.await(() -> results.size() == 6);
		assertFalse(results.get(5));
	}

	@Test
	public void userPermissionsOfThisApp() throws Exception {
		GetUserPer per = new GetUserPer(base + "/AppCenter/user/permission", app);
		final String[] reply = new String[2];
		GetUserPer.ListenerUserPer listener = (ok, msg) -> {
			// The flag is kept as text so that null can mark that no reply has come yet.
			reply[0] = String.valueOf(ok);
			reply[1] = msg;
		};
		per.setListenerUserPer(listener);
		per.getUserPer();
		TestBackend.await(() -> reply[0] != null);
		assertEquals("true", reply[0]);
		// The message is the raw answer, checked for a permissions list that starts with advice.
		assertTrue(reply[1], reply[1].contains("\"permissions\":[\"advice\""));

		// a plain-text error answer reaches the listener too
		reply[0] = null;
		per = new GetUserPer(base + "/offline/AppCenter/user/permission", app);
		per.setListenerUserPer(listener);
		per.getUserPer();
		TestBackend.await(() -> reply[0] != null);
		assertEquals("false", reply[0]);
		assertTrue(reply[1], reply[1].contains("404"));
	}
}
