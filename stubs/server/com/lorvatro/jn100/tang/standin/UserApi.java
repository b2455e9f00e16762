// Stand-in for the app's HTTP server: user page, nickname, lab report, reminders and latest version (see TangServer).
package com.lorvatro.jn100.tang.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserApi {
	/** The profile fields that /app/archive/save sends; the user page's percentage counts the filled ones. */
	static final String[] PROFILE = {"gender", "birthday", "height", "weight", "waistline", "activity", "inheritance",
			"recent_status", "diagnosis_time", "treatment", "other_disease", "complication"};
	static final String[] INSPECT = {"fbg", "ogtt", "hbalc", "insulin", "cp", "chol", "hdl", "tg", "ldl", "alt", "ast",
			"cr", "ua", "bun", "hp"};
	/** The latest release of the app for platform 1 (Android), as getLatestVersion hands it out. */
	static JsonObject latest;

	static void register() {
		TangServer.route("/app/user/mypage", p -> {
			TangServer.User u = TangServer.user(p);
			JsonObject o = new JsonObject();
			o.addProperty("username", u.nickname != null ? u.nickname : u.mobile);
			o.addProperty("flag_name", u.nickname != null ? 1 : 0);
			o.addProperty("gender", field(u, "gender") == null ? 0 : field(u, "gender").getAsInt());
			JsonElement birthday = field(u, "birthday");
			o.addProperty("age", birthday == null ? 0
					: Period.between(LocalDate.parse(birthday.getAsString()), LocalDate.now()).getYears());
			o.addProperty("vipstauts", u.vipstatus);
			int filled = 0;
			for (String k : PROFILE) {
				filled += field(u, k) != null ? 1 : 0;
			}
			o.addProperty("percent", filled * 100 / PROFILE.length);
			return o;
		});
		TangServer.route("/app/user/changeMyId", p -> {
			TangServer.User u = TangServer.user(p);
			u.nickname = TangServer.need(p, "username");
			return null;
		});
		TangServer.route("/app/user/getInspectReport", p -> {
			List<JsonObject> l = TangServer.user(p).list("inspect");
			return l.isEmpty() ? new JsonObject() : l.get(l.size() - 1);
		});
		TangServer.route("/app/user/setInspectReport", p -> {
			List<JsonObject> l = TangServer.user(p).list("inspect");
			JsonObject report = find(l, p.get("id"));
			if (report == null) {
				report = new JsonObject();
				report.addProperty("id", TangServer.nextId());
				l.add(report);
			}
			for (String k : INSPECT) {
				if (p.containsKey(k)) {
					report.addProperty(k, number(p.get(k)));
					report.addProperty(k + "_date", LocalDate.parse(TangServer.need(p, k + "_date")).toString());
				}
			}
			return report;
		});
		TangServer.route("/app/user/getMyClockList", p -> TangServer.user(p).list("clock"));
		TangServer.route("/app/user/setMyClock", p -> {
			List<JsonObject> l = TangServer.user(p).list("clock");
			String[] time = TangServer.need(p, "time").split(":");
			if (time.length != 2 || Integer.parseInt(time[0]) > 23 || Integer.parseInt(time[1]) > 59) {
				throw new TangServer.Fail("提醒时间有误");
			}
			for (String d : TangServer.need(p, "week").split(",")) {
				if (!d.matches("[0-6]")) {
					throw new TangServer.Fail("重复方式有误");
				}
			}
			int type = Integer.parseInt(TangServer.need(p, "type"));
			if (type < 0 || type > 4) {
				throw new TangServer.Fail("提醒类型有误");
			}
			JsonObject clock;
			if ("0".equals(TangServer.need(p, "id"))) {
				clock = new JsonObject();
				clock.addProperty("id", TangServer.nextId());
				l.add(clock);
			} else if ((clock = find(l, p.get("id"))) == null) {
				throw new TangServer.Fail("提醒不存在");
			}
			clock.addProperty("time", p.get("time"));
			clock.addProperty("week", p.get("week"));
			clock.addProperty("type", type);
			clock.addProperty("status", "1".equals(p.get("status")) ? 1 : 0);
			return clock;
		});
		TangServer.route("/app/user/delMyClock", p -> {
			List<JsonObject> l = TangServer.user(p).list("clock");
			if (!l.remove(find(l, TangServer.need(p, "id")))) {
				throw new TangServer.Fail("提醒不存在");
			}
			return null;
		});
		TangServer.route("/app/app/getLatestVersion", p -> {
			if (!"1".equals(p.get("platform"))) {
				throw new TangServer.Fail("没有该平台的版本");
			}
			return latest;
		});
	}

	static void reset() {
		release(1, "1.0", null, null);
	}

	/** Test call: a new release of the app, with its version code, name, new features and download address. */
	public static void release(int versionCode, String versionName, String feature, String downloadUrl) {
		latest = new JsonObject();
		latest.addProperty("version_code", versionCode);
		latest.addProperty("version_name", versionName);
		latest.addProperty("version_number", String.valueOf(versionCode));
		latest.addProperty("feature", feature);
		latest.addProperty("download_url", downloadUrl);
	}

	private static JsonElement field(TangServer.User u, String key) {
		if (u.profile == null || !u.profile.has(key) || u.profile.get(key).isJsonNull()) {
			return null;
		}
		JsonElement e = u.profile.get(key);
		return e.isJsonPrimitive() && e.getAsString().isEmpty() || e.isJsonArray() && e.getAsJsonArray().size() == 0 ? null : e;
	}

	private static float number(String v) throws TangServer.Fail {
		try {
			float f = Float.parseFloat(v);
			if (f >= 0) {
				return f;
			}
		} catch (NumberFormatException e) {
			// falls through to the refusal
		}
		throw new TangServer.Fail("数值有误");
	}

	private static JsonObject find(List<JsonObject> l, String id) {
		for (JsonObject o : new ArrayList<>(l)) {
			if (String.valueOf(o.get("id").getAsInt()).equals(id)) {
				return o;
			}
		}
		return null;
	}
}
