// Stand-in for the Bluetooth box library: sends orders to LSBleService and turns its answers into callbacks.
package com.lorvatro.blecon.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.blecon.broadcast.callback.LSBleActivityCallBack;
import com.lorvatro.blecon.broadcast.filter.LSIntentFilter;
import com.lorvatro.tang.blecon.service.LSBleService;

public class LSBleActivityReceiver extends BroadcastReceiver {
	private final LSBleActivityCallBack callBack;

	public LSBleActivityReceiver(LSBleActivityCallBack callBack) {
		this.callBack = callBack;
	}

	public void sendLSBroadcast(Context context, LSBleAction action) {
		sendLSBroadcast(context, action, null);
	}

	public void sendLSBroadcast(Context context, LSBleAction action, String mac) {
		send(context, new Intent(LSIntentFilter.ACTION_ORDER).putExtra("order", action.name()).putExtra("mac", mac));
	}

	/** 过量提醒：index 为格子号（从 1 起），isShake 是否震动 */
	public void sendLSBroadcast(Context context, int index, boolean isShake) {
		send(context, new Intent(LSIntentFilter.ACTION_ORDER).putExtra("order", LSBleAction.ALARM.name())
				.putExtra("index", index).putExtra("shake", isShake));
	}

	private void send(Context context, Intent order) {
		LSBleService.attach(context);
		context.sendBroadcast(order);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getStringExtra("callback")) {
		case "foundOneDevice":
			callBack.foundOneDevice(intent.getParcelableExtra("device"));
			break;
		case "scanFindDevice":
			callBack.scanFindDevice();
			break;
		case "scanNotFindDevice":
			callBack.scanNotFindDevice();
			break;
		case "scanFinish":
			callBack.scanFinish();
			break;
		case "noBluetoothAdapter":
			callBack.noBluetoothAdapter();
			break;
		case "connectSuccess":
			callBack.connectSuccess();
			break;
		case "connectFail":
			callBack.connectFail();
			break;
		case "connectAbort":
			callBack.connectAbort();
			break;
		case "connectFinish":
			callBack.connectFinish();
			break;
		case "weightData":
			callBack.weightData(intent.getIntArrayExtra("data"));
			break;
		case "zeroFinish":
			callBack.zeroFinish();
			break;
		case "alarmSuccess":
			callBack.alarmSuccess(intent.getIntExtra("index", 0));
			break;
		}
	}
}
