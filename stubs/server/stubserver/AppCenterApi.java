package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static stubserver.Exchange.obj;
import static stubserver.Exchange.success;

/**
 * Part of the replacement server: the common library's AppCenter on the yun base (/yun/AppCenter/...).
 * Update check and download from the versions table (APP_ID = APP_VERSION; the app sends its
 * versionName as version); bug reports and advice kept in the tables appBugs and appAdvices;
 * install/use/module statistics in installRecords, useRecords, moduleRecords; user permissions
 * per systemCode from appPermissions.
 */
public final class AppCenterApi {

	private AppCenterApi() {
	}

	public static void register(ReplacementServer s) {
		s.route("yun", "POST", "/AppCenter/app/checkUpdate/0", AppCenterApi::checkUpdate);
		s.route("yun", "POST", "/AppCenter/app/download", AppCenterApi::download);
		s.route("yun", "POST", "/AppCenter/info/saveBug", x -> keep(x, "bug", "appBugs"));
		s.route("yun", "POST", "/AppCenter/info/saveAdvice", x -> keep(x, "advice", "appAdvices"));
		s.route("yun", "POST", "/AppCenter/installRecord/saveInfo", x -> add(x, "installRecords", "appPackage",
				"versionCode", "systemVersion", "phoneModel", "phonePixels", "systemUUID", "createSite", "createTime"));
		s.route("yun", "POST", "/AppCenter/installRecord/updateInfo", x -> update(x, "installRecords",
				new String[] {"appPackage", "systemUUID"}, "versionCode", "userCode"));
		s.route("yun", "POST", "/AppCenter/useRecord/addRecord", x -> add(x, "useRecords", "appPackage",
				"versionCode", "systemUUID", "userCode", "startTime"));
		s.route("yun", "POST", "/AppCenter/useRecord/updateRecord", x -> update(x, "useRecords",
				new String[] {"appPackage", "systemUUID", "startTime"}, "versionCode", "endTime"));
		s.route("yun", "POST", "/AppCenter/modualRecord/addRecord", x -> add(x, "moduleRecords", "appPackage",
				"versionCode", "systemUUID", "userCode", "startTime", "funcName"));
		s.route("yun", "*", "/AppCenter/user/permission", AppCenterApi::permission);
	}

	/** The newest online release, if it is newer than the version sent. */
	static void checkUpdate(Exchange x) throws Exception {
		JsonObject newest = null;
		for (JsonElement e : x.state().list("versions")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("IS_ONLINE").getAsInt() == 1 && (newest == null || ShellApi.compare(
					r.get("APP_VERSION").getAsString(), newest.get("APP_VERSION").getAsString()) > 0))
				newest = r;
		}
		if (newest == null || ShellApi.compare(newest.get("APP_VERSION").getAsString(), x.param("version", "")) <= 0) {
			x.json(obj("updatable", false));
			return;
		}
		JsonObject r = newest.deepCopy();
		r.addProperty("APP_ID", r.get("APP_VERSION").getAsString());
		r.addProperty("APP_URL", "");
		x.json(obj("updatable", true, "result", r));
	}

	/** The APK of release appId. */
	static void download(Exchange x) throws Exception {
		for (JsonElement e : x.state().list("versions")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("APP_VERSION").getAsString().equals(x.param("appId"))) {
				String url = r.get("APP_URL").getAsString();
				x.file(x.state().file(url.substring(url.lastIndexOf('/') + 1)));
				return;
			}
		}
		x.text(404, "text/plain", "no app " + x.param("appId"));
	}

	/** Keeps the JSON object sent in param, with the time it arrived. */
	static void keep(Exchange x, String param, String table) throws Exception {
		JsonObject o;
		try {
			o = JsonParser.parseString(x.param(param, "")).getAsJsonObject();
		} catch (RuntimeException e) {
			x.text(400, "text/plain", param + " must be a JSON object");
			return;
		}
		o.addProperty("receivedAt", System.currentTimeMillis());
		x.state().list(table).add(o);
		x.json(success(true));
	}

	/** Adds a record of the fields sent; all are required. */
	static void add(Exchange x, String table, String... fields) throws Exception {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			if (x.param(f) == null) {
				x.json(success(false, "msg", f + " required"));
				return;
			}
			o.addProperty(f, x.param(f));
		}
		x.state().list(table).add(o);
		x.json(success(true));
	}

	/** Sets the given fields on the records matching every key field; success when one matched. */
	static void update(Exchange x, String table, String[] keys, String... fields) throws Exception {
		boolean found = false;
		for (JsonElement e : x.state().list(table)) {
			JsonObject o = e.getAsJsonObject();
			boolean match = true;
			for (String k : keys)
				match &= o.has(k) && o.get(k).getAsString().equals(x.param(k));
			if (!match)
				continue;
			found = true;
			for (String f : fields)
				if (x.param(f) != null)
					o.addProperty(f, x.param(f));
		}
		x.json(success(found));
	}

	/** The permissions kept for systemCode; always a JSON object. */
	static void permission(Exchange x) throws Exception {
		String code = x.param("systemCode");
		if (code == null) {
			x.json(success(false, "msg", "systemCode required"));
			return;
		}
		for (JsonElement e : x.state().list("appPermissions")) {
			JsonObject o = e.getAsJsonObject();
			if (code.equals(o.get("systemCode").getAsString())) {
				x.json(success(true, "systemCode", code, "permissions", o.get("permissions")));
				return;
			}
		}
		x.json(success(false, "systemCode", code, "msg", "no permissions for " + code));
	}
}
