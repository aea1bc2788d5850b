package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static stubserver.Exchange.obj;
import static stubserver.Exchange.result;
import static stubserver.Exchange.success;

/**
 * Part of the replacement server: public services, the JS bridge's token check and web-app OAuth.
 * Tables: public (groups and items), webapps (appKey, appSecret, name); in memory: jssdkTokens
 * (issued appKey/rands), oauthGrants (phone, appKey).
 *
 * <p>A page of this server ({@code GET /yun/jssdk/page?app=<appKey>}) carries a fresh token, Base64 of
 * {"appKey","appSecret","rands"}. The app adds "timeStr" and replaces rands by its SHA-1 (lower-case
 * hex of the UTF-8 bytes) before checkToken; the server accepts it once when that digest matches the
 * rands it issued for that app.
 */
public final class PubwebApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	private PubwebApi() {
	}

	public static void register(ReplacementServer s) {
		s.route("yun", "GET", "/app/public", PubwebApi::publicApps);
		s.route("yun", "POST", "/jssdk/token", PubwebApi::checkToken);
		s.route("yun", "GET", "/jssdk/page", PubwebApi::page);
		s.route("yun", "GET", "/oauth/check", PubwebApi::validateAuth);
		s.route("yun", "POST", "/oauth/grant", PubwebApi::grant);
	}

	/** Valid groups in ORDER_NO order, each with its valid items in order; paths made absolute. */
	static void publicApps(Exchange x) throws Exception {
		List<JsonObject> groups = valid(x.state().list("public"));
		for (JsonObject g : groups) {
			g.addProperty("GROUP_BANNER", x.url(g.get("GROUP_BANNER").getAsString()));
			JsonArray items = new JsonArray();
			for (JsonObject i : valid(g.getAsJsonArray("ITEMS"))) {
				i.addProperty("ITEM_ICON", x.url(i.get("ITEM_ICON").getAsString()));
				i.addProperty("ITEM_URL", x.url(i.get("ITEM_URL").getAsString()));
				items.add(i);
			}
			g.add("ITEMS", items);
		}
		if (groups.isEmpty())
			x.json(obj("status", 404, "desc", "暂无公共服务", "result", groups));
		else
			x.json(result(groups));
	}

	private static List<JsonObject> valid(JsonArray rows) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : rows)
			if ("1".equals(e.getAsJsonObject().get("IS_VALID").getAsString()))
				out.add(e.getAsJsonObject().deepCopy());
		out.sort(Comparator.comparingInt(o -> o.get("ORDER_NO").getAsInt()));
		return out;
	}

	private static JsonObject app(Exchange x, String appKey) {
		for (JsonElement e : x.state().list("webapps"))
			if (e.getAsJsonObject().get("appKey").getAsString().equals(appKey))
				return e.getAsJsonObject();
		return null;
	}

	/** Issues a token for one of the server's web apps and remembers its rands. */
	static String issueToken(Exchange x, JsonObject app) {
		String rands = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		x.state().list("jssdkTokens").add(Exchange.GSON.toJsonTree(obj("appKey", app.get("appKey").getAsString(),
				"rands", rands)));
		String json = Exchange.GSON.toJson(obj("appKey", app.get("appKey").getAsString(), "appSecret",
				app.get("appSecret").getAsString(), "rands", rands));
		return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** {"success":true} once for a token whose rands is the SHA-1 of rands issued to its app. */
	static void checkToken(Exchange x) throws Exception {
		JsonObject t;
		try {
			t = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(x.param("token", "")),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			x.json(success(false, "tokenMsg", "令牌格式错误"));
			return;
		}
		String appKey = t.has("appKey") ? t.get("appKey").getAsString() : "";
		JsonObject app = app(x, appKey);
		if (app == null || !t.has("appSecret") || !app.get("appSecret").getAsString().equals(t.get("appSecret").getAsString())) {
			x.json(success(false, "tokenMsg", "应用未注册"));
			return;
		}
		if (!t.has("timeStr") || !t.has("rands")) {
			x.json(success(false, "tokenMsg", "令牌不完整"));
			return;
		}
		JsonArray issued = x.state().list("jssdkTokens");
		for (int i = 0; i < issued.size(); i++) {
			JsonObject k = issued.get(i).getAsJsonObject();
			if (k.get("appKey").getAsString().equals(appKey)
					&& sha1(k.get("rands").getAsString()).equals(t.get("rands").getAsString())) {
				issued.remove(i);
				x.json(success(true));
				return;
			}
		}
		x.json(success(false, "tokenMsg", "令牌无效或已使用"));
	}

	/**
	 * A page of a web app: defines window.md.call and window.actionBack, configures the bridge with a
	 * fresh token and offers OAuth, the network type and the location.
	 */
	static void page(Exchange x) throws Exception {
		JsonObject app = app(x, x.param("app", ""));
		if (app == null) {
			x.text(404, "text/plain", "no such app");
			return;
		}
		String token = issueToken(x, app);
		x.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ app.get("name").getAsString() + "</title><script>\n"
				+ "var token = \"" + token + "\";\n"
				+ "window.md = {call: function (key, r) { document.getElementById('out').textContent += key + ': '"
				+ " + JSON.stringify(r) + '\\n'; }};\n"
				+ "window.actionBack = function () { window.__agent.doSend(JSON.stringify({method: 9, param: {key: 'exit'}})); };\n"
				+ "function send(m, p) { p = p || {}; p.key = p.key || ('k' + m); window.__agent.doSend(JSON.stringify({method: m, param: p})); }\n"
				+ "window.onload = function () { send(0, {token: token}); send(10); };\n"
				+ "</script></head><body><h3>" + app.get("name").getAsString() + "</h3>"
				+ "<button onclick=\"send(1)\">授权登录</button> <button onclick=\"send(3)\">网络类型</button> "
				+ "<button onclick=\"send(4)\">定位</button> <button onclick=\"window.native.checkReserve()\">我的预约</button>"
				+ "<pre id=\"out\"></pre></body></html>");
	}

	/** The app if appId and appSecret match a registered web app; else null after an error reply. */
	private static JsonObject checkedApp(Exchange x) throws Exception {
		JsonObject app = app(x, x.param("appId", ""));
		if (app == null || !app.get("appSecret").getAsString().equals(x.param("appSecret", ""))) {
			x.json(obj("status", 403, "desc", "应用未注册或密钥错误"));
			return null;
		}
		return app;
	}

	/** The phone of a live session, or null after a 401 reply. */
	private static String phone(Exchange x) throws Exception {
		State.Account a = x.state().user(x.param("uuid"));
		if (a == null)
			x.json(obj("status", 401, "desc", "用户未登录"));
		return a == null ? null : a.phone;
	}

	private static boolean granted(Exchange x, String phone, String appKey) {
		for (JsonElement e : x.state().list("oauthGrants")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("phone").getAsString().equals(phone) && g.get("appKey").getAsString().equals(appKey))
				return true;
		}
		return false;
	}

	/** status 200 when this user has already granted this app. */
	static void validateAuth(Exchange x) throws Exception {
		JsonObject app = checkedApp(x);
		String phone = app == null ? null : phone(x);
		if (phone == null)
			return;
		if (granted(x, phone, app.get("appKey").getAsString()))
			x.json(obj("status", 200));
		else
			x.json(obj("status", 404, "desc", "尚未授权"));
	}

	/** Stores the user's grant to the app. */
	static void grant(Exchange x) throws Exception {
		JsonObject app = checkedApp(x);
		String phone = app == null ? null : phone(x);
		if (phone == null)
			return;
		if (!granted(x, phone, app.get("appKey").getAsString()))
			x.state().list("oauthGrants").add(Exchange.GSON.toJsonTree(obj("phone", phone, "appKey",
					app.get("appKey").getAsString())));
		x.json(obj("status", 200));
	}
}
