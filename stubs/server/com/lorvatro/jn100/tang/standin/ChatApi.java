// Stand-in for the app's HTTP server: membership status, the dietician, the chat account and evaluations (see TangServer).
package com.lorvatro.jn100.tang.standin;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.standin.TangServer.Fail;
import com.lorvatro.jn100.tang.standin.TangServer.User;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

class ChatApi {
	/** Days of dietician service from the day one is assigned. */
	static final int SERVICE_DAYS = 30;
	/** The dieticians: id, name, level (1 senior, 0 ordinary), speciality, chat account. */
	private static final Object[][] DIETICIANS = {
			{ 1, "王敏", 1, "糖尿病饮食控制", "diet_wangmin" },
			{ 2, "李静", 0, "体重管理", "diet_lijing" } };
	/** Per user id: the chat account bound through chat/bind (username, password). */
	private static final Map<Long, String[]> chatAccounts = new HashMap<>();
	/** Per user id: the day a dietician was assigned. */
	private static final Map<Long, LocalDate> assigned = new HashMap<>();

	static void register() {
		TangServer.route("/app/user/getStatus", p -> {
			User u = TangServer.user(p);
			Object[] d = dietician(u);
			String[] hx = chatAccounts.getOrDefault(u.id, new String[] { "", "" });
			JsonObject o = new JsonObject();
			o.addProperty("vipstatus", u.vipstatus);
			o.addProperty("diet_id", d == null ? 0 : (Integer) d[0]);
			o.addProperty("diet_hx_username", d == null ? "" : (String) d[4]);
			o.addProperty("hx_username", hx[0]);
			o.addProperty("hx_password", hx[1]);
			return o;
		});
		TangServer.route("/app/user/assignDietician", p -> {
			User u = TangServer.user(p);
			if (u.vipstatus == 0) {
				throw new Fail("请先购买服务");
			}
			Object[] d = dietician(u);
			if (d == null) {
				for (Object[] c : DIETICIANS) {
					if (d == null || guided(c) < guided(d)) {
						d = c;
					}
				}
				u.dietician = (String) d[4];
				assigned.put(u.id, LocalDate.now());
			}
			JsonObject o = new JsonObject();
			o.addProperty("diet_id", (Integer) d[0]);
			o.addProperty("diet_hx_username", (String) d[4]);
			return o;
		});
		TangServer.route("/app/chat/bind", p -> {
			User u = TangServer.user(p);
			chatAccounts.put(u.id, new String[] { TangServer.need(p, "username"), TangServer.need(p, "password") });
			return null;
		});
		TangServer.route("/app/dietician/getDetail", p -> {
			Object[] d = dietician(TangServer.user(p));
			JsonObject o = new JsonObject();
			if (d == null) {
				return o;
			}
			o.addProperty("id", (Integer) d[0]);
			o.addProperty("diet_name", (String) d[1]);
			o.addProperty("diet_level", (Integer) d[2]);
			o.addProperty("good_at", (String) d[3]);
			o.addProperty("score_service", score(d, "score_service"));
			o.addProperty("score_effect", score(d, "score_effect"));
			o.addProperty("guide_num", guided(d));
			LocalDate from = assigned.get(TangServer.user(p).id);
			if (from != null) {
				o.addProperty("interval", SERVICE_DAYS - ChronoUnit.DAYS.between(from, LocalDate.now()));
			}
			return o;
		});
		TangServer.route("/app/dietician/evaluation", p -> {
			User u = TangServer.user(p);
			Object[] d = dietician(u);
			if (d == null) {
				throw new Fail("该用户没有营养师");
			}
			JsonObject e = new JsonObject();
			e.addProperty("id", TangServer.nextId());
			e.addProperty("date", TangServer.today());
			e.addProperty("diet_id", (Integer) d[0]);
			for (String k : new String[] { "score_service", "score_effect" }) {
				float s = Float.parseFloat(TangServer.need(p, k));
				if (s <= 0 || s > 10) {
					throw new Fail("评分不正确");
				}
				e.addProperty(k, s);
			}
			e.addProperty("detail", p.getOrDefault("detail", ""));
			u.list("eval").add(e);
			return null;
		});
	}

	static void reset() {
		chatAccounts.clear();
		assigned.clear();
	}

	private static Object[] dietician(User u) {
		for (Object[] d : DIETICIANS) {
			if (d[4].equals(u.dietician)) {
				return d;
			}
		}
		return null;
	}

	private static int guided(Object[] d) {
		int n = 0;
		for (User u : TangServer.users.values()) {
			n += d[4].equals(u.dietician) ? 1 : 0;
		}
		return n;
	}

	/** The mean of the users' evaluations of this dietician (10 points), one decimal; 0 with none. */
	private static float score(Object[] d, String key) {
		float sum = 0;
		int n = 0;
		for (User u : TangServer.users.values()) {
			for (JsonObject e : u.list("eval")) {
				if (e.get("diet_id").getAsInt() == (Integer) d[0]) {
					sum += e.get(key).getAsFloat();
					n++;
				}
			}
		}
		return n == 0 ? 0 : Math.round(sum * 10 / n) / 10f;
	}
}
