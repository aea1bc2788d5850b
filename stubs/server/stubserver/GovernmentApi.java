/*
 * The government routes read seed arrays from the State table "government" through data, arr and
 * find, and append bookings, letters and favourites to State lists. Each handler runs inside the
 * lock that dispatch takes on the State. Guide replies go out as GBK JSON, the open-government
 * list as XML whose links lead back to openPage on this server, and the rest as resp envelopes. A
 * slot id is the window code, a dash and the 1-based slot index, which windowOfSlot and confirm
 * parse back. A slot is open only on weekdays from tomorrow up to DAYS days ahead, while fewer
 * than capacity bookings hold it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement server (not the real backend): the government area. On the WSBS base the
 * approval guide (GBK JSON: categories, departments, items page by page, search, detail, case
 * lookup) and the open-government XML feed with its pages; on the index base the appointment
 * windows, their dates and slots, booking, and the mayor's letter box (list, write, favourite).
 * Seed data: data/government.json and data/letters.json. State kept in the shared tables
 * "appointments" (bookings, appoType 1, owner phone), "letters" (the seed plus written letters,
 * owner phone) and "letter_favourites" ({phone, code}).
 */
public final class GovernmentApi {

	static final int GUIDE_PAGE = 10;
	static final int OPEN_PAGE = 10;
	/** Bookable days offered: tomorrow and the DAYS - 1 days after it. */
	static final int DAYS = 7;
	/** Letter types 0..TYPES-1 (lz_letter_type without "全部"). */
	static final int TYPES = 5;
	static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

	private GovernmentApi() {
	}

	public static void register(ReplacementServer s) {
		s.route("wsbs", "GET", "/guide/categories", GovernmentApi::categories);
		s.route("wsbs", "GET", "/guide/items", x -> x.gbk(itemPage(x.state(), x.param("categoryId", ""),
				x.intParam("flag", 3), x.intParam("page", 1))));
		s.route("wsbs", "GET", "/guide/search", GovernmentApi::search);
		s.route("wsbs", "GET", "/guide/item", x -> x.gbk(Exchange.success(true, "result",
				detail(x.state(), x.param("id", "")))));
		s.route("wsbs", "GET", "/guide/case", GovernmentApi::caseLookup);
		s.route("wsbs", "GET", "/open/list", x -> x.text(200, "text/xml",
				openXml(x, x.intParam("page", 0))));
		s.route("wsbs", "GET", "/open/page/*", GovernmentApi::openPage);
		s.route("index", "GET", "/appo/windows", x -> x.json(Exchange.resp(100, "", windowList(x.state()))));
		s.route("index", "GET", "/appo/schedule", GovernmentApi::schedule);
		s.route("index", "POST", "/appo/confirm", GovernmentApi::confirm);
		s.route("index", "GET", "/letter/list", GovernmentApi::letters);
		s.route("index", "POST", "/letter/write", GovernmentApi::write);
		s.route("index", "POST", "/letter/collect", GovernmentApi::collect);
	}

	static JsonObject data(State st) {
		return st.table("government").getAsJsonObject();
	}

	static JsonArray arr(State st, String name) {
		return data(st).getAsJsonArray(name);
	}

