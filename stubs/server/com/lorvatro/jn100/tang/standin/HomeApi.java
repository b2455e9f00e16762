// Stand-in for the app's HTTP server: the daily/*, meal/* and treatment/getPlan paths (see TangServer).
package com.lorvatro.jn100.tang.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.standin.TangServer.Fail;
import com.lorvatro.jn100.tang.standin.TangServer.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records kept here: "meal" {id, date, type (0..2), dishes[{dish_id, name, gi, weight, energy, protein, fat,
 * carbohydrate}]}, "brought" {id, date, type, dish_ids "a,b,c,d" (0 empty)}, "pabulum" {id, date, type, medicine, amount}.
 */
class HomeApi {
	static final String[] COMPOSES = { "carbohydrate", "protein", "fat" };
	/** Energy share of carbohydrate, protein and fat, and their kcal per gram. */
	static final float[] COMPOSE_SHARE = { 0.55f, 0.15f, 0.30f }, COMPOSE_KCAL = { 4, 4, 9 };
	/** Plan drugs: disease, name, dosage, frequency, extras, meals taken at ("012"). */
	static final String[][] DRUGS = {
			{ "2型糖尿病", "二甲双胍", "0.5g", "每日三次", "随餐服用", "012" },
			{ "2型糖尿病", "门冬胰岛素", "6U", "每日三次", "餐前注射", "012" },
			{ "高血压", "氨氯地平", "5mg", "每日一次", "早餐后服用", "0" },
			{ "高血脂", "阿托伐他汀", "20mg", "每日一次", "晚餐后服用", "2" } };
	static final String[][] NUTRITIONAL = { { "复合维生素B", "1片", "每日一次", "早餐后" }, { "钙片", "600mg", "每日一次", "晚餐后" } };
	static final String[][] SPORTS = { { "快走", "每天30分钟，餐后1小时进行" }, { "太极拳", "每周3次，每次20分钟" } };
	static final String[] GLUCOSE_NAMES = { "餐前血糖", "餐后血糖" };

