/*
 * Runs the account flows through real activities and fragments under Robolectric. Screens starts
 * the replacement server, opens screens, types, clicks, and reads toasts and started intents.
 * TestBackend.await runs the main looper until a server reply has changed the UI. Each test gets a
 * fresh server, and Screens.closeAll runs before the server is stopped. The assertions pair what
 * the user sees (toasts, field texts, visibility, result codes, the next intent) with what changed
 * in server.state() and in the login stored by SharedKit.
 */
package cn.com.evsaria.yun.personal;

import static cn.com.evsaria.yun.personal.Screens.click;
import static cn.com.evsaria.yun.personal.Screens.next;
import static cn.com.evsaria.yun.personal.Screens.text;
import static cn.com.evsaria.yun.personal.Screens.toast;
import static cn.com.evsaria.yun.personal.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.jssdk.LoginActivity;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.sqlitedo.StringDao;
import cn.com.evsaria.yun.util.SharedKit;
import stubserver.ReplacementServer;

/** The account jobs through the screens as the app opens them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private Application app;
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Screens.start();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
		server.stop();
	}

	/**
	 * The screen sends the SMS request asynchronously, so this waits until the server has recorded
	 * a code for this phone and type, then returns it.
	 */
	private String sms(String phone, String type) throws Exception {
		TestBackend.await(() -> server.state().sms(phone, type) != null);
		return server.state().sms(phone, type);
	}

	@Test
	public void loginPanelRefusesAWrongPasswordThenLogsIn() throws Exception {
		LoginActivity host = Screens.open(LoginActivity.class, null);
		// The login form lives in a fragment tagged login inside LoginActivity, so its views are
		// looked up in that fragment's view.
		View v = host.getSupportFragmentManager().findFragmentByTag("login").getView();
		type(v, R.id.edt_loginuser, "13800000001");
		click(v, R.id.btn_login);
		// With a phone but no password, the refusal toast is already there right after the click,
		// with no wait.
		assertEquals("密码不可为空", toast());
		type(v, R.id.edt_loginpassword, "000000");
		click(v, R.id.btn_login);
		// A wrong password is refused by the server, and the screen then clears the password
		// field.
		TestBackend.await(() -> "用户名或密码错误".equals(toast()));
		assertEquals("the password is cleared", "", text(host, R.id.edt_loginpassword));
		// A WiFi log entry is queued in the local database before the successful login, so the
		// test can check that login uploads the queue and empties it.
		StringDao wifiLog = new StringDao(app, "EVSARIA_YUN");
		wifiLog.insertLog("2026-12-16 09:00:00  已连接\n");
		type(v, R.id.edt_loginpassword, "123456");
		click(v, R.id.btn_login);
		TestBackend.await(host::isFinishing);
		TestBackend.await(() -> wifiLog.getAllLog().isEmpty());
		assertEquals("the pending WiFi log is uploaded after login", 1, server.state().list("wifiLogs").size());
		assertEquals("登录成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		assertEquals("123456", SharedKit.getPassword(app));
		assertEquals("13800000001", SharedKit.getUserPhone(app));
		assertTrue(SharedKit.isLZVerifyFlag(app));
		// Binding to push happens after login, asynchronously, so the test waits for the server to
		// record it.
		TestBackend.await(() -> !server.state().pushBinds.isEmpty());
		assertEquals("the push stand-in binds the account", "13800000001",
				server.state().pushBinds.values().iterator().next().get("account"));
	}

	@Test
	public void aStoredLoginLogsInAgainAtStart() throws Exception {
		// A saved account, password and login flag make MainActivity log in again on start; the
		// new session id in SharedKit must then exist on the server.
		SharedKit.setAccount(app, "13800000002");
		SharedKit.setPassword(app, "654321");
		SharedKit.setLogin(app, true);
		Screens.open(cn.com.evsaria.yun.MainActivity.class, null);
		TestBackend.await(() -> SharedKit.isLogin(app));
		assertTrue(server.state().user(SharedKit.getUUID(app)) != null);
	}

	@Test
	public void loginPanelHidesTheServerSettings() throws Exception {
		LoginActivity host = Screens.open(LoginActivity.class, null);
		View v = host.getSupportFragmentManager().findFragmentByTag("login").getView();
		// Typing this user name turns the login button into the server settings entry.
		type(v, R.id.edt_loginuser, "evsaria");
		assertEquals("登录设置", text(host, R.id.btn_login));
		click(v, R.id.btn_login);
		// next(host) gives the intent the screen started most recently, checked here by class
		// name.
		assertEquals(IPSettingActivity.class.getName(), next(host).getComponent().getClassName());
		click(v, R.id.btn_register);
		assertEquals(RegisterActivity.class.getName(), next(host).getComponent().getClassName());
		click(v, R.id.tv_find_pwd);
		assertEquals(FindPwdActivity.class.getName(), next(host).getComponent().getClassName());
	}

	@Test
	public void personCentreShowsTheUserAndOpensTheTiles() throws Exception {
		Screens.login("13800000002", "654321");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's connectivity shadow reports a connected LTE mobile network, which the
		// panel shows as 4G.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		FragmentActivity host = Screens.open(cn.com.evsaria.yun.MainActivity.class, null);
		// The status button toggles the person-centre fragment tagged status; a second click
		// removes it again.
		host.findViewById(R.id.btn_status).performClick();
		Screens.idle();
		assertTrue(host.getSupportFragmentManager().findFragmentByTag("status") instanceof PersonCenterFragment);
		View v = host.getSupportFragmentManager().findFragmentByTag("status").getView();
		assertEquals("4G网络", text(host, R.id.tv_netstatus));
		assertEquals("not verified: the auth entry shows", View.VISIBLE, v.findViewById(R.id.layout_auth).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.tv_username).getVisibility());
		// tiles and screens are parallel arrays: clicking tiles[i] must start screens[i].
		int[] tiles = { R.id.frame_bill, R.id.frame_message, R.id.frame_collection, R.id.frame_letter, R.id.frame_myappo, R.id.frame_setting };
		Class<?>[] screens = { LZMyBillActivity.class, LZMessageActivity.class, MyCollectActivity.class, LZMyLetterActivity.class,
				LZAppoListNewActivity.class, SettingActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(v, tiles[i]);
			assertEquals(screens[i].getName(), next(host).getComponent().getClassName());
		}
		click(v, R.id.layout_account);
		assertEquals(AccountDetailActivity.class.getName(), next(host).getComponent().getClassName());
		click(v, R.id.btn_status);
		assertTrue("the panel closes", host.getSupportFragmentManager().findFragmentByTag("status") == null);
	}

	@Test
	public void accountDetailMasksThePhoneAndLogsOut() throws Exception {
		Screens.login("13800000001", "123456");
		Activity a = Screens.open(AccountDetailActivity.class, null);
		// The phone shows as its first three digits, six asterisks and its last three digits.
		assertEquals("138******001", text(a, R.id.tv_account_phone));
		assertEquals("已认证", text(a, R.id.tv_authenticate));
		click(a.getWindow().getDecorView(), R.id.btn_logout);
		TestBackend.await(a::isFinishing);
		assertEquals("您已成功退出当前帐号", toast());
		// Logout finishes with result 21 and clears the login flag and the session id.
		assertEquals(21, shadowOf(a).getResultCode());
		assertFalse(SharedKit.isLogin(app));
		assertEquals("", SharedKit.getUUID(app));
		assertEquals("the account stays for the login box", "13800000001", SharedKit.getAccount(app));
	}

	@Test
	public void logoutOfAnEndedSessionIsRefusedAndTheScreenStays() throws Exception {
		Screens.login("13800000001", "123456");
		// Ends the session only on the server, so the app still believes it is logged in and the
		// logout request is refused.
		server.state().logout(SharedKit.getUUID(app)); // the session ended on the server
		Activity a = Screens.open(AccountDetailActivity.class, null);
		click(a.getWindow().getDecorView(), R.id.btn_logout);
		// On refusal the screen shows the generic failure toast, stays open and keeps the local
		// login.
		TestBackend.await(() -> "操作失败，请稍后重试".equals(toast()));
		assertFalse(a.isFinishing());
		assertTrue(SharedKit.isLogin(app));
	}

	@Test
	public void modifyPasswordChecksTheOldOneOnTheServer() throws Exception {
		Screens.login("13800000002", "654321");
		Activity a = Screens.open(ModifyPwdActivity.class, null);
		View v = a.getWindow().getDecorView();
		type(v, R.id.edt_old_pwd, "000000");
		type(v, R.id.edt_new_pwd, "newpwd1");
		type(v, R.id.edt_confirm_pwd, "newpwd2");
		click(v, R.id.btn_modify);
		// The mismatched confirmation is caught on the screen: the server password is unchanged
		// right after the click, with no wait.
		assertEquals("refused before sending", "654321", server.state().accounts.get("13800000002").password);
		type(v, R.id.edt_confirm_pwd, "newpwd1");
		click(v, R.id.btn_modify);
		TestBackend.await(() -> "原密码错误".equals(toast()));
		// A server-side refusal of the old password sets result 18 and the screen stays open;
		// success finishes with 17 and logs the user out.
		assertEquals(18, shadowOf(a).getResultCode());
		type(v, R.id.edt_old_pwd, "654321");
		click(v, R.id.btn_modify);
		TestBackend.await(a::isFinishing);
		assertEquals(17, shadowOf(a).getResultCode());
		assertEquals("newpwd1", server.state().accounts.get("13800000002").password);
		assertFalse(SharedKit.isLogin(app));
	}

	@Test
	public void registerWithTheSmsCodeThenOfferRealNameStep() throws Exception {
		Activity a = Screens.open(RegisterActivity.class, null);
		View v = a.getWindow().getDecorView();
		type(v, R.id.edt_reg_phone, "13800000001");
		click(v, R.id.btn_reg_next);
		TestBackend.await(() -> "该手机号已注册".equals(toast()));
		type(v, R.id.edt_reg_phone, "13912345678");
		click(v, R.id.btn_reg_next);
		String code = sms("13912345678", "SMS_LZUA_001");
		// Step two shows the number masked to its first three and last four digits, after the tips
		// text.
		TestBackend.await(() -> v.findViewById(R.id.lny_reg_step2).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.reg_tips_phone) + "139****5678", text(a, R.id.tv_register_tips));
		type(v, R.id.edt_reg_code, code.equals("000000") ? "111111" : "000000");
		click(v, R.id.btn_reg_next);
		TestBackend.await(() -> "验证码错误".equals(toast()));
		type(v, R.id.edt_reg_code, code);
		click(v, R.id.btn_reg_next);
		TestBackend.await(() -> v.findViewById(R.id.lny_reg_step3).getVisibility() == View.VISIBLE);
		type(v, R.id.edt_reg_password, "abc123");
		// Points the index address at a path the test expects to fail, so the register request
		// fails; the button must then be enabled again.
		HttpClientContext.getInstance().setIndexURL(server.base("index") + "/offline");
		click(v, R.id.btn_reg_next);
		TestBackend.await(() -> "网络异常，请检查您的网络设置".equals(toast()));
		assertTrue("a failed register can be sent again", v.findViewById(R.id.btn_reg_next).isEnabled());
		// Restoring the address lets the same button send the register request again.
		HttpClientContext.getInstance().setIndexURL(server.base("index"));
		click(v, R.id.btn_reg_next);
		TestBackend.await(() -> v.findViewById(R.id.layout_step4).getVisibility() == View.VISIBLE);
		assertEquals("注册成功", toast());
		assertEquals("abc123", server.state().accounts.get("13912345678").password);
		assertFalse("registering does not log in", SharedKit.isLogin(app));
	}

	@Test
	public void findPasswordAsksTheIdOfAVerifiedAccount() throws Exception {
		Activity a = Screens.open(FindPwdActivity.class, null);
		View v = a.getWindow().getDecorView();
		type(v, R.id.edt_phone, "13800000001");
		click(v, R.id.btn_confirm);
		String code = sms("13800000001", "SMS_LZUA_002");
		// For a verified account, the find-password screen also shows the ID number field.
		TestBackend.await(() -> v.findViewById(R.id.layout_code).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.reg_tips_phone) + "138****0001", text(a, R.id.find_tip));
		assertEquals(View.VISIBLE, v.findViewById(R.id.edt_id).getVisibility());
		type(v, R.id.edt_code, code);
		type(v, R.id.edt_pwd, "reset99");
		type(v, R.id.edt_id, "450202198001011232");
		click(v, R.id.btn_confirm);
		TestBackend.await(a::isFinishing);
		assertEquals("reset99", server.state().accounts.get("13800000001").password);
	}

	@Test
	public void realNameAuthChecksFormatsThenAsksForANewLogin() throws Exception {
		Screens.login("13800000002", "654321");
		FragmentActivity a = Screens.open(AuthActivity.class, null);
		View v = a.getSupportFragmentManager().findFragmentByTag("auth").getView();
		type(v, R.id.edt_phone, "13800000002");
		// The resend link asks for the certification-type SMS; its toast is awaited before the
		// code is read.
		click(v, R.id.tv_resend);
		TestBackend.await(() -> "已发送验证码到手机上".equals(toast()));
		String code = sms("13800000002", "SMS_LZUA_011");
		type(v, R.id.edt_code, code);
		type(v, R.id.edt_real_name, "李四");
		type(v, R.id.edt_id, "110105194912310021");
		type(v, R.id.edt_card, "330100123456");
		// The wrong ID check character is refused on the screen with a toast, which is there right
		// after the click.
		click(v, R.id.btn_submit);
		assertEquals("输入的身份证号码不合法", toast());
		type(v, R.id.edt_id, "11010519491231002X");
		click(v, R.id.btn_submit);
		TestBackend.await(a::isFinishing);
		assertEquals("实名认证成功，请重新登录", toast());
		// Success finishes with result 36 and logs the user out, so the next login picks up the
		// verification.
		assertEquals(36, shadowOf(a).getResultCode());
		assertFalse(SharedKit.isLogin(app));
		assertEquals(1, server.state().accounts.get("13800000002").verifyFlag);
	}

	@Test
	public void realNameAuthKeepsOneFormWhenRecreatedAndALateReplyFindsItGone() throws Exception {
		Screens.login("13800000002", "654321");
		ActivityController<AuthActivity> c = Robolectric.buildActivity(AuthActivity.class).setup();
		// After recreate, the fragment manager must still hold exactly one fragment, meaning the
		// restored screen did not add a second form.
		c.recreate();
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
		View v = c.get().getSupportFragmentManager().findFragmentByTag("auth").getView();
		type(v, R.id.edt_phone, "13800000002");
		click(v, R.id.tv_resend);
		type(v, R.id.edt_code, sms("13800000002", "SMS_LZUA_011"));
		type(v, R.id.edt_real_name, "李四");
		type(v, R.id.edt_id, "11010519491231002X");
		type(v, R.id.edt_card, "330100123456");
		click(v, R.id.btn_submit);
		// The screen is destroyed right after submitting, while the certification request is still
		// in flight.
		c.pause().stop().destroy();
		Screens.idle();
		// the certification's reply arrives after the screen is gone
		long end = System.currentTimeMillis() + 10000;
		// Waits until the late reply posts work to the main looper, then idles it so the callback
		// runs with the screen already gone; the server must still have recorded the verification.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(5);
		Screens.idle();
		assertEquals(1, server.state().accounts.get("13800000002").verifyFlag);
	}

	@Test
	public void settingsShowTheVersionAndTurnPushOff() throws Exception {
		Activity a = Screens.open(SettingActivity.class, null);
		// The version text comes from the manifest version 1.0. The update check then finds the
		// newer online release and shows the new-version text and the attention mark.
		assertEquals("Ver1.0", text(a, R.id.tv_version));
		TestBackend.await(() -> "检测到有新版本".equals(text(a, R.id.tv_update)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_attention).getVisibility());
		View v = a.getWindow().getDecorView();
		click(v, R.id.rl_introduce);
		Intent web = next(a);
		// The introduce row opens a web screen with a local asset URL.
		assertEquals("file:///android_asset/introduce.html", web.getStringExtra("url"));
		boolean push = SharedKit.isPush(app);
		// Clicking the push check box flips the stored push setting.
		click(v, R.id.check_push);
		assertEquals(!push, SharedKit.isPush(app));
	}

	@Test
	public void serverSettingsAreSavedAndTheAppRelaunched() throws Exception {
		// The settings screen shows the stored push address in its push field.
		SharedKit.setPushUrl(app, server.base("push"));
		Activity a = Screens.open(IPSettingActivity.class, null);
		assertEquals("the push field shows the push address", server.base("push"), text(a, R.id.et_push));
		View v = a.getWindow().getDecorView();
		// A yun address with a trailing slash is stored exactly as typed, and saving relaunches
		// MainActivity with the task cleared.
		type(v, R.id.et_yun, server.base("yun") + "/");
		click(v, R.id.btn_confirm);
		assertEquals(server.base("yun") + "/", SharedKit.getYunUrl(app));
		Intent relaunch = next(a);
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(cn.com.evsaria.yun.MainActivity.class.getName(), relaunch.getComponent().getClassName());
	}
}