	static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a)
			if (value != null && value.equals(str(e.getAsJsonObject(), key)))
				return e.getAsJsonObject();
		return null;
	}

	// ---------------------------------------------------------------- approval guide (GBK)

	static void categories(Exchange x) throws Exception {
		int flag = x.intParam("flag", -1);
		List<Object> rows = new ArrayList<>();
		if (flag == 0 || flag == 1) {
			for (JsonElement e : arr(x.state(), flag == 0 ? "personCategories" : "companyCategories"))
				rows.add(e);
		} else if (flag == 2) {
			for (JsonElement e : arr(x.state(), "departments")) {
				JsonObject d = e.getAsJsonObject();
				rows.add(Exchange.obj("UNIT_CODE", str(d, "code"), "UNIT_NAME", str(d, "name"),
						"UNIT_UNITECODE", str(d, "uniteCode")));
			}
		} else {
			x.gbk(Exchange.success(false, "msg", "unknown flag"));
			return;
		}
		x.gbk(Exchange.success(true, "result", rows));
	}

	/** A list row of an item; rn is its 1-based number in the whole list. */
	static Map<String, Object> row(State st, JsonObject item, int rn) {
		JsonObject dept = find(arr(st, "departments"), "code", str(item, "unit"));
		return Exchange.obj("PROGRAM_ID", str(item, "id"), "PROGRAM_NAME", str(item, "name"),
				"UNIT_UNITENAME", dept == null ? "" : str(dept, "name"), "RN", rn,
				"IS_MOBILE_DO", item.get("mobile").getAsInt());
	}

	/** Items of a category (flag 3) or a department (flag 1), page from 1, GUIDE_PAGE a page. */
	static Map<String, Object> itemPage(State st, String key, int flag, int page) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : arr(st, "items"))
			if (key.equals(str(e.getAsJsonObject(), flag == 1 ? "unit" : "category")))
				all.add(e.getAsJsonObject());
		List<Object> rows = new ArrayList<>();
		for (int i = (page - 1) * GUIDE_PAGE; i >= 0 && i < all.size() && i < page * GUIDE_PAGE; i++)
			rows.add(row(st, all.get(i), i + 1));
		int pages = (all.size() + GUIDE_PAGE - 1) / GUIDE_PAGE;
		return Exchange.success(true, "total_pages", pages, "result", rows);
	}

	static void search(Exchange x) throws Exception {
		String key = x.param("key", "").trim();
		List<Object> rows = new ArrayList<>();
		for (JsonElement e : arr(x.state(), "items"))
			if (!key.isEmpty() && str(e.getAsJsonObject(), "name").contains(key))
				rows.add(row(x.state(), e.getAsJsonObject(), rows.size() + 1));
		x.gbk(Exchange.success(true, "total_pages", 1, "result", rows));
	}

	/** A guide field of an item: its row's "detail" value, else its department row's, else null. */
	static JsonElement field(JsonObject item, JsonObject dept, String key) {
		JsonObject own = item.has("detail") ? item.getAsJsonObject("detail") : new JsonObject();
		return own.has(key) ? own.get(key) : dept != null && dept.has(key) ? dept.get(key) : null;
	}

	static String text(JsonObject item, JsonObject dept, String key) {
		JsonElement e = field(item, dept, key);
		return e == null ? "" : e.getAsString();
	}

	static JsonArray list(JsonObject item, JsonObject dept, String key) {
		JsonElement e = field(item, dept, key);
		return e == null ? new JsonArray() : e.getAsJsonArray();
	}

	/** Each string of a list field as {name: value}; a missing field gives an empty list. */
	static List<Object> named(JsonObject item, JsonObject dept, String key, String name) {
		List<Object> out = new ArrayList<>();
		for (JsonElement v : list(item, dept, key))
			out.add(Exchange.obj(name, v.getAsString()));
		return out;
	}

	/** The guide of an item from its row and its department's row (a missing field empty); {} if unknown. */
	static Map<String, Object> detail(State st, String id) {
		JsonObject item = find(arr(st, "items"), "id", id);
		if (item == null)
			return Exchange.obj();
		JsonObject dept = find(arr(st, "departments"), "code", str(item, "unit"));
		List<Object> windows = new ArrayList<>();
		for (JsonElement e : list(item, dept, "windows")) {
			JsonObject w = e.getAsJsonObject();
			Map<String, Object> win = Exchange.obj("winName", str(w, "winName"), "tel", str(w, "tel"),
					"isDeleted", w.has("isDeleted") ? w.get("isDeleted").getAsInt() : 0);
			for (String k : new String[] {"worktime", "address", "trafficGuide"})
				win.put(k, w.has(k) ? str(w, k) : text(item, dept, k));
			windows.add(win);
		}
		Map<String, Object> guide = Exchange.obj("programName", str(item, "name"),
				"unit_name", dept == null ? "" : str(dept, "name"), "recVec", named(item, dept, "materials", "materialName"),
				"manage_addr", text(item, dept, "address"), "apprProgramWindow", windows,
				"apprProgramDealbaseVec", named(item, dept, "laws", "lawName"),
				"unit_code", str(item, "unit"), "is_mobile_do", str(item, "mobile"));
		for (String k : new String[] {"acceptUnit", "create_date1", "serviceObject", "apply_range", "windowWorkflow",
				"onlineWorkflow", "legalTimeLimit", "promiseTimeLimit", "approve_aim"})
			guide.put(k, text(item, dept, k));
		return guide;
	}

	/** A case by its number; its time limit is the promised one of its item's guide. */
	static void caseLookup(Exchange x) throws Exception {
		JsonObject c = find(arr(x.state(), "cases"), "caseNo", x.param("key", "").trim());
		JsonObject item = c == null ? null : find(arr(x.state(), "items"), "id", str(c, "programId"));
		x.gbk(Exchange.success(true, "result", item == null ? Exchange.obj()
				: Exchange.obj("control_seq", str(c, "caseNo"), "step_desc", str(c, "step"),
						"accept_date", str(c, "acceptDate"), "aci", Exchange.obj("approve_item",
								str(item, "name"), "finish_timelimit", text(item, null, "promiseTimeLimit")))));
	}

	// ---------------------------------------------------------------- open government (XML)

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Page (from 0) of the feed; past the end a valid feed without items. */
	static String openXml(Exchange x, int page) {
		JsonArray all = arr(x.state(), "openGovernment");
		int pages = (all.size() + OPEN_PAGE - 1) / OPEN_PAGE;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<openGovernment pages=\"")
				.append(pages).append("\">\n");
		for (int i = page * OPEN_PAGE; i >= 0 && i < all.size() && i < (page + 1) * OPEN_PAGE; i++) {
			JsonObject o = all.get(i).getAsJsonObject();
			sb.append("<item><title>").append(esc(str(o, "title"))).append("</title><link>")
					.append(esc(x.url("/wsbs/open/page/" + str(o, "id") + ".html"))).append("</link></item>\n");
		}
		return sb.append("</openGovernment>\n").toString();
	}

	static void openPage(Exchange x) throws Exception {
		String id = x.path().substring(x.path().lastIndexOf('/') + 1).replace(".html", "");
		JsonObject o = find(arr(x.state(), "openGovernment"), "id", id);
		if (o == null) {
			x.text(404, "text/html", "<html><body>没有该政务公开信息</body></html>");
			return;
		}
		x.text(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + esc(str(o, "title"))
				+ "</title></head><body><h3>" + esc(str(o, "title")) + "</h3><p>" + str(o, "date") + "</p><p>"
				+ esc(str(o, "content")) + "</p></body></html>");
	}

	// ---------------------------------------------------------------- appointments

	static List<Object> windowList(State st) {
		List<Object> out = new ArrayList<>();
		for (JsonElement e : arr(st, "windows")) {
			JsonObject w = e.getAsJsonObject();
			out.add(Exchange.obj("code", str(w, "code"), "windowName", str(w, "windowName"), "order",
					w.get("order").getAsInt()));
		}
		return out;
	}

	/** The window whose slot ids ("W01-1"...) include that one, or null. */
	static JsonObject windowOfSlot(State st, String scheduleId) {
		int dash = scheduleId == null ? -1 : scheduleId.lastIndexOf('-');
		JsonObject w = dash < 0 ? null : find(arr(st, "windows"), "code", scheduleId.substring(0, dash));
		try {
			int n = Integer.parseInt(scheduleId.substring(dash + 1));
			return w != null && n >= 1 && n <= w.getAsJsonArray("slots").size() ? w : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static LocalDate today() {
		return LocalDate.now();
	}

	/** Bookings of a slot on a date. */
	static int taken(State st, String scheduleId, String date) {
		int n = 0;
		for (JsonElement e : st.list("appointments")) {
			JsonObject a = e.getAsJsonObject();
			if (scheduleId.equals(str(a, "scheduleId")) && date.equals(str(a, "appoDateShow")))
				n++;
		}
		return n;
	}

	static boolean workday(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	/**
	 * 1 = places left; 0 = closed (weekend, or outside the offered days); 2 = full (capacity
	 * bookings taken).
	 */
	static int slotStatus(State st, JsonObject window, String scheduleId, LocalDate date) {
		if (!workday(date) || !date.isAfter(today()) || date.isAfter(today().plusDays(DAYS)))
			return 0;
		return taken(st, scheduleId, date.toString()) < window.get("capacity").getAsInt() ? 1 : 2;
	}

	static void schedule(Exchange x) throws Exception {
		JsonObject w = find(arr(x.state(), "windows"), "code", x.param("windowCode"));
		if (w == null) {
			x.json(Exchange.resp(102, "没有该预约窗口", null));
			return;
		}
		List<Object> dates = new ArrayList<>(), slots = new ArrayList<>(), status = new ArrayList<>();
		JsonArray ws = w.getAsJsonArray("slots");
		for (int i = 0; i < ws.size(); i++)
			slots.add(Exchange.obj("scheduleId", str(w, "code") + "-" + (i + 1), "startTime",
					ws.get(i).getAsJsonArray().get(0).getAsString(), "endTime", ws.get(i).getAsJsonArray().get(1).getAsString()));
		for (int d = 1; d <= DAYS; d++) {
			LocalDate date = today().plusDays(d);
			dates.add(Exchange.obj("dateShow", date.toString(), "weekday", WEEKDAYS[date.getDayOfWeek().getValue() - 1],
					"isWork", workday(date) ? 1 : 0, "order", d));
			List<Object> day = new ArrayList<>();
			for (int i = 1; i <= ws.size(); i++) {
				String id = str(w, "code") + "-" + i;
				day.add(Exchange.obj("date", date.toString(), "scheduleId", id, "status", slotStatus(x.state(), w, id, date)));
			}
			status.add(day);
		}
		x.json(Exchange.resp(100, "", Exchange.obj("dateInfo", dates, "scheduleInfo", slots, "status", status)));
	}

	static void confirm(Exchange x) throws Exception {
		State st = x.state();
		State.Account user = st.user(x.param("uuid"));
		String id = x.param("scheduleId");
		JsonObject w = windowOfSlot(st, id);
		LocalDate date;
		try {
			date = LocalDate.parse(x.param("date", ""));
		} catch (RuntimeException e) {
			date = null;
		}
		if (user == null) {
			x.json(Exchange.resp(101, "请先登录", null));
		} else if (w == null || date == null) {
			x.json(Exchange.resp(102, "预约时段不存在", null));
		} else if (mine(st, user.phone, id, date.toString())) {
			x.json(Exchange.resp(104, "您已预约该时段", null));
		} else if (slotStatus(st, w, id, date) != 1) {
			x.json(Exchange.resp(103, "该时段不可预约或已约满", null));
		} else {
			JsonArray slot = w.getAsJsonArray("slots").get(Integer.parseInt(id.substring(id.lastIndexOf('-') + 1)) - 1)
					.getAsJsonArray();
			String code;
			for (int n = st.list("appointments").size() + 1;; n++)
				if (find(st.list("appointments"), "code", code = String.format("GA%s%04d", date.toString().replace("-", ""), n)) == null)
					break;
			JsonObject a = new JsonObject();
			a.addProperty("code", code);
			a.addProperty("appoName", "政务中心排队叫号预约");
			a.addProperty("appoWindow", str(w, "windowName"));
			a.addProperty("appoDateShow", date.toString());
			a.addProperty("appoTimeStartShow", slot.get(0).getAsString());
			a.addProperty("appoTimeEndShow", slot.get(1).getAsString());
			a.addProperty("status", 0);
			a.addProperty("appoType", 1);
			a.addProperty("phone", user.phone);
			a.addProperty("scheduleId", id);
			st.list("appointments").add(a);
			x.json(Exchange.resp(100, "预约成功", Exchange.obj("appoCode", code, "date", date.toString(),
					"windowName", str(w, "windowName"), "userPhone", user.phone, "begin", slot.get(0).getAsString(),
					"end", slot.get(1).getAsString())));
		}
	}

	static boolean mine(State st, String phone, String scheduleId, String date) {
		for (JsonElement e : st.list("appointments")) {
			JsonObject a = e.getAsJsonObject();
			if (phone.equals(str(a, "phone")) && scheduleId.equals(str(a, "scheduleId")) && date.equals(str(a, "appoDateShow")))
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- mayor's letter box

	static boolean favourite(State st, String phone, String code) {
		for (JsonElement e : st.list("letter_favourites")) {
			JsonObject f = e.getAsJsonObject();
			if (str(f, "phone").equals(phone) && str(f, "code").equals(code))
				return true;
		}
		return false;
	}

	/** A letter as the app reads it (MayorLetterItem), hasCollect for that user (phone may be null). */
	static Map<String, Object> letter(State st, JsonObject l, String phone) {
		Map<String, Object> m = Exchange.obj();
		for (String k : new String[] {"msgCode", "msgCodeShow", "msgType", "msgTitle", "msgCont", "answCont", "msgStatus", "sentTime"})
			m.put(k, str(l, k));
		m.put("hasCollect", phone != null && favourite(st, phone, str(l, "msgCode")) ? 1 : 0);
		return m;
	}

	/**
	 * The public letters (answered ones), newest first, of type msgType (null = all) whose title or
	 * content holds keyWord, page (from 1) of rows.
	 */
	static Map<String, Object> letterPage(State st, String phone, String msgType, String keyWord, int page, int rows) {
		List<JsonObject> hits = new ArrayList<>();
		for (JsonElement e : st.list("letters")) {
			JsonObject l = e.getAsJsonObject();
			String answer = str(l, "answCont");
			String text = str(l, "msgTitle") + " " + str(l, "msgCont");
			if (answer != null && !answer.isEmpty() && (msgType == null || msgType.equals(str(l, "msgType")))
					&& (keyWord == null || text.contains(keyWord.trim())))
				hits.add(l);
		}
		hits.sort((a, b) -> str(b, "sentTime").compareTo(str(a, "sentTime")));
		List<Object> list = new ArrayList<>();
		for (int i = Math.max(0, (page - 1) * rows); i < hits.size() && i < page * rows; i++)
			list.add(letter(st, hits.get(i), phone));
		return Exchange.obj("total", hits.size(), "letterList", list);
	}

	static void letters(Exchange x) throws Exception {
		State.Account user = x.state().user(x.param("uuid"));
		String type = x.param("msgType");
		x.json(Exchange.resp(100, "", letterPage(x.state(), user == null ? null : user.phone,
				type == null || type.isEmpty() ? null : type, x.param("keyWord"), x.intParam("page", 1),
				x.intParam("rows", 10))));
	}

	static void write(Exchange x) throws Exception {
		State st = x.state();
		State.Account user = st.user(x.param("uuid"));
		String title = x.param("msgTitle", "").trim(), cont = x.param("msgCont", "").trim();
		int type = x.intParam("msgType", -1);
		if (user == null) {
			x.json(Exchange.resp(101, "请先登录", null));
		} else if (title.isEmpty() || cont.isEmpty() || type < 0 || type >= TYPES) {
			x.json(Exchange.resp(102, "信件标题、内容和类型不能为空", null));
		} else {
			JsonArray all = st.list("letters");
			String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
			JsonObject l = new JsonObject();
			l.addProperty("msgCode", String.format("L%04d", all.size() + 1));
			l.addProperty("msgCodeShow", "XX" + now.substring(0, 7).replace("-", "") + String.format("%04d", all.size() + 1));
			l.addProperty("msgType", String.valueOf(type));
			l.addProperty("msgTitle", title);
			l.addProperty("msgCont", cont);
			l.addProperty("msgStatus", "未回复");
			l.addProperty("sentTime", now);
			l.addProperty("phone", user.phone);
			l.addProperty("userName", x.param("userName"));
			l.addProperty("userTel", x.param("userTel"));
			all.add(l);
			x.json(Exchange.resp(100, "提交成功", null));
		}
	}

	static void collect(Exchange x) throws Exception {
		State st = x.state();
		State.Account user = st.user(x.param("uuid"));
		String code = x.param("code");
		boolean on = "true".equals(x.param("collect"));
		if (user == null) {
			x.json(Exchange.resp(101, "请先登录", null));
		} else if (find(st.list("letters"), "msgCode", code) == null) {
			x.json(Exchange.resp(102, "信件不存在", null));
		} else {
			JsonArray favs = st.list("letter_favourites");
			for (int i = favs.size() - 1; i >= 0; i--) {
				JsonObject f = favs.get(i).getAsJsonObject();
				if (str(f, "phone").equals(user.phone) && str(f, "code").equals(code))
					favs.remove(i);
			}
			if (on) {
				JsonObject f = new JsonObject();
				f.addProperty("phone", user.phone);
				f.addProperty("code", code);
				favs.add(f);
			}
			x.json(Exchange.resp(100, on ? "收藏成功" : "已取消收藏", null));
		}
	}
}
