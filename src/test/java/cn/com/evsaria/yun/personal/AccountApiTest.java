/*
 * Exercises HttpClientContext's account requests against a fresh replacement server that
 * TestBackend starts before each test and the test stops after it. The requests cover SMS codes,
 * registration, login, password change and reset, real-name certification and logout. Each request
 * goes through Replies.call, which yields a response of the class passed in. Facts the client
 * cannot see, such as the SMS code the server issued or an account's stored state, are read
 * straight from server.state(). Because every test gets a new server, passwords and flags changed
 * in one test do not carry into another.
 */
package cn.com.evsaria.yun.personal;

import static cn.com.evsaria.yun.personal.Replies.call;
import static cn.com.evsaria.yun.personal.Replies.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.evsaria.yun.entity.AuthenticodeResp;
import cn.com.evsaria.yun.entity.IsAuthResp;
import cn.com.evsaria.yun.entity.LoginResp;
import cn.com.evsaria.yun.entity.LogoutResp;
import cn.com.evsaria.yun.entity.ModifyPwdResp;
import cn.com.evsaria.yun.entity.RegisterResp;
import cn.com.evsaria.yun.entity.RespBase;
import cn.com.evsaria.yun.entity.SubmitAuthenticodeResp;
import cn.com.evsaria.yun.net.TestBackend;
import stubserver.ReplacementServer;

