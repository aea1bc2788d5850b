package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Exchange.obj;
import static stubserver.Exchange.resp;

/**
 * Part of the replacement server: the account endpoints on the index base (login, logout, SMS
 * codes, register, find and reset password, modify password, real-name verification), answering
 * from the shared State's accounts, sessions and codes. Codes are issued by State (read them with
 * State.sms or GET /sms?phone=); each sending is also noted in the table "sms_sent" ({phone,
 * type, code, time}) for the code check and the one-minute limit. Failures are HTTP 200 with a
 * respCode other than 100; 105 is the one the app shows for code sending and password changes.
 */
public final class AccountApi {

	static final String REGISTER = "SMS_LZUA_001", FIND_PWD = "SMS_LZUA_002", CERTIFY = "SMS_LZUA_011";
	static final long RESEND_MS = 60000;

	private AccountApi() {
	}

	public static void register(ReplacementServer s) {
		s.route("index", "POST", "/user/login", AccountApi::login);
		s.route("index", "POST", "/user/logout", x -> {
			if (x.state().logout(x.param("uuid")))
				x.json(resp(100, "", null));
			else
				x.json(resp(101, "登录已失效，请重新登录", null));
		});
		s.route("index", "POST", "/sms/send", AccountApi::sendCode);
		s.route("index", "POST", "/sms/check", AccountApi::checkCode);
		s.route("index", "POST", "/user/register", AccountApi::registerAccount);
		s.route("index", "GET", "/user/certified", AccountApi::certified);
		s.route("index", "POST", "/user/resetPwd", AccountApi::resetPwd);
		s.route("index", "POST", "/user/modifyPwd", AccountApi::modifyPwd);
		s.route("index", "POST", "/user/certificate", AccountApi::certificate);
	}

