// Stand-in for the app's HTTP server: the record/* and glucose/* paths (the records tab), over the user's records.
package com.lorvatro.jn100.tang.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.standin.TangServer.Fail;
import com.lorvatro.jn100.tang.standin.TangServer.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

class RecordApi {
	/** 药名；药的 id 即其在表中的位置（应用按位置发送） */
	static final String[] MEDICINES = { "二甲双胍", "格列美脲", "阿卡波糖", "瑞格列奈", "胰岛素" };
	/** Kinds whose records mark a day in the calendar. */
	static final String[] DAY_KINDS = { "glucose", "dining", "meal", "medicine", "blutdruck", "weight", "waist" };

	static void register() {
		TangServer.route("/app/record/getRecordDate", p -> {
			User u = TangServer.user(p);
			String month = TangServer.need(p, "date").substring(0, 8);
			TreeSet<Integer> days = new TreeSet<>();
			for (String kind : DAY_KINDS) {
				for (JsonObject r : u.list(kind)) {
					String date = r.get("date").getAsString();
					if (date.startsWith(month)) {
						days.add(Integer.parseInt(date.substring(8)));
					}
				}
			}
			return days;
		});
		TangServer.route("/app/record/getInfoByDate", RecordApi::infoByDate);

		TangServer.route("/app/record/saveGlucose", p -> {
			User u = TangServer.user(p);
			String date = TangServer.need(p, "date");
			int type = Integer.parseInt(TangServer.need(p, "type"));
			float glucose = Float.parseFloat(TangServer.need(p, "glucose"));
			if (type < 0 || type > 6 || glucose < 1.1f || glucose > 35f) {
				throw new Fail("血糖值无效");
			}
			JsonObject r = glucose(u, date, type);
			if (r == null) {
				r = record(u, "glucose", date);
				r.addProperty("type", type);
			}
			r.addProperty("glucose", glucose);
			r.addProperty("level", level(glucose, type));
			return null;
		});
		TangServer.route("/app/record/delGlucose", p -> {
			User u = TangServer.user(p);
			JsonObject r = glucose(u, TangServer.need(p, "date"), Integer.parseInt(TangServer.need(p, "type")));
			if (r == null) {
				throw new Fail("记录不存在");
			}
			u.list("glucose").remove(r);
			return null;
		});

		TangServer.route("/app/record/getMedicines", p -> {
			TangServer.user(p);
			return MEDICINES;
		});
		TangServer.route("/app/record/saveMedicine", p -> {
			User u = TangServer.user(p);
			String date = TangServer.need(p, "date");
			int id = medicineId(p, "medicine");
			JsonObject r = medicine(u, date, id);
			if (r == null) {
				r = record(u, "medicine", date);
			}
			setMedicine(r, id, p);
			return null;
		});
		TangServer.route("/app/record/editMedicine", p -> {
			User u = TangServer.user(p);
			String date = TangServer.need(p, "date");
			JsonObject r = medicine(u, date, medicineId(p, "old_medicine"));
			if (r == null) {
				throw new Fail("记录不存在");
			}
			int id = medicineId(p, "new_medicine");
			JsonObject same = medicine(u, date, id);
			if (same != null && same != r) {
				u.list("medicine").remove(same);
			}
			setMedicine(r, id, p);
			return null;
		});
		TangServer.route("/app/record/delMedicine", p -> {
			User u = TangServer.user(p);
			JsonObject r = medicine(u, TangServer.need(p, "date"), medicineId(p, "medicine"));
			if (r == null) {
				throw new Fail("记录不存在");
			}
			u.list("medicine").remove(r);
			return null;
		});

		TangServer.route("/app/record/saveBlutdruck", p -> {
			int systolic = Integer.parseInt(TangServer.need(p, "systolic"));
			int diastolic = Integer.parseInt(TangServer.need(p, "diastolic"));
			JsonObject r = dayRecord(p, "blutdruck");
			r.addProperty("systolic", systolic);
			r.addProperty("diastolic", diastolic);
			return null;
		});
		TangServer.route("/app/record/saveWeight", p -> {
			dayRecord(p, "weight").addProperty("weight", Float.parseFloat(TangServer.need(p, "weight")));
			return null;
		});
		TangServer.route("/app/record/saveWaist", p -> {
			dayRecord(p, "waist").addProperty("waist", Integer.parseInt(TangServer.need(p, "waist")));
			return null;
		});
		for (String kind : new String[] { "Blutdruck", "Weight", "Waist" }) {
			TangServer.route("/app/record/del" + kind, p -> {
				User u = TangServer.user(p);
				JsonObject r = find(u.list(kind.toLowerCase()), TangServer.need(p, "date"));
				if (r == null) {
					throw new Fail("记录不存在");
				}
				u.list(kind.toLowerCase()).remove(r);
				return null;
			});
		}

		TangServer.route("/app/record/saveDining", p -> {
			User u = TangServer.user(p);
			setDining(record(u, "dining", TangServer.need(p, "date")), p);
			return null;
		});
		TangServer.route("/app/record/editDining", p -> {
			User u = TangServer.user(p);
			JsonObject r = byId(u.list("dining"), p);
			if (r != null) {
				setDining(r, p);
				return null;
			}
			// 用餐流程保存的一餐中的一道菜
			JsonObject f = mealDish(u, p);
			JsonObject dish = DishApi.dish(f.get("dish_id").getAsInt());
			float weight = Float.parseFloat(TangServer.need(p, "weight"));
			f.addProperty("weight", Math.round(weight));
			f.addProperty("energy", DishApi.energy(dish, weight));
			for (String k : HomeApi.COMPOSES) {
				f.addProperty(k, dish.get(k).getAsFloat() * weight / 100);
			}
			return null;
		});
		TangServer.route("/app/record/delDining", p -> {
			User u = TangServer.user(p);
			JsonObject r = byId(u.list("dining"), p);
			if (r != null) {
				u.list("dining").remove(r);
				return null;
			}
			JsonObject f = mealDish(u, p), meal = byId(u.list("meal"), p);
			meal.getAsJsonArray("dishes").remove(f);
			if (meal.getAsJsonArray("dishes").size() == 0) {
				u.list("meal").remove(meal);
			}
			return null;
		});

		TangServer.route("/app/glucose/getStatistic", RecordApi::statistic);
		TangServer.route("/app/glucose/getRecords", p -> {
			User u = TangServer.user(p);
			int page = Integer.parseInt(TangServer.need(p, "page"));
			int size = Integer.parseInt(TangServer.need(p, "pageSize"));
			// 从今天（或最晚一条）起逐日向前，到最早一条血糖记录为止；每日七个时间段，无值为 null
			List<JsonObject> all = u.list("glucose");
			JsonArray days = new JsonArray();
			if (all.isEmpty()) {
				return days;
			}
			String first = TangServer.today(), last = first;
			for (JsonObject r : all) {
				String d = r.get("date").getAsString();
				first = d.compareTo(first) < 0 ? d : first;
				last = d.compareTo(last) > 0 ? d : last;
			}
			LocalDate end = LocalDate.parse(first);
			LocalDate day = LocalDate.parse(last).minusDays((long) (page - 1) * size);
			for (int i = 0; i < size && !day.isBefore(end); i++, day = day.minusDays(1)) {
				JsonObject o = new JsonObject();
				o.addProperty("date", day.toString());
				JsonArray data = new JsonArray();
				for (int type = 0; type < 7; type++) {
					JsonObject r = glucose(u, day.toString(), type);
					data.add(r == null ? null : r.get("glucose"));
				}
				o.add("data", data);
				days.add(o);
			}
			return days;
		});
	}

