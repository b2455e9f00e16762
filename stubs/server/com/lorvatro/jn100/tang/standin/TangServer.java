// Stand-in for the app's HTTP server: the paths of net/RequestCommand on 127.0.0.1, state kept in memory.
package com.lorvatro.jn100.tang.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TangServer {
	/** A handler gets the request's fields and returns the answer's data. */
	public interface Api {
		Object answer(Map<String, String> p) throws Fail;
	}

	/** An error answer: its code and its message. */
	public static class Fail extends Exception {
		public final int code;

		public Fail(String message) {
			this(1, message);
		}

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static class User {
		public long id;
		public String mobile, password, nickname, token, dietician;
		public long tokenTime;
		public int vipstatus;
		public JsonObject profile;
		public List<JsonObject> devices = new ArrayList<>();
		final Map<String, List<JsonObject>> records = new HashMap<>();

		public synchronized List<JsonObject> list(String kind) {
			List<JsonObject> l = records.get(kind);
			if (l == null) {
				records.put(kind, l = new ArrayList<>());
			}
			return l;
		}
	}

	public static final Gson GSON = new Gson();
	/** Seconds a token lasts, as LoginApi hands it out in tokenInfo.duration. */
	public static long tokenDuration = 7200;
	public static final Map<String, User> users = new ConcurrentHashMap<>();
	private static final Map<String, Api> routes = new LinkedHashMap<>();
	private static HttpServer server;
	private static int ids;

	/** Starts the server once and points the app at it (system property tang.server). */
	public static synchronized String start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				byte[] out;
				String type = "application/json; charset=utf-8";
				try {
					Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
					p.putAll(parse(read(exchange.getRequestBody())));
					Object answer = answer(exchange.getRequestURI().getPath(), p);
					if (answer instanceof byte[]) {
						out = (byte[]) answer;
						type = "image/png";
					} else {
						out = answer.toString().getBytes(StandardCharsets.UTF_8);
					}
				} catch (Exception e) {
					e.printStackTrace();
					out = envelope(500, String.valueOf(e), null).getBytes(StandardCharsets.UTF_8);
				}
				exchange.getResponseHeaders().add("Content-Type", type);
				exchange.sendResponseHeaders(200, out.length);
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(out);
				}
			});
			server.start();
			register();
		}
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("tang.server", address);
		return address;
	}

	private static void register() {
		LoginApi.register();
		HomeApi.register();
		RecordApi.register();
		DishApi.register();
		UserApi.register();
		ChatApi.register();
		DeviceApi.register();
	}

	/** Forgets every user and record. */
	public static synchronized void reset() {
		users.clear();
		ids = 0;
		tokenDuration = 7200;
		LoginApi.reset();
		HomeApi.reset();
		RecordApi.reset();
		DishApi.reset();
		UserApi.reset();
		ChatApi.reset();
		DeviceApi.reset();
	}

	public static synchronized void route(String path, Api api) {
		routes.put(path, api);
	}

	public static synchronized int nextId() {
		return ++ids;
	}

	/** The envelope of the path's answer; a handler's byte[] (a file such as an image) is sent as it is. */
	static Object answer(String path, Map<String, String> p) {
		Api api;
		synchronized (TangServer.class) {
			api = routes.get(path);
			if (api == null && path.lastIndexOf('/') > 0) {
				// a file under a route: /app/dish/image/3.png is /app/dish/image with file=3.png
				api = routes.get(path.substring(0, path.lastIndexOf('/')));
				p.put("file", path.substring(path.lastIndexOf('/') + 1));
			}
		}
		if (api == null) {
			return envelope(404, "未知接口" + path, null);
		}
		try {
			Object data = api.answer(p);
			return data instanceof byte[] ? data : envelope(0, "成功", data);
		} catch (Fail f) {
			return envelope(f.code, f.getMessage(), null);
		}
	}

	private static String envelope(int code, String message, Object data) {
		JsonObject o = new JsonObject();
		JsonArray codes = new JsonArray();
		codes.add(code);
		JsonArray messages = new JsonArray();
		messages.add(message);
		o.add("codes", codes);
		o.add("messages", messages);
		o.add("data", GSON.toJsonTree(data));
		return GSON.toJson(o);
	}

	/** The signed-in user of the request's token: code 20001 for an unknown token, 20002 for an expired one. */
	public static User user(Map<String, String> p) throws Fail {
		String token = p.get("token");
		for (User u : users.values()) {
			if (token != null && token.equals(u.token)) {
				if (System.currentTimeMillis() / 1000 - u.tokenTime > tokenDuration) {
					throw new Fail(20002, "token已过期");
				}
				return u;
			}
		}
		throw new Fail(20001, "token无效");
	}

	/** Test call: a membership is bought (vipstatus 1 member, 2 and 4 to renew, 0 unpaid). */
	public static void setVipstatus(String mobile, int vipstatus) {
		users.get(mobile).vipstatus = vipstatus;
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String need(Map<String, String> p, String key) throws Fail {
		String v = p.get(key);
		if (v == null || v.isEmpty()) {
			throw new Fail("缺少参数" + key);
		}
		return v;
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> p = new HashMap<>();
		if (s == null || s.isEmpty()) {
			return p;
		}
		if (s.startsWith("{")) {
			JsonObject o = GSON.fromJson(s, JsonObject.class);
			o.entrySet().forEach(e -> p.put(e.getKey(), e.getValue().getAsString()));
			return p;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}
}
