/*
 * Checks for Bluetooth and requests to turn it on. The checks for classic and low-energy support
 * are static; the other methods are reached through one eagerly created shared instance.
 */
package com.lorvatro.jn100.tang.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 蓝牙是否可用、是否打开，请求打开蓝牙
 */
public class LsBluetoothHelp {
	public static final int REQUEST_ENABLE_BT = 1;
	private static LsBluetoothHelp help = new LsBluetoothHelp();

	public static LsBluetoothHelp getBluetoothHelp() {
		return help;
	}

	public static boolean isSupportBluetooth(Context context) {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public static boolean isSupportBle(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/** 1：蓝牙已打开，0：未打开 */
	public int checkBluetoothOn(Activity activity) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Also returns 0 on a device with no Bluetooth adapter, so 0 does not only mean that the
		// radio is off.
		return adapter != null && adapter.isEnabled() ? 1 : 0;
	}

	public void requestBluetoothOpen(Activity activity) {
		// The system asks the user to turn Bluetooth on. The answer comes back to the activity's
		// onActivityResult with REQUEST_ENABLE_BT as the request code.
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
	}
}
