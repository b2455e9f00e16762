// Stand-in for the app's HTTP server: binding a box, its service plan and the user's box (see TangServer).
package com.lorvatro.jn100.tang.standin;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.standin.TangServer.Fail;
import com.lorvatro.jn100.tang.standin.TangServer.User;

import java.util.HashSet;
import java.util.Set;

public class DeviceApi {
	/** Ids of the boxes whose service plan is bound. */
	private static final Set<Integer> planned = new HashSet<>();

	static void register() {
		// A user has one box (fields of DeviceInfo: id, mac); device_id asks for the plan while it is not bound.
		TangServer.route("/App/device/bindDevice", p -> {
			User u = TangServer.user(p);
			String mac = TangServer.need(p, "mac");
			JsonObject device = find(u, "mac", mac);
			if (device == null) {
				device = new JsonObject();
				device.addProperty("id", TangServer.nextId());
				device.addProperty("mac", mac);
			}
			u.devices.clear();
			u.devices.add(device);
			JsonObject o = new JsonObject();
			if (!planned.contains(device.get("id").getAsInt())) {
				o.addProperty("device_id", device.get("id").getAsInt());
			}
			return o;
		});
		TangServer.route("/App/device/bindPlan", p -> {
			JsonObject device = find(TangServer.user(p), "id", TangServer.need(p, "device_id"));
			if (device == null) {
				throw new Fail("设备不存在");
			}
			planned.add(device.get("id").getAsInt());
			return device;
		});
		TangServer.route("/app/user/getMyDeviceInfo", p -> {
			User u = TangServer.user(p);
			if (u.devices.isEmpty()) {
				throw new Fail("未绑定设备");
			}
			return u.devices.get(0);
		});
	}

	static void reset() {
		planned.clear();
	}

	/** Test call: whether the plan of this box is bound. */
	public static boolean isPlanned(int deviceId) {
		return planned.contains(deviceId);
	}

	private static JsonObject find(User u, String key, String value) {
		for (JsonObject d : u.devices) {
			if (d.get(key).getAsString().equals(value)) {
				return d;
			}
		}
		return null;
	}
}