	static boolean phoneOk(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	static boolean pwdOk(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
	}

	/** An 18-character ID with its GB 11643 check character, or an old 15-digit one (as the app checks). */
	static boolean idOk(String id) {
		if (id == null || id.matches("\\d{15}"))
			return id != null;
		if (!id.matches("\\d{17}[\\dXx]"))
			return false;
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (id.charAt(i) - '0') * w[i];
		return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
	}

	static void login(Exchange x) throws Exception {
		State st = x.state();
		State.Account a = st.accounts.get(x.param("account", ""));
		if (a == null || !a.password.equals(x.param("password"))) {
			x.json(resp(102, "用户名或密码错误", null));
			return;
		}
		x.json(resp(100, "", obj("uuid", st.login(a.phone), "fullName", a.fullName, "verifyFlag", a.verifyFlag,
				"phoneNumber", a.phone)));
	}

	static void sendCode(Exchange x) throws Exception {
		State st = x.state();
		String phone = x.param("phone"), type = x.param("type", "");
		boolean known = st.accounts.containsKey(phone);
		JsonArray sent = st.list("sms_sent");
		long now = System.currentTimeMillis();
		JsonObject last = null;
		for (JsonElement e : sent) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("phone").getAsString().equals(phone) && o.get("type").getAsString().equals(type))
				last = o;
		}
		if (!phoneOk(phone)) {
			x.json(resp(102, "手机号码格式不正确", null));
		} else if (!type.equals(REGISTER) && !type.equals(FIND_PWD) && !type.equals(CERTIFY)) {
			x.json(resp(102, "短信类型不正确", null));
		} else if (type.equals(REGISTER) && known) {
			x.json(resp(103, "该手机号已注册", null));
		} else if (!type.equals(REGISTER) && !known) {
			x.json(resp(104, "该手机号未注册", null));
		} else if (last != null && now - last.get("time").getAsLong() < RESEND_MS) {
			x.json(resp(105, "验证码发送过于频繁，请稍后再试", null));
		} else {
			JsonObject o = new JsonObject();
			o.addProperty("phone", phone);
			o.addProperty("type", type);
			o.addProperty("code", st.issueSms(phone, type));
			o.addProperty("time", now);
			sent.add(o);
			x.json(resp(100, "验证码已发送", null));
		}
	}

	/** The code alone: it must be the live register code of a phone not registered yet. */
	static void checkCode(Exchange x) throws Exception {
		State st = x.state();
		String code = x.param("code", "");
		for (JsonElement e : st.list("sms_sent")) {
			JsonObject o = e.getAsJsonObject();
			String phone = o.get("phone").getAsString();
			if (o.get("type").getAsString().equals(REGISTER) && code.equals(st.sms(phone, REGISTER))
					&& !st.accounts.containsKey(phone)) {
				x.json(resp(100, "", null));
				return;
			}
		}
		x.json(resp(102, "验证码错误", null));
	}

	/** An empty code is accepted (the WiFi screens register with the phone alone). */
	static void registerAccount(Exchange x) throws Exception {
		State st = x.state();
		String phone = x.param("phone"), pwd = x.param("password"), code = x.param("code", "");
		if (!phoneOk(phone)) {
			x.json(resp(102, "手机号码格式不正确", null));
		} else if (st.accounts.containsKey(phone)) {
			x.json(resp(103, "该手机号已存在", null));
		} else if (!code.isEmpty() && !code.equals(st.sms(phone, REGISTER))) {
			x.json(resp(104, "验证码错误", null));
		} else if (!pwdOk(pwd)) {
			x.json(resp(106, "密码长度应为6-16位", null));
		} else {
			State.Account a = new State.Account();
			a.phone = phone;
			a.password = pwd;
			a.fullName = "";
			a.idNumber = "";
			st.accounts.put(phone, a);
			x.json(resp(100, "注册成功", null));
		}
	}

	static void certified(Exchange x) throws Exception {
		State.Account a = x.state().accounts.get(x.param("phone", ""));
		if (a == null)
			x.json(resp(104, "该手机号未注册", null));
		else
			x.json(resp(100, "", obj("nameCertFlag", a.verifyFlag == 1 ? "1" : "0")));
	}

	/** The find-password code; a verified account must also give its ID number. */
	static void resetPwd(Exchange x) throws Exception {
		State st = x.state();
		String phone = x.param("phone", ""), pwd = x.param("newPwd");
		State.Account a = st.accounts.get(phone);
		if (a == null) {
			x.json(resp(104, "该手机号未注册", null));
		} else if (!x.param("code", "").equals(st.sms(phone, FIND_PWD))) {
			x.json(resp(102, "验证码错误", null));
		} else if (a.verifyFlag == 1 && !x.param("idNumber", "").equalsIgnoreCase(a.idNumber)) {
			x.json(resp(107, "身份证号码与实名信息不符", null));
		} else if (!pwdOk(pwd)) {
			x.json(resp(106, "密码长度应为6-16位", null));
		} else {
			a.password = pwd;
			x.json(resp(100, "密码重置成功", null));
		}
	}

	static void modifyPwd(Exchange x) throws Exception {
		State.Account a = x.state().user(x.param("uuid"));
		if (a == null) {
			x.json(resp(105, "登录已失效，请重新登录", null));
		} else if (!a.password.equals(x.param("oldPwd"))) {
			x.json(resp(105, "原密码错误", null));
		} else if (!pwdOk(x.param("newPwd"))) {
			x.json(resp(105, "新密码长度应为6-16位", null));
		} else {
			a.password = x.param("newPwd");
			x.json(resp(100, "密码修改成功", null));
		}
	}

	/** Works before login: the account of the phone, its real-name code, then name, ID and card. */
	static void certificate(Exchange x) throws Exception {
		State st = x.state();
		String phone = x.param("account", ""), name = x.param("name", "").trim(), id = x.param("idCard"),
				card = x.param("cardNum");
		State.Account a = st.accounts.get(phone);
		if (a == null) {
			x.json(resp(104, "该手机号未注册", null));
		} else if (!x.param("code", "").equals(st.sms(phone, CERTIFY))) {
			x.json(resp(102, "验证码错误", null));
		} else if (name.isEmpty() || !idOk(id) || card == null || !card.matches("\\d{12}")) {
			x.json(resp(103, "实名信息不完整或格式不正确", null));
		} else {
			a.fullName = name;
			a.idNumber = id.toUpperCase();
			a.verifyFlag = 1;
			x.json(resp(100, "实名认证成功", null));
		}
	}
}
