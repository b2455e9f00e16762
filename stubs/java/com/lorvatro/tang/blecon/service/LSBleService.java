// Stand-in for the Bluetooth box library's service: answers the orders for the boxes that
// setBoxesInRange/setWeights describe (no device is reached).
package com.lorvatro.tang.blecon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.blecon.broadcast.filter.LSIntentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LSBleService extends Service {
	private static final List<String> boxes = new ArrayList<String>();
	private static int[] weights = new int[4];
	private static String connected;
	private static Context attached;

	/** The boxes in range, each named from its address (named); a connected box left out drops its connection (connectAbort). */
	public static synchronized void setBoxesInRange(String... macs) {
		boxes.clear();
		boxes.addAll(Arrays.asList(macs));
		if (connected != null && !boxes.contains(connected)) {
			connected = null;
			answer(ret("connectAbort"));
		}
	}

	/** The four compartment weights in the order the box sends them; sent at once while connected. */
	public static synchronized void setWeights(int... w) {
		weights = w.clone();
		if (connected != null) {
			answer(ret("weightData").putExtra("data", weights.clone()));
		}
	}

	public static synchronized String getConnected() {
		return connected;
	}

	public static synchronized void reset() {
		boxes.clear();
		weights = new int[4];
		connected = null;
	}

	/** Listens for orders on the application of this context (the service itself may not be running). */
	public static synchronized void attach(Context context) {
		Context app = context.getApplicationContext();
		if (app != attached) {
			attached = app;
			app.registerReceiver(orders, new IntentFilter(LSIntentFilter.ACTION_ORDER));
		}
	}

	private static Intent ret(String callback) {
		return new Intent(LSIntentFilter.ACTION_RETURN).putExtra("callback", callback);
	}

	private static void answer(Intent intent) {
		if (attached != null) {
			attached.sendBroadcast(intent);
		}
	}

	/** Gives the box the name it advertises, made from its address; under Robolectric a device's shadow keeps it. */
	private static BluetoothDevice named(BluetoothDevice box) {
		try {
			Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, box);
			shadow.getClass().getMethod("setName", String.class).invoke(shadow, "Tang-" + box.getAddress().substring(12).replace(":", ""));
		} catch (ReflectiveOperationException e) {
			// not under Robolectric: a real device reports its own name
		}
		return box;
	}

	private static final BroadcastReceiver orders = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (LSBleService.class) {
				switch (LSBleAction.valueOf(intent.getStringExtra("order"))) {
				case SCANDEVICE:
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if (adapter == null) {
						answer(ret("noBluetoothAdapter"));
						break;
					}
					for (String mac : boxes) {
						answer(ret("foundOneDevice").putExtra("device", named(adapter.getRemoteDevice(mac))));
					}
					answer(ret(boxes.isEmpty() ? "scanNotFindDevice" : "scanFindDevice"));
					answer(ret("scanFinish"));
					break;
				case STARTCONNECT:
					String mac = intent.getStringExtra("mac");
					if (boxes.contains(mac)) {
						connected = mac;
						answer(ret("connectSuccess"));
						answer(ret("weightData").putExtra("data", weights.clone()));
					} else {
						answer(ret("connectFail"));
					}
					break;
				case CLOSECONNECT:
					if (connected != null) {
						connected = null;
						answer(ret("connectFinish"));
					}
					break;
				case ZERO:
					weights = new int[4];
					answer(ret("zeroFinish"));
					break;
				case ALARM:
					if (connected != null) {
						answer(ret("alarmSuccess").putExtra("index", intent.getIntExtra("index", 0)));
					}
					break;
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		attach(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
