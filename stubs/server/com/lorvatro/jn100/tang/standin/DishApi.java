// Stand-in for the app's HTTP server: the dish/* paths, over the dish data file dishes.json beside this class.
package com.lorvatro.jn100.tang.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorvatro.jn100.tang.standin.TangServer.Fail;
import com.lorvatro.jn100.tang.standin.TangServer.User;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DishApi {
	/** 每餐占全天热量（早、午、晚）与全天热量（大卡），智能配餐用 */
	static final float[] MEAL_SHARE = { 0.3f, 0.4f, 0.3f };
	static final int DAY_ENERGY = 1800;
	private static List<JsonObject> dishes;

	/** The dish data: id, name, gi, meals (1..3), energy/protein/fat/carbohydrate per 100 克, composes, raws, practices. */
	public static synchronized List<JsonObject> dishes() {
		if (dishes == null) {
			JsonArray ja = TangServer.GSON.fromJson(new InputStreamReader(
					DishApi.class.getResourceAsStream("dishes.json"), StandardCharsets.UTF_8), JsonArray.class);
			dishes = new ArrayList<>();
			ja.forEach(e -> dishes.add(e.getAsJsonObject()));
		}
		return dishes;
	}

	public static JsonObject dish(int id) throws Fail {
		for (JsonObject d : dishes()) {
			if (d.get("id").getAsInt() == id) {
				return d;
			}
		}
		throw new Fail("食物不存在");
	}

	/** Energy, protein, fat and carbohydrate of 100 克 (the app reads them per weight). */
	public static JsonObject rate(JsonObject d) {
		JsonObject r = new JsonObject();
		for (String k : new String[] { "energy", "protein", "fat", "carbohydrate" }) {
			r.add(k, d.get(k));
		}
		r.addProperty("energy_unit", "大卡");
		r.addProperty("weight", 100);
		r.addProperty("weight_unit", "克");
		return r;
	}

	/** Energy (大卡) of the given grams of a dish. */
	public static int energy(JsonObject d, float weight) {
		return Math.round(d.get("energy").getAsFloat() * weight / 100);
	}

	static void register() {
		TangServer.route("/app/dish/recommend", p -> {
			TangServer.user(p);
			String meal = p.get("meal_type");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : dishes()) {
				if (meal == null || d.getAsJsonArray("meals").contains(new JsonPrimitive(Integer.parseInt(meal)))) {
					l.add(d);
				}
			}
			return page(p, l);
		});
		TangServer.route("/app/dish/getUserCollect", p -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : TangServer.user(p).list("collect")) {
				l.add(0, dish(c.get("dish_id").getAsInt()));
			}
			return page(p, l);
		});
		TangServer.route("/app/dish/search", p -> {
			TangServer.user(p);
			String key = TangServer.need(p, "keyword");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : dishes()) {
				if (d.get("name").getAsString().contains(key)) {
					l.add(d);
				}
			}
			return page(p, l);
		});
		TangServer.route("/app/dish/synopsis", p -> {
			User u = TangServer.user(p);
			JsonObject d = dish(Integer.parseInt(TangServer.need(p, "dish_id")));
			JsonObject o = item(d);
			o.addProperty("image", System.getProperty("tang.server") + "/app/dish/image/" + d.get("id") + ".png");
			o.addProperty("collect", collected(u, d.get("id").getAsInt()) == null ? 0 : 1);
			return o;
		});
		TangServer.route("/app/dish/image", p -> {
			// the dish's picture: a plain square in the colour of its GI
			JsonObject d = dish(Integer.parseInt(TangServer.need(p, "file").replace(".png", "")));
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
			int[] colours = { 0x4CAF50, 0xFFC107, 0xF44336 };
			for (int i = 0; i < 64 * 64; i++) {
				img.setRGB(i % 64, i / 64, colours[Math.min(2, Math.max(0, d.get("gi").getAsInt()))]);
			}
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			try {
				javax.imageio.ImageIO.write(img, "png", out);
			} catch (java.io.IOException e) {
				throw new Fail(e.getMessage());
			}
			return out.toByteArray();
		});
		TangServer.route("/app/dish/detail", p -> {
			TangServer.user(p);
			JsonObject d = dish(Integer.parseInt(TangServer.need(p, "dish_id")));
			JsonObject o = new JsonObject();
			JsonArray main = new JsonArray();
			for (JsonElement c : d.getAsJsonArray("composes")) {
				JsonObject m = new JsonObject();
				m.add("name", c.getAsJsonArray().get(0));
				m.add("rank", c.getAsJsonArray().get(1));
				main.add(m);
			}
			o.add("mainComposes", main);
			JsonArray other = new JsonArray();
			String[][] names = { { "protein", "蛋白质" }, { "fat", "脂肪" }, { "carbohydrate", "碳水化合物" } };
			for (String[] n : names) {
				JsonObject c = new JsonObject();
				c.addProperty("name", n[1]);
				c.add("content", d.get(n[0]));
				c.addProperty("unit", "克");
				other.add(c);
			}
			o.add("otherComposes", other);
			o.add("characteristic", d.get("characteristic"));
			return o;
		});
		TangServer.route("/app/dish/practice", p -> {
			TangServer.user(p);
			JsonObject d = dish(Integer.parseInt(TangServer.need(p, "dish_id")));
			JsonObject o = new JsonObject();
			for (String k : new String[] { "mainRaws", "auxiliaryRaws", "seasonings" }) {
				JsonArray raws = new JsonArray();
				for (JsonElement r : d.getAsJsonArray(k)) {
					JsonObject raw = new JsonObject();
					raw.add("name", r.getAsJsonArray().get(0));
					raw.add("weight", r.getAsJsonArray().get(1));
					raws.add(raw);
				}
				o.add(k, raws);
			}
			o.add("practices", d.get("practices"));
			return o;
		});
		TangServer.route("/app/dish/collect", p -> {
			User u = TangServer.user(p);
			int id = dish(Integer.parseInt(TangServer.need(p, "dish_id"))).get("id").getAsInt();
			JsonObject c = collected(u, id);
			if (c != null) {
				u.list("collect").remove(c);
			} else {
				c = new JsonObject();
				c.addProperty("id", TangServer.nextId());
				c.addProperty("dish_id", id);
				u.list("collect").add(c);
			}
			return null;
		});
		TangServer.route("/app/dish/evaluation", p -> {
			TangServer.user(p);
			String[] ids = TangServer.need(p, "dish_ids").split(",");
			// meal_type 为餐别的两倍（0 早、2 午、4 晚）
			int meal = Integer.parseInt(TangServer.need(p, "meal_type")) / 2;
			// 本餐热量由各菜平分，按每 100 克热量折成推荐克重
			float share = DAY_ENERGY * MEAL_SHARE[meal] / ids.length;
			JsonArray list = new JsonArray();
			int gi = 0;
			float energy = 0, protein = 0, fat = 0, carbohydrate = 0;
			for (String s : ids) {
				JsonObject d = dish(Integer.parseInt(s.trim()));
				int weight = Math.round(share * 100 / d.get("energy").getAsFloat());
				JsonObject w = new JsonObject();
				w.add("id", d.get("id"));
				w.addProperty("weight", weight);
				list.add(w);
				gi = Math.max(gi, d.get("gi").getAsInt());
				energy += energy(d, weight);
				protein += d.get("protein").getAsFloat() * weight / 100;
				fat += d.get("fat").getAsFloat() * weight / 100;
				carbohydrate += d.get("carbohydrate").getAsFloat() * weight / 100;
			}
			JsonObject o = new JsonObject();
			o.add("dishes", list);
			o.addProperty("gi", gi);
			o.addProperty("nutrition", String.format("蛋白质%.0f克 脂肪%.0f克 碳水化合物%.0f克", protein, fat, carbohydrate));
			o.addProperty("energy", Math.round(energy) + "大卡");
			return o;
		});
	}

	static void reset() {
	}

	/** A dish as the lists show it: id, name, gi and energyWeightRate. */
	static JsonObject item(JsonObject d) {
		JsonObject o = new JsonObject();
		o.add("id", d.get("id"));
		o.add("name", d.get("name"));
		o.add("gi", d.get("gi"));
		o.add("energyWeightRate", rate(d));
		return o;
	}

	private static JsonObject collected(User u, int dishId) {
		for (JsonObject c : u.list("collect")) {
			if (c.get("dish_id").getAsInt() == dishId) {
				return c;
			}
		}
		return null;
	}

	/** One page (page from 1, pageSize) of the dishes, with currentPage, totalPages and totalRecords. */
	private static JsonObject page(Map<String, String> p, List<JsonObject> l) {
		int page = Integer.parseInt(p.getOrDefault("page", "1"));
		int size = Integer.parseInt(p.getOrDefault("pageSize", "30"));
		JsonArray ja = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) {
			ja.add(item(l.get(i)));
		}
		JsonObject o = new JsonObject();
		o.addProperty("currentPage", page);
		o.addProperty("totalPages", (l.size() + size - 1) / size);
		o.addProperty("totalRecords", l.size());
		o.add("dishes", ja);
		return o;
	}
}