	static void reset() {
	}

	/** 血糖水平 0 偏低、1 正常、2 偏高：低于 4.4；餐前（偶数时间段，睡前除外）高于 7.0，其余高于 10.0 */
	static int level(float glucose, int type) {
		if (glucose < 4.4f) {
			return 0;
		}
		return glucose > (type % 2 == 0 && type < 6 ? 7.0f : 10.0f) ? 2 : 1;
	}

	private static Object infoByDate(Map<String, String> p) throws Fail {
		User u = TangServer.user(p);
		String date = TangServer.need(p, "date");
		JsonObject o = new JsonObject();
		JsonArray glucoses = new JsonArray();
		for (int type = 0; type < 7; type++) {
			JsonObject r = glucose(u, date, type);
			if (r != null) {
				glucoses.add(r);
			}
		}
		o.add("glucoses", glucoses);
		JsonArray dining = new JsonArray();
		for (JsonObject r : u.list("dining")) {
			if (date.equals(r.get("date").getAsString())) {
				dining.add(r);
			}
		}
		for (JsonObject m : u.list("meal")) {
			if (date.equals(m.get("date").getAsString())) {
				for (JsonElement e : m.getAsJsonArray("dishes")) {
					JsonObject f = e.getAsJsonObject(), r = new JsonObject();
					r.add("id", m.get("id"));
					r.add("type", m.get("type"));
					r.add("dish_id", f.get("dish_id"));
					r.add("dish_name", f.get("name"));
					r.add("weight", f.get("weight"));
					r.add("energy", f.get("energy"));
					dining.add(r);
				}
			}
		}
		o.add("dining", dining);
		JsonArray medicine = new JsonArray();
		for (JsonObject r : u.list("medicine")) {
			if (date.equals(r.get("date").getAsString())) {
				medicine.add(r);
			}
		}
		o.add("medicine", medicine);
		JsonObject bp = find(u.list("blutdruck"), date);
		o.addProperty("systolic", bp == null ? 0 : bp.get("systolic").getAsInt());
		o.addProperty("diastolic", bp == null ? 0 : bp.get("diastolic").getAsInt());
		JsonObject weight = find(u.list("weight"), date);
		o.addProperty("weight", weight == null ? 0 : weight.get("weight").getAsFloat());
		JsonObject waist = find(u.list("waist"), date);
		o.addProperty("waist", waist == null ? 0 : waist.get("waist").getAsInt());
		return o;
	}