	static void register() {
		TangServer.route("/app/daily/getHome", p -> {
			User u = TangServer.user(p);
			int type = meal(p, "type");
			String date = TangServer.need(p, "date");
			JsonArray ja = new JsonArray();
			if (type == 0) {
				JsonObject w = dayRecord(u, "weight", date), wa = dayRecord(u, "waist", date), b = dayRecord(u, "blutdruck", date);
				ja.add(task("weight", "记录体重", w == null ? null : "体重 " + w.get("weight").getAsString() + "kg"));
				ja.add(task("waist", "记录腰围", wa == null ? null : "腰围 " + wa.get("waist").getAsString() + "cm"));
				ja.add(task("blutdruck", "记录血压", b == null ? null
						: "血压 " + b.get("systolic").getAsInt() + "/" + b.get("diastolic").getAsInt() + "mmHg"));
			}
			ja.add(glucoseTask(u, date, "before", type * 2));
			ja.add(glucoseTask(u, date, "after", type * 2 + 1));
			if (type == 2) {
				ja.add(glucoseTask(u, date, "sleep", 6));
			}
			for (String[] d : drugs(u)) {
				if (d[5].indexOf('0' + type) >= 0) {
					JsonObject t = new JsonObject();
					t.addProperty("name", "medicine");
					t.addProperty("value", d[1]);
					t.addProperty("amount", d[2]);
					t.addProperty("status", 0);
					for (JsonObject r : u.list("pabulum")) {
						if (date.equals(str(r, "date")) && r.get("type").getAsInt() == type && d[1].equals(str(r, "medicine"))) {
							t.addProperty("status", 1);
							t.add("re_id", r.get("id"));
						}
					}
					ja.add(t);
				}
			}
			return ja;
		});
		TangServer.route("/app/daily/savePabulum", p -> {
			User u = TangServer.user(p);
			JsonObject r = new JsonObject();
			r.addProperty("id", TangServer.nextId());
			r.addProperty("date", TangServer.need(p, "date"));
			r.addProperty("type", meal(p, "type"));
			r.addProperty("medicine", TangServer.need(p, "medicine"));
			r.addProperty("amount", p.getOrDefault("amount", ""));
			u.list("pabulum").add(r);
			return r;
		});
		TangServer.route("/app/daily/delPabulum", p -> {
			List<JsonObject> l = TangServer.user(p).list("pabulum");
			String id = TangServer.need(p, "id");
			if (!l.removeIf(r -> id.equals(str(r, "id")))) {
				throw new Fail("记录不存在");
			}
			return null;
		});
		TangServer.route("/app/meal/getComposRate", p -> {
			List<JsonObject> foods = foods(TangServer.user(p), TangServer.need(p, "date"), meal(p, "meal_type"));
			JsonObject o = new JsonObject();
			o.addProperty("recommend", Math.round(mealEnergy(meal(p, "meal_type"))));
			if (!foods.isEmpty()) {
				o.addProperty("eaten", Math.round(sum(foods, "energy")));
			}
			return o;
		});
		TangServer.route("/app/meal/getMealReport", p -> {
			int type = meal(p, "meal_type");
			List<JsonObject> foods = foods(TangServer.user(p), TangServer.need(p, "date"), type);
			if (foods.isEmpty()) {
				throw new Fail("本餐暂无用餐记录");
			}
			float recommend = mealEnergy(type), eaten = sum(foods, "energy");
			JsonArray rate = new JsonArray();
			int off = 0;
			for (int i = 0; i < COMPOSES.length; i++) {
				int pct = Math.round(sum(foods, COMPOSES[i]) * 100 / target(type, i));
				rate.add(pct);
				off += Math.min(Math.abs(pct - 100), 100);
			}
			JsonObject energy = new JsonObject();
			energy.addProperty("recommend", Math.round(recommend));
			energy.addProperty("eaten", Math.round(eaten));
			JsonArray list = new JsonArray();
			for (JsonObject f : foods) {
				JsonObject o = new JsonObject();
				o.add("name", f.get("name"));
				o.add("gi", f.get("gi"));
				o.add("weight", f.get("weight"));
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.addProperty("mealScore", 100 - off / COMPOSES.length);
			o.add("energy", energy);
			o.add("composeRate", rate);
			o.addProperty("comment", eaten > recommend * 1.1f ? "本餐热量偏高，下一餐请适当减少主食。"
					: eaten < recommend * 0.9f ? "本餐热量偏低，请注意营养充足。" : "本餐热量适中，请继续保持。");
			o.add("foods", list);
			return o;
		});
		TangServer.route("/app/meal/getRecommendComposes", p -> {
			TangServer.user(p);
			int type = Integer.parseInt(TangServer.need(p, "meal_type")) / 2;
			JsonObject o = new JsonObject();
			o.addProperty("energy", mealEnergy(type));
			for (int i = 0; i < COMPOSES.length; i++) {
				o.addProperty(COMPOSES[i], target(type, i));
			}
			return o;
		});
		TangServer.route("/app/meal/saveMeal", p -> {
			User u = TangServer.user(p);
			String[] ids = TangServer.need(p, "dish_ids").split(","), weights = TangServer.need(p, "dish_weights").split(",");
			if (ids.length != weights.length) {
				throw new Fail("菜品与重量不符");
			}
			JsonArray dishes = new JsonArray();
			for (int i = 0; i < ids.length; i++) {
				JsonObject d = DishApi.dish(Integer.parseInt(ids[i].trim()));
				float w = Float.parseFloat(weights[i]);
				JsonObject f = new JsonObject();
				f.add("dish_id", d.get("id"));
				f.add("name", d.get("name"));
				f.add("gi", d.get("gi"));
				f.addProperty("weight", Math.round(w));
				f.addProperty("energy", DishApi.energy(d, w));
				for (String k : COMPOSES) {
					f.addProperty(k, d.get(k).getAsFloat() * w / 100);
				}
				dishes.add(f);
			}
			JsonObject m = new JsonObject();
			m.addProperty("id", TangServer.nextId());
			m.addProperty("date", TangServer.need(p, "date"));
			m.addProperty("type", meal(p, "meal_type"));
			m.add("dishes", dishes);
			u.list("meal").add(m);
			return m;
		});
		TangServer.route("/app/meal/saveBroughtDining", p -> {
			User u = TangServer.user(p);
			String date = TangServer.need(p, "date"), ids = TangServer.need(p, "dish_ids");
			int type = meal(p, "meal_type");
			String[] s = ids.split(",");
			if (s.length != 4) {
				throw new Fail("饭盒为四格");
			}
			for (String id : s) {
				if (!"0".equals(id)) {
					DishApi.dish(Integer.parseInt(id));
				}
			}
			u.list("brought").removeIf(r -> date.equals(str(r, "date")) && r.get("type").getAsInt() == type);
			JsonObject r = new JsonObject();
			r.addProperty("id", TangServer.nextId());
			r.addProperty("date", date);
			r.addProperty("type", type);
			r.addProperty("dish_ids", ids);
			u.list("brought").add(r);
			return null;
		});
		TangServer.route("/app/meal/getBroughtDining", p -> {
			User u = TangServer.user(p);
			String date = TangServer.need(p, "date");
			int type = meal(p, "meal_type");
			for (JsonObject r : u.list("brought")) {
				if (date.equals(str(r, "date")) && r.get("type").getAsInt() == type) {
					JsonArray ja = new JsonArray();
					for (String id : str(r, "dish_ids").split(",")) {
						if ("0".equals(id)) {
							ja.add(0.0);
						} else {
							ja.add(DishApi.item(DishApi.dish(Integer.parseInt(id))));
						}
					}
					return ja;
				}
			}
			return new JsonObject();
		});
		TangServer.route("/app/treatment/getPlan", p -> plan(TangServer.user(p)));
	}

	static void reset() {
	}

	private static JsonObject plan(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("date", TangServer.today());
		JsonObject g = latest(u, "glucose"), w = latest(u, "weight"), b = latest(u, "blutdruck"), h = null;
		for (JsonObject r : u.list("inspect")) {
			if (r.has("hbalc")) {
				h = r;
			}
		}
		JsonObject glucose = new JsonObject();
		glucose.addProperty("type", g == null ? 0 : g.get("type").getAsInt());
		if (g != null) {
			float v = g.get("glucose").getAsFloat();
			glucose.addProperty("amount", v);
			glucose.addProperty("level", RecordApi.level(v, g.get("type").getAsInt()));
		}
		o.add("glucose", level(glucose, g));
		JsonObject weight = new JsonObject();
		Float kg = w != null ? w.get("weight").getAsFloat() : profile(u, "weight");
		Float height = profile(u, "height");
		if (kg != null && height != null) {
			weight.addProperty("amount", kg);
			weight.addProperty("level", level(kg / (height / 100) / (height / 100), 18.5f, 24f));
		}
		o.add("weight", level(weight, kg == null || height == null ? null : weight));
		JsonObject blutdruck = new JsonObject();
		if (b != null) {
			int sys = b.get("systolic").getAsInt(), dia = b.get("diastolic").getAsInt();
			blutdruck.addProperty("systolic", sys);
			blutdruck.addProperty("diastolic", dia);
			blutdruck.addProperty("level", sys < 90 || dia < 60 ? 0 : sys >= 140 || dia >= 90 ? 2 : 1);
		}
		o.add("blutdruck", level(blutdruck, b));
		JsonObject hbalc = new JsonObject();
		if (h != null) {
			hbalc.addProperty("amount", h.get("hbalc").getAsString() + "%");
			hbalc.addProperty("level", level(h.get("hbalc").getAsFloat(), 4f, 7f));
		}
		o.add("hbalc", level(hbalc, h));
		JsonObject target = new JsonObject();
		target.addProperty("before", "4.4-7.0mmol/L");
		target.addProperty("after", "<10.0mmol/L");
		o.add("suger_target", target);
		JsonArray detect = new JsonArray();
		for (int t : new int[] { 0, 1, 3, 5, 6 }) {
			detect.add(t);
		}
		o.add("suger_detect", detect);
		JsonObject dining = new JsonObject();
		dining.addProperty("kilocalorie", DishApi.DAY_ENERGY);
		for (int i = 0; i < COMPOSES.length; i++) {
			dining.addProperty(COMPOSES[i], Math.round(DishApi.DAY_ENERGY * COMPOSE_SHARE[i] / COMPOSE_KCAL[i]));
		}
		o.add("dining", dining);
		JsonArray treatment = new JsonArray();
		for (String[] d : drugs(u)) {
			JsonObject t = null;
			for (JsonElement e : treatment) {
				if (e.getAsJsonObject().get("disease").getAsString().equals(d[0])) {
					t = e.getAsJsonObject();
				}
			}
			if (t == null) {
				t = new JsonObject();
				t.addProperty("disease", d[0]);
				t.add("drugs", new JsonArray());
				treatment.add(t);
			}
			t.getAsJsonArray("drugs").add(row(new String[] { "name", "dosage", "frequency", "extras" }, d[1], d[2], d[3], d[4]));
		}
		o.add("treatment", treatment);
		JsonArray nutritional = new JsonArray();
		for (String[] n : NUTRITIONAL) {
			nutritional.add(row(new String[] { "name", "dosage", "frequency", "extras" }, n));
		}
		o.add("nutritional", nutritional);
		JsonArray sports = new JsonArray();
		for (String[] s : SPORTS) {
			sports.add(row(new String[] { "name", "desc" }, s));
		}
		o.add("sports", sports);
		return o;
	}

	/** The plan's drugs for the user: diabetes by the archive's treatment (1 pills, 2 insulin, 3 both), then other diseases. */
	private static List<String[]> drugs(User u) {
		List<String[]> l = new ArrayList<>();
		Float treatment = profile(u, "treatment");
		int t = treatment == null ? 0 : treatment.intValue();
		String others = u.profile == null || !u.profile.has("other_disease") ? "" : u.profile.get("other_disease").getAsString();
		List<String> diseases = new ArrayList<>();
		for (String i : others.split(",")) {
			if (i.matches("[1-9]")) {
				diseases.add(LoginApi.SYMPTOMS.get(2).get(Integer.parseInt(i)));
			}
		}
		for (int i = 0; i < DRUGS.length; i++) {
			if (i < 2 ? (t & (i + 1)) != 0 : diseases.contains(DRUGS[i][0])) {
				l.add(DRUGS[i]);
			}
		}
		return l;
	}

	private static JsonObject row(String[] keys, String... values) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keys.length; i++) {
			o.addProperty(keys[i], values[i]);
		}
		return o;
	}

	/** level -1 when there is no record. */
	private static JsonObject level(JsonObject o, JsonObject record) {
		if (record == null) {
			o.addProperty("level", -1);
		}
		return o;
	}

	/** 0 low, 1 normal, 2 high. */
	private static int level(float v, float low, float high) {
		return v < low ? 0 : v > high ? 2 : 1;
	}

	private static Float profile(User u, String key) {
		try {
			return u.profile == null || !u.profile.has(key) ? null : Float.parseFloat(u.profile.get(key).getAsString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The user's latest record of a kind, by date and then by order of saving. */
	private static JsonObject latest(User u, String kind) {
		JsonObject last = null;
		for (JsonObject r : u.list(kind)) {
			if (last == null || str(r, "date").compareTo(str(last, "date")) >= 0) {
				last = r;
			}
		}
		return last;
	}

	private static JsonObject dayRecord(User u, String kind, String date) {
		JsonObject found = null;
		for (JsonObject r : u.list(kind)) {
			if (date.equals(str(r, "date"))) {
				found = r;
			}
		}
		return found;
	}

	private static JsonObject glucoseTask(User u, String date, String name, int glucoseType) {
		JsonObject found = null;
		for (JsonObject r : u.list("glucose")) {
			if (date.equals(str(r, "date")) && r.get("type").getAsInt() == glucoseType) {
				found = r;
			}
		}
		String what = glucoseType == 6 ? "睡前血糖" : GLUCOSE_NAMES[glucoseType % 2];
		return task(name, "测量" + what, found == null ? null : what + " " + found.get("glucose").getAsString() + "mmol/L");
	}

	/** A task: undone shows value, done shows title. */
	private static JsonObject task(String name, String value, String title) {
		JsonObject t = new JsonObject();
		t.addProperty("name", name);
		t.addProperty("value", value);
		t.addProperty("status", title == null ? 0 : 1);
		if (title != null) {
			t.addProperty("title", title);
		}
		return t;
	}

	/** The foods of the meals saved for that date and meal. */
	private static List<JsonObject> foods(User u, String date, int type) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : u.list("meal")) {
			if (date.equals(str(m, "date")) && m.get("type").getAsInt() == type) {
				m.getAsJsonArray("dishes").forEach(e -> l.add(e.getAsJsonObject()));
			}
		}
		return l;
	}

	private static float sum(List<JsonObject> l, String key) {
		float s = 0;
		for (JsonObject o : l) {
			s += o.get(key).getAsFloat();
		}
		return s;
	}

	/** The meal's energy target (kcal), as dish/evaluation portions it. */
	static float mealEnergy(int type) {
		return DishApi.DAY_ENERGY * DishApi.MEAL_SHARE[type];
	}

	/** Grams of compose i (COMPOSES) the meal should hold. */
	private static float target(int type, int i) {
		return Math.round(mealEnergy(type) * COMPOSE_SHARE[i] / COMPOSE_KCAL[i]);
	}

	/** A meal type 0..2 from the request. */
	private static int meal(Map<String, String> p, String key) throws Fail {
		int t = Integer.parseInt(TangServer.need(p, key));
		if (t < 0 || t > 2) {
			throw new Fail("餐次有误");
		}
		return t;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}
}
