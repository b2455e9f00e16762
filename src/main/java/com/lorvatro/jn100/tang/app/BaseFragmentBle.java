/*
 * Base for pages that take Bluetooth callbacks. Each callback is an empty hook that a page
 * overrides, and MainActivity forwards the callbacks to the page on top. The dialog helpers
 * forward to the host only when it is a BaseBleFragmentActivity.
 */
package com.lorvatro.jn100.tang.app;

import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;

/**
 * 使用蓝牙的Fragment基类：宿主BaseBleFragmentActivity把蓝牙回调交给当前页面
 */
public class BaseFragmentBle extends BaseFragment {

	public void showBlueToothDialog(LsBluetoothMsgType msgType, LsJudgeDialog.JudgeListener listener) {
		if (getActivity() instanceof BaseBleFragmentActivity) {
			((BaseBleFragmentActivity) getActivity()).showBlueToothDialog(msgType, listener);
		}
	}

	public void closeBlueToothDialog() {
		if (getActivity() instanceof BaseBleFragmentActivity) {
			((BaseBleFragmentActivity) getActivity()).closeBlueToothDialog();
		}
	}

	public void connectSuccess() {
	}

	public void connectFail() {
	}

	public void connectAbort() {
	}

	public void scanFindDevice() {
	}

	public void scanFinish() {
	}

	public void scanNotFindDevice() {
	}

	public void weightData(int[] data) {
	}

	public void zeroFinish() {
	}
}