	/** type 1 一周、2 一个月、3 三个月（到今天为止） */
	private static Object statistic(Map<String, String> p) throws Fail {
		User u = TangServer.user(p);
		int days = new int[] { 7, 30, 90 }[Integer.parseInt(TangServer.need(p, "type")) - 1];
		String from = LocalDate.parse(TangServer.today()).minusDays(days - 1).toString();
		String to = TangServer.today();
		int[] times = new int[3];
		float[] sum = new float[2];
		int[] count = new int[2];
		JsonObject max = null, min = null;
		TreeMap<String, float[]> daily = new TreeMap<>();
		for (JsonObject r : u.list("glucose")) {
			String date = r.get("date").getAsString();
			if (date.compareTo(from) < 0 || date.compareTo(to) > 0) {
				continue;
			}
			float g = r.get("glucose").getAsFloat();
			int type = r.get("type").getAsInt();
			times[level(g, type)]++;
			if (type < 6) {
				sum[type % 2] += g;
				count[type % 2]++;
			}
			max = max == null || g > max.get("glucose").getAsFloat() ? r : max;
			min = min == null || g < min.get("glucose").getAsFloat() ? r : min;
			float[] d = daily.computeIfAbsent(date, k -> new float[2]);
			d[0] += g;
			d[1]++;
		}
		int total = times[0] + times[1] + times[2];
		JsonObject statistic = new JsonObject();
		String[] names = { "low", "normal", "high" };
		for (int i = 0; i < 3; i++) {
			JsonObject s = new JsonObject();
			s.addProperty("times", times[i]);
			s.addProperty("rate", total == 0 ? 0 : Math.round(times[i] * 100f / total));
			statistic.add(names[i], s);
		}
		statistic.addProperty("total", total);
		JsonObject compare = new JsonObject();
		compare.addProperty("max", max == null ? 0 : max.get("glucose").getAsFloat());
		compare.addProperty("min", min == null ? 0 : min.get("glucose").getAsFloat());
		if (max != null) {
			compare.add("maxType", max.get("type"));
			compare.add("minType", min.get("type"));
		}
		JsonObject average = new JsonObject();
		average.addProperty("beforeMeal", round1(count[0] == 0 ? 0 : sum[0] / count[0]));
		average.addProperty("afterMeal", round1(count[1] == 0 ? 0 : sum[1] / count[1]));
		JsonObject glucose = new JsonObject();
		glucose.add("compare", compare);
		glucose.add("average", average);
		JsonArray list = new JsonArray();
		daily.forEach((date, d) -> {
			JsonObject o = new JsonObject();
			o.addProperty("date", date);
			o.addProperty("glucose", round1(d[0] / d[1]));
			list.add(o);
		});
		JsonObject o = new JsonObject();
		o.add("statistic", statistic);
		o.add("glucose", glucose);
		o.add("list", list);
		return o;
	}

