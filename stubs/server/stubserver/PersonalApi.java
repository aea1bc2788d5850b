package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.Exchange.obj;
import static stubserver.Exchange.resp;
import static stubserver.Exchange.success;

/**
 * Part of the replacement server: the person centre's data. On the index base, keyed by the login
 * uuid: bills (table "bills", seeded per phone with their detail lists), messages ("messages"),
 * appointments ("appointments": hospital ones seeded, appoType 0; government bookings added by
 * GovernmentApi, appoType 1), the user's letters ("letters" with the writer's phone) and favourite
 * letters ("letter_favourites"). On the yun base, keyed by account: favourites ("favourites"). An
 * unknown session gets respCode 101.
 */
public final class PersonalApi {

	static final int[] BILL_KINDS = {0, 1, 2, 3, 5, 6, 7};
	static final String[] LETTER_FIELDS = {"msgCode", "msgCodeShow", "msgType", "msgTitle", "msgCont", "answCont",
			"msgStatus", "sentTime"};
	static final String[] COLLECT_FIELDS = {"COLLECTION_TYPE", "COLLECTION_TITLE", "COLLECTION_NOTE",
			"COLLECTION_ATTR", "COLLECTION_BODY", "USER_ACCOUNT"};

	private PersonalApi() {
	}

	public static void register(ReplacementServer s) {
		s.route("index", "GET", "/bill/list", x -> user(x, PersonalApi::bills));
		s.route("index", "GET", "/bill/detail", x -> user(x, PersonalApi::billDetail));
		s.route("index", "GET", "/message/list", x -> user(x, PersonalApi::messages));
		s.route("index", "POST", "/message/read", PersonalApi::readMessage);
		s.route("index", "GET", "/appo/mine", x -> user(x, PersonalApi::appointments));
		s.route("index", "POST", "/appo/cancel", x -> user(x, PersonalApi::cancel));
		s.route("index", "GET", "/letter/mine", x -> user(x, (y, a) -> letters(y, a, false)));
		s.route("index", "GET", "/letter/collected", x -> user(x, (y, a) -> letters(y, a, true)));
		s.route("yun", "POST", "/collect/add", PersonalApi::collect);
		s.route("yun", "POST", "/collect/delete", PersonalApi::deleteCollect);
		s.route("yun", "GET", "/collect/list", PersonalApi::collectList);
	}

	interface UserHandler {
		void handle(Exchange x, State.Account a) throws Exception;
	}

