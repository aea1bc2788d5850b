package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.Exchange.obj;
import static stubserver.Exchange.success;

/**
 * Part of the replacement server: the free-WiFi reports of the app (advice, keep-alive, log upload)
 * and the nearby-hotspot page. Tables: hotspots; in memory: wifiAdvice, wifiLogs, wifiPings.
 */
public final class WifiApi {

	private WifiApi() {
	}

	public static void register(ReplacementServer s) {
		s.route("yun", "POST", "/wifi/advice", WifiApi::advice);
		s.route("yun", "GET", "/wifi/ping", WifiApi::ping);
		s.route("yun", "POST", "/wifi/log", WifiApi::log);
		s.route("yun", "GET", "/alsario", WifiApi::map);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Stores the advice with the phone (may be empty) and the time; empty advice is refused. */
	static void advice(Exchange x) throws Exception {
		String advice = x.param("advice", "").trim();
		if (advice.isEmpty()) {
			x.json(400, success(false, "msg", "意见内容不能为空"));
			return;
		}
		x.state().list("wifiAdvice").add(Exchange.GSON.toJsonTree(obj("advice", advice, "phone",
				x.param("phone", ""), "time", now())));
		x.json(success(true));
	}

	/** Keep-alive of the online-time service: counted, answered 200. */
	static void ping(Exchange x) throws Exception {
		x.state().list("wifiPings").add(now());
		x.json(success(true));
	}

	/** Stores an uploaded log file for the account; {"success":true} lets the app delete its copy. */
	static void log(Exchange x) throws Exception {
		String log = x.param("log", "");
		if (log.isEmpty()) {
			x.json(success(false, "msg", "日志为空"));
			return;
		}
		x.state().list("wifiLogs").add(Exchange.GSON.toJsonTree(obj("account", x.param("account", ""),
				"log", log, "time", now())));
		x.json(success(true));
	}

	/** HTML list of the hotspots. */
	static void map(Exchange x) throws Exception {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<title>附近Wifi热点</title></head><body><ul>");
		for (JsonElement e : x.state().list("hotspots")) {
			JsonObject h = e.getAsJsonObject();
			sb.append("<li>").append(h.get("name").getAsString()).append(" (").append(h.get("ssid").getAsString())
					.append(") ").append(h.get("address").getAsString()).append("</li>");
		}
		x.text(200, "text/html", sb.append("</ul></body></html>").toString());
	}
}