	private static float round1(float v) {
		return Math.round(v * 10) / 10f;
	}

	/** A new record of the kind for the date, with its id. */
	private static JsonObject record(User u, String kind, String date) {
		JsonObject r = new JsonObject();
		r.addProperty("id", TangServer.nextId());
		r.addProperty("date", date);
		u.list(kind).add(r);
		return r;
	}

	/** The one record of the kind on the request's date, made when missing (blood pressure, weight, waist). */
	private static JsonObject dayRecord(Map<String, String> p, String kind) throws Fail {
		User u = TangServer.user(p);
		String date = TangServer.need(p, "date");
		JsonObject r = find(u.list(kind), date);
		return r != null ? r : record(u, kind, date);
	}

	static JsonObject find(List<JsonObject> l, String date) {
		for (JsonObject r : l) {
			if (date.equals(r.get("date").getAsString())) {
				return r;
			}
		}
		return null;
	}

	private static JsonObject glucose(User u, String date, int type) {
		for (JsonObject r : u.list("glucose")) {
			if (date.equals(r.get("date").getAsString()) && r.get("type").getAsInt() == type) {
				return r;
			}
		}
		return null;
	}

	private static int medicineId(Map<String, String> p, String key) throws Fail {
		int id = Integer.parseInt(TangServer.need(p, key));
		if (id < 0 || id >= MEDICINES.length) {
			throw new Fail("药品不存在");
		}
		return id;
	}

	private static JsonObject medicine(User u, String date, int id) {
		for (JsonObject r : u.list("medicine")) {
			if (date.equals(r.get("date").getAsString()) && r.get("medicine_id").getAsInt() == id) {
				return r;
			}
		}
		return null;
	}

	private static void setMedicine(JsonObject r, int id, Map<String, String> p) throws Fail {
		r.addProperty("medicine_id", id);
		r.addProperty("medicine_name", MEDICINES[id]);
		r.addProperty("amount", Float.parseFloat(TangServer.need(p, "amount")));
	}

	/** The record of the request's id in the list, or null. */
	private static JsonObject byId(List<JsonObject> l, Map<String, String> p) throws Fail {
		int id = Integer.parseInt(TangServer.need(p, "id"));
		for (JsonObject r : l) {
			if (r.get("id").getAsInt() == id) {
				return r;
			}
		}
		return null;
	}

	/** The dish (dish_id) of the saved meal of the request's id (the records tab shows both as dining rows). */
	private static JsonObject mealDish(User u, Map<String, String> p) throws Fail {
		JsonObject meal = byId(u.list("meal"), p);
		int dishId = Integer.parseInt(TangServer.need(p, "dish_id"));
		if (meal != null) {
			for (JsonElement e : meal.getAsJsonArray("dishes")) {
				if (e.getAsJsonObject().get("dish_id").getAsInt() == dishId) {
					return e.getAsJsonObject();
				}
			}
		}
		throw new Fail("记录不存在");
	}

	/** Fills a dining record from the request: meal type, dish, grams and the energy they hold. */
	private static void setDining(JsonObject r, Map<String, String> p) throws Fail {
		JsonObject dish = DishApi.dish(Integer.parseInt(TangServer.need(p, "dish_id")));
		float weight = Float.parseFloat(TangServer.need(p, "weight"));
		r.addProperty("date", TangServer.need(p, "date"));
		r.addProperty("type", Integer.parseInt(TangServer.need(p, "type")));
		r.add("dish_id", dish.get("id"));
		r.add("dish_name", dish.get("name"));
		r.addProperty("weight", weight);
		r.addProperty("energy", DishApi.energy(dish, weight));
		r.addProperty("duration", p.getOrDefault("duration", "0"));
	}
}