	static void user(Exchange x, UserHandler h) throws Exception {
		State.Account a = x.state().user(x.param("uuid"));
		if (a == null)
			x.json(resp(101, "登录已失效，请重新登录", null));
		else
			h.handle(x, a);
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The rows of a table that belong to that phone, without the phone. */
	static List<JsonObject> mine(State st, String table, String phone) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list(table)) {
			JsonObject o = e.getAsJsonObject();
			if (phone.equals(str(o, "phone"))) {
				o = o.deepCopy();
				o.remove("phone");
				out.add(o);
			}
		}
		return out;
	}

	/** One group per bill kind the user has, in kind order; a bill card is its kind, code and key1..key7. */
	static void bills(Exchange x, State.Account a) throws Exception {
		List<List<JsonObject>> groups = new ArrayList<>();
		for (int kind : BILL_KINDS) {
			List<JsonObject> g = new ArrayList<>();
			for (JsonObject b : mine(x.state(), "bills", a.phone)) {
				if (b.get("subType").getAsInt() == kind) {
					b.remove("billList");
					g.add(b);
				}
			}
			if (!g.isEmpty())
				groups.add(g);
		}
		x.json(resp(100, "", groups));
	}

	static void billDetail(Exchange x, State.Account a) throws Exception {
		for (JsonObject b : mine(x.state(), "bills", a.phone)) {
			if (b.get("code").getAsString().equals(x.param("billCode"))) {
				x.json(resp(100, "", obj("subType", b.get("subType").getAsInt(), "billList", b.get("billList"))));
				return;
			}
		}
		x.json(resp(102, "账单不存在", null));
	}

	static void messages(Exchange x, State.Account a) throws Exception {
		List<JsonObject> list = mine(x.state(), "messages", a.phone);
		list.sort((p, q) -> str(q, "sendTime").compareTo(str(p, "sendTime")));
		x.json(resp(100, "", list));
	}

	/** By the message code alone (the app sends no uuid): marks it read. */
	static void readMessage(Exchange x) throws Exception {
		for (JsonElement e : x.state().list("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("code").getAsString().equals(x.param("msgCode"))) {
				m.addProperty("status", 1);
				x.json(resp(100, "", null));
				return;
			}
		}
		x.json(resp(102, "消息不存在", null));
	}

	/** The user's bookings grouped by appoType (0 hospital, 1 government centre); empty groups are left out. */
	static void appointments(Exchange x, State.Account a) throws Exception {
		List<Object> groups = new ArrayList<>();
		for (int type = 0; type <= 1; type++) {
			List<JsonObject> g = new ArrayList<>();
			for (JsonObject o : mine(x.state(), "appointments", a.phone)) {
				if (o.get("appoType").getAsInt() == type) {
					o.remove("scheduleId");
					g.add(o);
				}
			}
			if (!g.isEmpty())
				groups.add(obj("appoType", type, "appoList", g));
		}
		x.json(resp(100, "", groups));
	}

	/** result "1" cancelled (the booking is deleted), "-1" no such booking, "-2" another user's, "-3" already over. */
	static void cancel(Exchange x, State.Account a) throws Exception {
		JsonArray all = x.state().list("appointments");
		String result = "-1";
		for (int i = 0; i < all.size(); i++) {
			JsonObject o = all.get(i).getAsJsonObject();
			if (o.get("code").getAsString().equals(x.param("appoCode"))) {
				if (!a.phone.equals(str(o, "phone"))) {
					result = "-2";
				} else if (o.get("status").getAsInt() != 0) {
					result = "-3";
				} else {
					all.remove(i);
					result = "1";
				}
				break;
			}
		}
		x.json(resp(100, "", obj("result", result)));
	}

	/** Letters the user wrote, or favourited (hasCollect 1), newest first, page (from 1) of rows. */
	static void letters(Exchange x, State.Account a, boolean favourites) throws Exception {
		State st = x.state();
		List<JsonObject> hits = new ArrayList<>();
		for (JsonElement e : st.list("letters")) {
			JsonObject l = e.getAsJsonObject();
			if (favourites ? isFavourite(st, a.phone, str(l, "msgCode")) : a.phone.equals(str(l, "phone")))
				hits.add(l);
		}
		hits.sort((p, q) -> str(q, "sentTime").compareTo(str(p, "sentTime")));
		int page = x.intParam("page", 1), rows = x.intParam("rows", 10);
		List<Object> list = new ArrayList<>();
		for (int i = Math.max(0, (page - 1) * rows); i < hits.size() && i < page * rows; i++) {
			Map<String, Object> m = obj();
			for (String k : LETTER_FIELDS)
				m.put(k, str(hits.get(i), k));
			if (favourites)
				m.put("hasCollect", 1);
			list.add(m);
		}
		x.json(resp(100, "", obj("total", hits.size(), "letterList", list)));
	}

	static boolean isFavourite(State st, String phone, String code) {
		for (JsonElement e : st.list("letter_favourites")) {
			JsonObject f = e.getAsJsonObject();
			if (phone.equals(str(f, "phone")) && code != null && code.equals(str(f, "code")))
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- favourites (yun base)

	/** A favourite of an account; the same type and body twice gives the first one's id back. */
	static void collect(Exchange x) throws Exception {
		State st = x.state();
		String account = x.param("USER_ACCOUNT", ""), type = x.param("COLLECTION_TYPE", ""),
				body = x.param("COLLECTION_BODY", "");
		if (!st.accounts.containsKey(account) || type.isEmpty() || body.isEmpty()) {
			x.json(success(false, "exists", 0, "collection_id", 0, "msg", "收藏信息不完整"));
			return;
		}
		JsonArray all = st.list("favourites");
		int next = 1;
		for (JsonElement e : all) {
			JsonObject f = e.getAsJsonObject();
			int id = f.get("COLLECTION_ID").getAsInt();
			next = Math.max(next, id + 1);
			if (account.equals(str(f, "USER_ACCOUNT")) && type.equals(str(f, "COLLECTION_TYPE"))
					&& body.equals(str(f, "COLLECTION_BODY"))) {
				x.json(success(false, "exists", 1, "collection_id", id, "msg", "已收藏"));
				return;
			}
		}
		JsonObject f = new JsonObject();
		f.addProperty("COLLECTION_ID", String.valueOf(next));
		for (String k : COLLECT_FIELDS)
			f.addProperty(k, x.param(k, ""));
		f.addProperty("COLLECTION_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		all.add(f);
		x.json(success(true, "exists", 0, "collection_id", next, "msg", ""));
	}

	static void deleteCollect(Exchange x) throws Exception {
		JsonArray all = x.state().list("favourites");
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getAsJsonObject().get("COLLECTION_ID").getAsString().equals(x.param("collectionId"))) {
				all.remove(i);
				x.json(success(true, "msg", ""));
				return;
			}
		}
		x.json(success(false, "msg", "收藏不存在"));
	}

	/** The account's favourites, newest first, page (from 1) of rows. */
	static void collectList(Exchange x) throws Exception {
		String account = x.param("account", "");
		if (account.isEmpty()) {
			x.json(obj("status", 400, "desc", "帐号不能为空", "rows", new ArrayList<>()));
			return;
		}
		List<JsonObject> hits = new ArrayList<>();
		for (JsonElement e : x.state().list("favourites")) {
			if (account.equals(str(e.getAsJsonObject(), "USER_ACCOUNT")))
				hits.add(0, e.getAsJsonObject());
		}
		int page = x.intParam("page", 1), rows = x.intParam("rows", 10);
		List<JsonObject> out = new ArrayList<>();
		for (int i = Math.max(0, (page - 1) * rows); i < hits.size() && i < page * rows; i++)
			out.add(hits.get(i));
		x.json(obj("status", 200, "desc", "", "rows", out));
	}
}