/** The account calls of HttpClientContext against the replacement server's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountApiTest {

	/**
	 * Not a registered number in the seed data, so it can walk the whole sign-up flow.
	 */
	private static final String NEW = "13912345678";
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private LoginResp login(String phone, String pwd) throws Exception {
		return call(LoginResp.class, h -> http().LZLogin(phone, pwd, 0, h));
	}

	@Test
	public void registerWithSmsCodeThenLogin() throws Exception {
		assertEquals("a malformed phone", 102, call(AuthenticodeResp.class, h -> http().getAuthenticode("1391234567", "SMS_LZUA_001", h)).getRespCode());
		assertEquals("already registered", 103, call(AuthenticodeResp.class, h -> http().getAuthenticode("13800000001", "SMS_LZUA_001", h)).getRespCode());
		assertEquals(100, call(AuthenticodeResp.class, h -> http().getAuthenticode(NEW, "SMS_LZUA_001", h)).getRespCode());
		// The 105 check depends on the successful send to the same number just before it.
		assertEquals("sent again within a minute", 105, call(AuthenticodeResp.class, h -> http().getAuthenticode(NEW, "SMS_LZUA_001", h)).getRespCode());
		String code = server.state().sms(NEW, "SMS_LZUA_001");
		// Picks a six-digit value that always differs from code: 111111 if code is 000000,
		// otherwise 000000.
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals(102, call(SubmitAuthenticodeResp.class, h -> http().submitAuthenticode(wrong, h)).getRespCode());
		assertEquals(100, call(SubmitAuthenticodeResp.class, h -> http().submitAuthenticode(code, h)).getRespCode());
		// Registration answers 104 for a wrong code and 106 for the five-character password abc12
		// even with the right code; the six-character abc123 succeeds.
		assertEquals(104, call(RegisterResp.class, h -> http().registerAccount(NEW, "abc123", wrong, h)).getRespCode());
		assertEquals(106, call(RegisterResp.class, h -> http().registerAccount(NEW, "abc12", code, h)).getRespCode());
		assertEquals(100, call(RegisterResp.class, h -> http().registerAccount(NEW, "abc123", code, h)).getRespCode());
		RegisterResp again = call(RegisterResp.class, h -> http().registerAccount(NEW, "345678", "", h));
		assertTrue("the WiFi screens look for 已…存在", again.getRespCode() != 100 && again.getRespMsg().contains("已") && again.getRespMsg().contains("存在"));
		LoginResp r = login(NEW, "abc123");
		assertEquals(100, r.getRespCode());
		assertEquals(NEW, r.getRespData().getPhoneNumber());
		// A freshly registered account is not yet real-name verified.
		assertEquals(0, r.getRespData().getVerifyFlag());
		assertEquals(102, login(NEW, "abc1234").getRespCode());
		// An empty code is accepted for an unregistered number, so the 104 above came from the
		// code being wrong, not from a code being present.
		assertEquals("the WiFi flow registers without a code", 100, call(RegisterResp.class, h -> http().registerAccount("13712345678", "345678", "", h)).getRespCode());
	}

	@Test
	public void modifyPasswordNeedsTheOldOneAndALiveSession() throws Exception {
		String uuid = login("13800000002", "654321").getRespData().getUuid();
		// 105 for a wrong old password; the same code comes back later for an ended session.
		assertEquals(105, call(ModifyPwdResp.class, h -> http().getModifyPwdinfo(uuid, "000000", "newpwd1", h)).getRespCode());
		assertEquals(100, call(ModifyPwdResp.class, h -> http().getModifyPwdinfo(uuid, "654321", "newpwd1", h)).getRespCode());
		assertEquals(100, login("13800000002", "newpwd1").getRespCode());
		// Logout ends the session, so the later change, which uses the now-current password, is
		// refused with 105.
		assertEquals(100, call(LogoutResp.class, h -> http().LZLogout(uuid, h)).getRespCode());
		ModifyPwdResp ended = call(ModifyPwdResp.class, h -> http().getModifyPwdinfo(uuid, "newpwd1", "654321", h));
		assertEquals("the session ended with the logout", 105, ended.getRespCode());
	}

	@Test
	public void findPasswordAsksTheIdOfAVerifiedAccount() throws Exception {
		// The flag is a string: "1" for the verified seeded account and "0" for the other. An
		// unknown phone gets a code other than 100.
		assertEquals("1", call(IsAuthResp.class, h -> http().isAuthenticated("13800000001", h)).getRespData().getNameCertFlag());
		assertEquals("0", call(IsAuthResp.class, h -> http().isAuthenticated("13800000002", h)).getRespData().getNameCertFlag());
		assertNotEquals(100, call(IsAuthResp.class, h -> http().isAuthenticated(NEW, h)).getRespCode());
		// For the reset SMS type an unknown phone is refused with 104, the reverse of the
		// registration type, which refuses known phones.
		assertEquals("unknown phone", 104, call(AuthenticodeResp.class, h -> http().getAuthenticode(NEW, "SMS_LZUA_002", h)).getRespCode());
		call(AuthenticodeResp.class, h -> http().getAuthenticode("13800000001", "SMS_LZUA_002", h));
		String code = server.state().sms("13800000001", "SMS_LZUA_002");
		// Resetting a verified account's password needs its ID number: 107 without it, 100 with
		// it, and the new password then logs in.
		assertEquals(107, call(RespBase.class, h -> http().resetPwd("13800000001", code, "reset99", "", h)).getRespCode());
		assertEquals(100, call(RespBase.class, h -> http().resetPwd("13800000001", code, "reset99", "450202198001011232", h)).getRespCode());
		assertEquals(100, login("13800000001", "reset99").getRespCode());
	}

	@Test
	public void realNameVerificationIsSeenAtTheNextLogin() throws Exception {
		call(AuthenticodeResp.class, h -> http().getAuthenticode("13800000002", "SMS_LZUA_011", h));
		String code = server.state().sms("13800000002", "SMS_LZUA_011");
		assertEquals("bad ID check character", 103, call(RespBase.class, h -> http().certificate("13800000002", code, "李四", "330100123456", "110105194912310021", h)).getRespCode());
		// The server checks the ID number's last character as well; the number ending in lowercase
		// x is accepted where the one ending in 1 was refused.
		assertEquals(100, call(RespBase.class, h -> http().certificate("13800000002", code, "李四", "330100123456", "11010519491231002x", h)).getRespCode());
		// Verification shows only in the data of a new login: flag 1 and the submitted name.
		LoginResp r = login("13800000002", "654321");
		assertEquals(1, r.getRespData().getVerifyFlag());
		assertEquals("李四", r.getRespData().getFullName());
	}
}
