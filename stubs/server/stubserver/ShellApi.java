package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import static stubserver.Exchange.obj;
import static stubserver.Exchange.result;
import static stubserver.Exchange.success;

/**
 * Part of the replacement server: the shell's endpoints (version check, home ads and modules, place
 * and weather, push bind), from the tables versions, ads, modules and places.
 */
public final class ShellApi {

	private ShellApi() {
	}

	public static void register(ReplacementServer s) {
		s.route("yun", "GET", "/app/version", ShellApi::version);
		s.route("yun", "GET", "/app/ads", ShellApi::ads);
		s.route("yun", "GET", "/app/modules", ShellApi::modules);
		s.route("yun", "GET", "/geo/place", ShellApi::place);
		s.route("yun", "GET", "/geo/weather", ShellApi::weather);
		s.route("push", "POST", "/bind", ShellApi::bind);
	}

	/** Updatable when the newest online release is newer than versionName; its URL is on this server. */
	static void version(Exchange x) throws Exception {
		JsonObject newest = null;
		for (JsonElement e : x.state().list("versions")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("IS_ONLINE").getAsInt() == 1 && (newest == null
					|| compare(r.get("APP_VERSION").getAsString(), newest.get("APP_VERSION").getAsString()) > 0))
				newest = r;
		}
		if (newest == null || compare(newest.get("APP_VERSION").getAsString(), x.param("versionName", "")) <= 0) {
			x.json(obj("updatable", false));
			return;
		}
		JsonObject r = newest.deepCopy();
		r.addProperty("APP_URL", x.url(r.get("APP_URL").getAsString()));
		x.json(obj("updatable", true, "result", r));
	}

	/** Compares dotted version names number by number ("1.10" is newer than "1.9"). */
	static int compare(String a, String b) {
		String[] p = a.split("\\D+"), q = b.split("\\D+");
		for (int i = 0; i < Math.max(p.length, q.length); i++) {
			int d = Integer.compare(num(p, i), num(q, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
	}

	static void ads(Exchange x) throws Exception {
		JsonArray out = new JsonArray();
		for (JsonElement e : x.state().list("ads")) {
			JsonObject ad = e.getAsJsonObject().deepCopy();
			ad.addProperty("IMAGE", x.url(ad.get("IMAGE").getAsString()));
			ad.addProperty("APP", x.url(ad.get("APP").getAsString()));
			out.add(ad);
		}
		x.json(result(out));
	}

	/** Shown plates in order, each with its shown modules in order; icons and web paths on this server. */
	static void modules(Exchange x) throws Exception {
		List<JsonObject> plates = shown(x.state().list("modules"), "PLATE_ORDER");
		for (JsonObject p : plates) {
			for (String icon : new String[] {"PLATE_SELECT_ICON", "PLATE_DEFAULT_ICON"})
				p.addProperty(icon, x.url(p.get(icon).getAsString()));
			List<JsonObject> modules = shown(p.getAsJsonArray("modules"), "MODULE_ORDER");
			JsonArray out = new JsonArray();
			for (JsonObject m : modules) {
				m.addProperty("MODULE_ICON", x.url(m.get("MODULE_ICON").getAsString()));
				if (m.get("MODULE_PATH").getAsString().startsWith("/"))
					m.addProperty("MODULE_PATH", x.url(m.get("MODULE_PATH").getAsString()));
				out.add(m);
			}
			p.add("modules", out);
		}
		x.json(result(plates));
	}

	private static List<JsonObject> shown(JsonArray rows, String orderKey) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : rows)
			if (e.getAsJsonObject().get("IS_SHOW").getAsInt() == 1)
				out.add(e.getAsJsonObject().deepCopy());
		out.sort(Comparator.comparingInt(o -> o.get(orderKey).getAsInt()));
		return out;
	}

	/** The stored district nearest to (lng, lat). */
	static void place(Exchange x) throws Exception {
		JsonObject p = nearest(x, x.param("lng"), x.param("lat"));
		if (p == null)
			return;
		x.json(obj("district", p.get("district").getAsString(), "description", p.get("province").getAsString()
				+ p.get("city").getAsString() + p.get("district").getAsString() + p.get("street").getAsString()));
	}

	/** The weather of the district nearest to location "lng,lat". */
	static void weather(Exchange x) throws Exception {
		String[] ll = x.param("location", "").split(",");
		JsonObject p = nearest(x, ll[0], ll.length > 1 ? ll[1] : null);
		if (p != null)
			x.json(obj("results", List.of(p.get("weather"))));
	}

	/** Nearest place, or null after a 400 reply for missing or bad coordinates. */
	private static JsonObject nearest(Exchange x, String lng, String lat) throws Exception {
		double g, t;
		try {
			g = Double.parseDouble(lng);
			t = Double.parseDouble(lat);
		} catch (RuntimeException e) {
			x.text(400, "text/plain", "lng and lat required");
			return null;
		}
		JsonObject best = null;
		double bestD = Double.MAX_VALUE;
		for (JsonElement e : x.state().list("places")) {
			JsonObject p = e.getAsJsonObject();
			double dg = (p.get("lng").getAsDouble() - g) * Math.cos(Math.toRadians(t));
			double dt = p.get("lat").getAsDouble() - t;
			if (dg * dg + dt * dt < bestD) {
				bestD = dg * dg + dt * dt;
				best = p;
			}
		}
		if (best == null)
			x.text(404, "text/plain", "no places");
		return best;
	}

	/** Stores devId -> account and device. */
	static void bind(Exchange x) throws Exception {
		String devId = x.param("devId", "");
		if (devId.isEmpty()) {
			x.json(success(false, "msg", "devId required"));
			return;
		}
		x.state().pushBinds.put(devId, new LinkedHashMap<>(x.params()));
		x.json(success(true));
	}
}
