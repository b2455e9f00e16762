/*
 * Base activity that links a screen to the Bluetooth connection service. On create it starts and
 * binds LSBleService and registers an LSBleActivityReceiver, which both sends command broadcasts
 * and calls back into this class. The callback overrides keep isConnected in step with connection
 * events, and most other callbacks are empty hooks for subclasses. Alarm broadcasts repeat on
 * background threads, each controlled by one of four volatile flags that alarmSuccess or onDestroy
 * clears.
 */
package com.lorvatro.jn100.tang.app;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.lorvatro.blecon.broadcast.LSBleActivityReceiver;
import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.blecon.broadcast.callback.LSBleActivityCallBack;
import com.lorvatro.blecon.broadcast.filter.LSIntentFilter;
import com.lorvatro.jn100.tang.dialog.LsBluetoothDialog;
import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.dialog.LsProgressDialog;
import com.lorvatro.tang.blecon.service.LSBleService;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi") public class BaseBleFragmentActivity extends BaseFragmentActivity implements LSBleActivityCallBack {
	/**
	 * Uses the runtime class name, so each subclass reports its own page name to the analytics
	 * calls in onResume and onPause.
	 */
	public final String TAG = getClass().getSimpleName();
	public LsBluetoothDialog bluetoothDialog;//蓝牙连接主对话框
	public LsProgressDialog progressDialog;
	LSBleActivityReceiver receiver;
	/**
	 * 是否连接标记
	 */
	public boolean isConnected = false;
	public boolean mActivityIsShow = false;
	/**
	 * True only between onResume and onPause, so it tells whether this screen is in the
	 * foreground.
	 */
	public boolean mShow = false;

	/**
	 * 显示蓝牙对话框
	 * @param msgType
	 * @param listener
	 */
	public void showBlueToothDialog(LsBluetoothMsgType msgType, LsJudgeDialog.JudgeListener listener) {
		// Closing drops the reference only when the dialog is showing, so a visible dialog is
		// replaced by a new instance, while a hidden one is reused and shown again with the new
		// type and listener.
		closeBlueToothDialog();
		if (bluetoothDialog == null) {
			bluetoothDialog = new LsBluetoothDialog(this,msgType, listener);
		}
		bluetoothDialog.show(msgType, listener);
	}

	// 关闭蓝牙对话框
	public void closeBlueToothDialog() {
		if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
			bluetoothDialog.cancel();
			bluetoothDialog = null;
		}
	}

	/**
	 * 显示ProgressDialog
	 */
	@Override
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new LsProgressDialog(this);
			// The progress dialog can't be closed by the user, so every showProgressDialog needs a
			// matching closeProgressDialog.
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	/**
	 * 关闭ProgressDialog
	 */
	@Override
	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Dismiss keeps the instance, so the next showProgressDialog reuses it instead of
			// building a new one.
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LsAppManager.addActivity(this);
		if(getActionBar() != null){
			getActionBar().hide();
		}
		// The receiver must exist before any send method runs, because sendBleOrder,
		// sendConnectOrder and the alarm threads all broadcast through it.
		receiver = new LSBleActivityReceiver(this);//广播接收器
		startLsBleService();//开启蓝牙连接服务
		registerReceiver(receiver,LSIntentFilter.getReturnDataFilter() );//注册广播接收器
		// Binding resets isConnected, and the ServiceConnection callbacks are empty, so the flag
		// changes only through the receiver callbacks below.
		bindLsBleService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShow = true;
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShow = false;
		MobclickAgent.onPageEnd(TAG);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Clearing all four flags makes every running alarm thread leave its loop after its
		// current sleep, so none keeps broadcasting once the screen is gone.
		isRun0 = isRun1 = isRun2 = isRun3 = false;
		// Pairs with bindLsBleService in onCreate; the service was also started, so it keeps
		// running until stopLsBleService is called.
		unBindLsBleService();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		LsAppManager.finishActivity(this);
	}



	/*******************************************************************
	 * 蓝牙有关的方法包括控制蓝牙service，广播有关的配置，蓝牙连接部分的回调代码 （与广播有关的代码在这里写通知）
	 ******************************************************************/
	public void startLsBleService() {
		Intent in = new Intent();
		in.setClass(this, LSBleService.class);
		startService(in);
	}

	public void stopLsBleService() {
		Intent in = new Intent();
		in.setClass(this, LSBleService.class);
		stopService(in);
	}

	public void bindLsBleService() {
		Intent in = new Intent();
		in.setClass(this, LSBleService.class);
		bindService(in, lsServiceConnection, Context.BIND_AUTO_CREATE); // 绑定服务
		isConnected = false;
	}

	public void unBindLsBleService() {
		unbindService(lsServiceConnection);
		isConnected = false;
	}

	/**
	 * The binder is never stored, so this binding only keeps the service alive; all data comes
	 * back through broadcasts.
	 */
	ServiceConnection                   lsServiceConnection         = new ServiceConnection(){

		@Override           public void onServiceDisconnected(ComponentName arg0){
		}

		@Override           public void onServiceConnected(ComponentName arg0,IBinder arg1){
		}
	};
	/*******************************************************************
	 * 关于发送广播 （与广播有关的代码在这里写通知）
	 ******************************************************************/
	volatile boolean isRun0 = true;
	volatile boolean isRun1 = true;
	volatile boolean isRun2 = true;
	volatile boolean isRun3 = true;
	/**
	 * Maps index 0 to 3 onto the four flags; any other index reads as false, so a thread started
	 * with it exits at once.
	 */
	private boolean isRun(int index){
		boolean run = false;
		switch (index){
			case 0 :
				run = isRun0;
				break;
			case 1 :
				run = isRun1;
				break;
			case 2 :
				run = isRun2;
				break;
			case 3 :
				run = isRun3;
				break;
		}
		return run;
	}
	/**
	 * Indices outside 0 to 3 are ignored and change no flag.
	 */
	private void setRun(int index, boolean run){
		switch (index){
			case 0 :
				isRun0 = run;
				break;
			case 1 :
				isRun1 = run;
				break;
			case 2 :
				isRun2 = run;
				break;
			case 3 :
				isRun3 = run;
				break;
		}
	}
	/**
	 * 发送报警广播
	 * @param context
	 * @param index  称具备值
	 */
	public void sendAlarmlight(final Context context, final int index,final boolean isShake){
		// The flag is set before the thread starts so the first loop check passes. Example: index
		// 2 broadcasts alarm number 3 every 300 ms until alarmSuccess(3) clears flag 2.
		setRun(index, true);
		new Thread(){
			@Override
			public void run() {
				while (isRun(index)){
					try {
						// The broadcast carries a one-based number, which is why alarmSuccess
						// subtracts one.
						receiver.sendLSBroadcast(context,index+1,isShake);
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}


	/**
	 * 对蓝牙发送请求(只用于一般命令类操作)
	 * @param bleAction
	 */
	public void sendBleOrder(LSBleAction bleAction) {
		if (receiver != null){
			receiver.sendLSBroadcast(this,bleAction);
		}
	}

	/**
	 * 对蓝牙发送连接请求(用于发送带参数的连接命令)
	 * @param mac
	 */
	public void sendConnectOrder(final String mac) {
		if (receiver != null){
			receiver.sendLSBroadcast(this,LSBleAction.STARTCONNECT,mac);
		}
	}

	@Override
	public void alarmSuccess(int index) {
		// Converts the one-based alarm number back to the flag index, stopping that alarm's
		// thread.
		setRun(index-1, false);
		System.out.println("-----------------------------------------------------");
		System.out.println("at " + getClass().getName() + "index = "+ index+" 过量提醒成功") ;
		System.out.println("-----------------------------------------------------");
	}

	@Override
	public void connectFinish() {
		// A finished connection is treated as no longer connected.
		isConnected = false;
	}

	@Override
	public void connectFail() {
		isConnected = false;
	}

	@Override
	public void scanFinish() {

	}

	@Override
	public void bleConnectSuccess() {
		isConnected = true;
	}

	@Override
	public void connectSuccess() {
		isConnected = true;

	}

	@Override
	public void connectAbort() {
		isConnected = false;
	}

	@Override
	public void standardFinish() {

	}

	@Override
	public void recoveryFinish() {

	}

	@Override
	public void zeroFinish() {

	}

	@Override
	public void foundOneDevice(BluetoothDevice device) {
	}

	@Override
	public void scanFindDevice() {

	}

	@Override
	public void scanNotFindDevice() {

	}

	@Override
	public void weightData(int[] data) {
		// Receiving weight data also marks the link as connected.
		isConnected = true;
	}

	@Override
	public void changeNameFail() {

	}

	@Override
	public void changeNameFinish() {

	}

	@Override
	public void noBluetoothAdapter() {

	}

	@Override
	public void noSupportBle() {

	}

	@Override
	public void back2LastFrag(Bundle savedInstanceState) {

	}

	@Override
	public void showFragPage(BaseFragment frag) {

	}

	public boolean isConnected(){
		return isConnected;
	}


}
