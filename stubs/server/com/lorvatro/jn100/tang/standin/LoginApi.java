// Stand-in for the app's HTTP server: sign-in, token and health archive paths (see TangServer).
package com.lorvatro.jn100.tang.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginApi {
	/** Options of /app/archive/getsymptom by type (1 recent status, 2 complications, 3 other diseases); item 0 is "none". */
	static final List<List<String>> SYMPTOMS = Arrays.asList(
			Arrays.asList("无", "口渴多饮", "多尿", "多食易饥", "体重下降", "乏力", "视物模糊"),
			Arrays.asList("无", "糖尿病肾病", "糖尿病视网膜病变", "糖尿病神经病变", "糖尿病足", "心脑血管病变"),
			Arrays.asList("无", "高血压", "高血脂", "痛风", "脂肪肝", "冠心病"));
	/** The profile fields holding positions in a SYMPTOMS list, with that list's type. */
	private static final String[] LISTS = {"recent_status", "complication", "other_disease"};
	private static final int[] LIST_TYPES = {1, 2, 3};
	private static final Map<String, String> codes = new ConcurrentHashMap<>();
	private static final Random random = new Random();

	static void register() {
		TangServer.route("/app/user/sendcode", p -> {
			String mobile = p.get("mobile");
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				throw new TangServer.Fail("手机号码格式不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("验证码 " + mobile + ": " + code);
			return null;
		});
		TangServer.route("/app/user/login", p -> {
			String mobile = TangServer.need(p, "mobile");
			if (!TangServer.need(p, "code").equals(codes.get(mobile))) {
				throw new TangServer.Fail("验证码错误");
			}
			TangServer.User u = user(mobile);
			JsonObject userInfo = new JsonObject();
			userInfo.addProperty("userid", u.id);
			userInfo.addProperty("username", u.nickname != null ? u.nickname : u.mobile);
			userInfo.addProperty("password", u.password);
			JsonObject profile = u.profile != null ? u.profile.deepCopy() : new JsonObject();
			profile.addProperty("vipstatus", u.vipstatus);
			JsonObject archiveInfo = new JsonObject();
			archiveInfo.add("profile", profile);
			JsonObject o = new JsonObject();
			o.add("userInfo", userInfo);
			o.add("archiveInfo", archiveInfo);
			o.add("tokenInfo", newToken(u));
			o.add("deviceInfo", TangServer.GSON.toJsonTree(u.devices));
			return o;
		});
		TangServer.route("/app/user/refreshtoken", p -> {
			String uid = TangServer.need(p, "uid");
			for (TangServer.User u : TangServer.users.values()) {
				if (String.valueOf(u.id).equals(uid) && u.password.equals(p.get("password"))) {
					return newToken(u);
				}
			}
			throw new TangServer.Fail("用户名或密码错误");
		});
		TangServer.route("/app/archive/getsymptom", p -> SYMPTOMS.get(Integer.parseInt(TangServer.need(p, "type")) - 1));
		TangServer.route("/app/archive/save", p -> {
			TangServer.User u = TangServer.user(p);
			JsonObject profile = new JsonObject();
			for (String k : UserApi.PROFILE) {
				profile.addProperty(k, TangServer.need(p, k));
			}
			u.profile = profile;
			return null;
		});
		TangServer.route("/app/archive/getInfos", p -> {
			TangServer.User u = TangServer.user(p);
			JsonObject o = u.profile != null ? u.profile.deepCopy() : new JsonObject();
			for (int i = 0; i < LISTS.length; i++) {
				JsonArray a = new JsonArray();
				if (o.has(LISTS[i])) {
					for (String pos : o.get(LISTS[i]).getAsString().split(",")) {
						JsonObject item = new JsonObject();
						item.addProperty("id", Integer.parseInt(pos));
						item.addProperty("val", SYMPTOMS.get(LIST_TYPES[i] - 1).get(Integer.parseInt(pos)));
						a.add(item);
					}
				}
				o.add(LISTS[i], a);
			}
			return o;
		});
	}

	static void reset() {
		codes.clear();
	}

	/** The user of this number; a new one is made unpaid, without profile or box. */
	private static synchronized TangServer.User user(String mobile) {
		TangServer.User u = TangServer.users.get(mobile);
		if (u == null) {
			u = new TangServer.User();
			u.id = TangServer.nextId();
			u.mobile = mobile;
			u.password = UUID.randomUUID().toString().substring(0, 8);
			TangServer.users.put(mobile, u);
		}
		return u;
	}

	private static JsonObject newToken(TangServer.User u) {
		u.token = UUID.randomUUID().toString();
		u.tokenTime = System.currentTimeMillis() / 1000;
		JsonObject t = new JsonObject();
		t.addProperty("token", u.token);
		t.addProperty("duration", TangServer.tokenDuration);
		return t;
	}

	/** Test call: the code last sent to this mobile number, or null. */
	public static String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** Test call: makes the user of this number (if new) with a filled health profile and/or a bound box. */
	public static TangServer.User seed(String mobile, boolean withProfile, String boxMac) {
		TangServer.User u = user(mobile);
		if (withProfile) {
			u.profile = new JsonObject();
			String[] values = {"1", "1970-05-20", "172", "68.5", "85", "1", "1", "1,2", "2015-03-01", "1", "1", "0"};
			for (int i = 0; i < values.length; i++) {
				u.profile.addProperty(UserApi.PROFILE[i], values[i]);
			}
		}
		if (boxMac != null) {
			JsonObject device = new JsonObject();
			device.addProperty("id", TangServer.nextId());
			device.addProperty("mac", boxMac);
			u.devices.add(device);
		}
		return u;
	}
}
