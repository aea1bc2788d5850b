/*
 * Drives the common library's demo MainActivity under Robolectric, clicking its buttons in order
 * against a replacement server that TestBackend starts for each test. setUp starts the server and
 * saves the process-wide uncaught-exception handler. tearDown puts that handler back and stops the
 * server, because the activity installs CrashHandler in its place. The click helper finds a button
 * by its label and clicks it. The single test then walks the crash button, the class and student
 * jobs, the update download and install, and the feedback screen, in that order.
 */
package cn.com.evsaria.common.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evsaria.common.AppCenterTest;
import cn.com.evsaria.common.R;
import cn.com.evsaria.common.appInfo.CrashHandler;
import cn.com.evsaria.common.appInfo.activity.AdviceActivity;
import cn.com.evsaria.yun.net.TestBackend;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The common library's demo screen: its buttons against the replacement server and the MDDB store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

	private Application app;
	private ReplacementServer server;
	/**
	 * Saved in setUp so that tearDown can undo the activity's replacement of the global handler,
	 * even when the test fails.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Assigned only inside the test; click reads it, so click must not be called before the
	 * activity is built.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestBackend.start(app);
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		server.stop();
	}

	/**
	 * Compares the exact label of each direct child of R.id.linearlayout and clicks the first
	 * match. Every child is cast to TextView, so a child of another type would throw
	 * ClassCastException. If no child matches, the test fails with the missing label.
	 */
	private void click(String text) {
		LinearLayout buttons = activity.findViewById(R.id.linearlayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View b = buttons.getChildAt(i);
			if (((TextView) b).getText().toString().equals(text)) {
				b.performClick();
				return;
			}
		}
		fail("no button " + text);
	}

	@Test
	public void demoButtonsRunEachJob() throws Exception {
		// the serverUrl extra points the screen at the replacement server
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("serverUrl", server.base("yun")));
		activity = controller.setup().get();
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// Puts the saved handler back as soon as CrashHandler's install is confirmed, so the rest
		// of the test runs with the runner's own handler.
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		try {
			// The crash button must throw NullPointerException synchronously out of performClick.
			// If it does not, fail throws an AssertionError, which the catch below does not
			// swallow.
			click("BUG收集");
			fail("the crash button throws");
		} catch (NullPointerException expected) {
		}

		click("添加班级");
		assertEquals("保存班级【测试班级】", ShadowToast.getTextOfLatestToast());
		// A second save under the same class name must report that the class exists rather than
		// save it again.
		click("添加班级");
		assertEquals("班级【测试班级】已存在", ShadowToast.getTextOfLatestToast());
		click("添加学生");
		click("查找班级");
		// The lookup reads back what the previous two clicks stored, so these three clicks must
		// stay in this order.
		assertEquals("李四231", ShadowToast.getTextOfLatestToast());

		click("检查更新");
		// The update check finishes off the main thread, so await polls the latest toast until it
		// matches.
		TestBackend.await(() -> "是否可更新：true".equals(ShadowToast.getTextOfLatestToast()));
		// The file is the package name plus .apk in the app's external Downloads directory, and it
		// is passed to AppCenterTest before the download starts.
		AppCenterTest.signedAsThisApp(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app.getPackageName() + ".apk"));
		click("下载应用");
		TestBackend.await(() -> "下载已完成".equals(ShadowToast.getTextOfLatestToast()));
		click("安装应用");
		// Installing is seen as an ACTION_VIEW start recorded on the application's shadow.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

		click("意见反馈");
		Intent advice = shadowOf(app).getNextStartedActivity();
		assertEquals(AdviceActivity.class.getName(), advice.getComponent().getClassName());
		// The feedback screen must get the same serverUrl extra that this screen was started with.
		assertEquals(server.base("yun"), advice.getStringExtra("serverUrl"));
		controller.destroy();
	}
}
