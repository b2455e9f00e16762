// Stand-in for the Bluetooth box library: the answers of LSBleService, as LSBleActivityReceiver hands them on.
package com.lorvatro.blecon.broadcast.callback;

import android.bluetooth.BluetoothDevice;

public interface LSBleActivityCallBack {
	void alarmSuccess(int index);

	void connectFinish();

	void connectFail();

	void scanFinish();

	void bleConnectSuccess();

	void connectSuccess();

	void connectAbort();

	void standardFinish();

	void recoveryFinish();

	void zeroFinish();

	void foundOneDevice(BluetoothDevice device);

	void scanFindDevice();

	void scanNotFindDevice();

	void weightData(int[] data);

	void changeNameFail();

	void changeNameFinish();

	void noBluetoothAdapter();

	void noSupportBle();
}
