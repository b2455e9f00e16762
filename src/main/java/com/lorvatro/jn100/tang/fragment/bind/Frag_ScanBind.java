/*
 * Drives a screen that finds a nearby BLE device, binds it to the user's account and sends the
 * user onward. The scan button starts a scan through the host BindDeviceActivity, and each found
 * device is added to list_device. When the scan ends, the user picks a device in a chooser, which
 * sends a connect order. On connectSuccess the connection is closed and the picked device's MAC is
 * posted to the bind endpoint. The user's device info is then fetched and saved before the
 * service-plan question or the screen change. The fields bindIndex, isConnect and isChecked carry
 * the selection and phase between these asynchronous callbacks.
 */
package com.lorvatro.jn100.tang.fragment.bind;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.BindDeviceActivity;
import com.lorvatro.jn100.tang.activity.HealthActivity;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.app.BaseFragmentBle;
import com.lorvatro.jn100.tang.app.LsAppManager;
import com.lorvatro.jn100.tang.database.bean.DeviceInfo;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LsToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描绑定设备
 */
public class Frag_ScanBind extends BaseFragmentBle implements View.OnClickListener,LsJudgeDialog.JudgeListener{
    ImageButton ib_scan;
    TextView btn_skip;	
    private ImageView appBack;
    
    
    /**
     * Index into list_device of the device picked in the chooser. It is -1 until a pick, so
     * requestBindDevice and requestBindService must only run after one.
     */
    int bindIndex=-1;
    /**
     * Id from the bind response, kept so the later service-plan confirmation in onclick can send
     * it.
     */
    int device_id;
    /**
     * True from a device pick until the next scan or back, and while true scanFinish shows no
     * chooser.
     */
    boolean isConnect=false;
    /**
     * Set true by connectSuccess and cleared at each pick; while true connectFail does nothing.
     */
    boolean isChecked=false;
    /**
     * Devices from the current scan in discovery order, cleared before each scan; chooser row
     * positions map directly onto this order.
     */
    List<BluetoothDevice> list_device;
	public static Frag_ScanBind NewInstance(){
		return new Frag_ScanBind();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// Created here so each new view starts with an empty device list.
		list_device=new ArrayList<BluetoothDevice>();
		View view=inflater.inflate(R.layout.frag_scanbind, null);
		ib_scan=(ImageButton) view.findViewById(R.id.ib_scan);
		btn_skip=(TextView) view.findViewById(R.id.tv_bind_right);
		appBack=(ImageView) view.findViewById(R.id.tv_bind_left);
		return view;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ib_scan.setOnClickListener(this);
		btn_skip.setOnClickListener(this);
		appBack.setOnClickListener(this);
		initView();
	}

	private void initView(){		
		// With a live MainActivity only the back arrow shows; otherwise only the skip button
		// shows, which leads on without binding.
		if(LsAppManager.getActivity(MainActivity.class)!=null){
			appBack.setVisibility(View.VISIBLE);
			btn_skip.setVisibility(View.GONE);
		}else{
			appBack.setVisibility(View.GONE);
			btn_skip.setVisibility(View.VISIBLE);
		}		
	}   
    
    @Override
    public boolean onBack() {
    	// The connection flags here and on MainActivity are cleared, and the host finished, only
    	// when MainActivity is alive and the host is BindDeviceActivity; every other case goes to
    	// the base class.
    	boolean handled=false;
    	if(LsAppManager.getActivity(MainActivity.class)!=null){
    		if(this.getActivity() instanceof BindDeviceActivity){    			
        		isConnect=false;
        		MainActivity mainActivity=(MainActivity) LsAppManager.getActivity(MainActivity.class);
        		mainActivity.isConnected=false;
        		this.getActivity().finish();
        		handled=true;
        	}else{        		
        		handled= super.onBack();
        	}
    	}else{
    		handled= super.onBack();
    	}   	
    	return handled;
    }
	
	
	public void findDevice(BluetoothDevice bluetoothDevice) {		
		// contains keeps one entry per device even when the scan reports it several times.
		if(!list_device.contains(bluetoothDevice)){
			list_device.add(bluetoothDevice);
		}		
	}

	
	
	@Override
	public void scanFinish() {
		// Once a device has been picked, a scan ending is ignored so the chooser does not reopen.
		if(!isConnect){
			closeBlueToothDialog();
			if(list_device.size()>0){				
				List<String> list=new ArrayList<String>();
	    		for(BluetoothDevice bd:list_device){
	    			String name=bd.getName();
	    			// A nameless device still gets a row, so row index always equals its index in
	    			// list_device.
	    			if(name==null){
	    				name=" ";
	    			}
	    			list.add(name);
	    		}
	    		final LsChooseDialog dialog=new LsChooseDialog(getActivity(), list);	    			
				dialog.setListener(new LsChooseDialog.ChooseBtnListener() {	
					@Override
					public void onclick(View v, Integer[] cehcks) {
						if(dialog.isChooseItem()){
							Log.i("", ""+cehcks[0]);
							dialog.cancel();
							// isConnect is set before connecting so a late scanFinish is ignored;
							// isChecked is cleared so a failure of this new attempt shows the
							// retry dialog.
							isConnect=true;
		    				isChecked=false;
		    				// The first selected row becomes bindIndex; picking the third row
		    				// gives 2, and the connect order uses list_device.get(2).getAddress().
		    				bindIndex=cehcks[0];
		    				showBlueToothDialog(LsBluetoothMsgType.Connecting, null);
		    				((BindDeviceActivity)getActivity()).sendConnectOrder(list_device.get(cehcks[0]).getAddress());
						}else{
							LsToast.show(getActivity(), "请选择设备");
						}						
					}				
				});	    			
	    		dialog.show();
			}else{
				scanNotFindDevice();
			}
		}
	}
	
	private void requestBindDevice(){
		RequestParams params=new RequestParams();
		// Reads the MAC at bindIndex, which connectSuccess reaches only after a pick.
		final String mac=list_device.get(bindIndex).getAddress();
		params.put("mac", mac);
		HttpUtil.post(params, RequestCommand.REQUEST_BIND_DEVICE, new BaseListener() {
			
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
				
			}
			
			@Override
			public void onComplete(String context) {
				try{
					Gson gson=new Gson();
					final JsonObject jo=gson.fromJson(context, JsonObject.class);
					LsToast.show(mContext, "设备绑定成功");
					// With a device_id in the reply, the user is asked about activating the
					// service plan after the device info is saved; without one, the user is routed
					// on at once.
					if(jo.has("device_id")){
						updateUserDeviceInfo(new BaseListener() {
							
							@Override
							public void onError(String err) {
								LsToast.show(mContext, err);			
							}
							
							@Override
							public void onComplete(String context) {
								LsJudgeDialog dialog=new LsJudgeDialog(getActivity(), Frag_ScanBind.this);
								dialog.setContextText("是否激活饭盒的服务计划？");
								dialog.show();
								// show() returns without waiting, so device_id is stored before
								// the user can answer in onclick.
								device_id=jo.get("device_id").getAsInt();	
							}
						});

					}
					else{
						updateUserDeviceInfo(new BaseListener() {
							
							@Override
							public void onError(String err) {
								LsToast.show(mContext, err);			
							}
							
							@Override
							public void onComplete(String context) {
								// When the main screen exists, flags are cleared and onBack
								// finishes this host. Otherwise the user goes to the health screen
								// if health info is incomplete, else to the main screen.
								if(LsAppManager.getActivity(MainActivity.class)!=null){
									isConnect=false;
									MainActivity mainActivity=(MainActivity) LsAppManager.getActivity(MainActivity.class);
									mainActivity.isConnected=false;
									onBack();
								}else{
									if(!UserManager.isCompleteHealth()){
										Intent i=new Intent();
										i.setClass(mContext, HealthActivity.class);
										startActivity(i);
										getActivity().finish();
									}
									else{
										Intent i=new Intent();
										i.setClass(mContext, MainActivity.class);
										startActivity(i);
										getActivity().finish();
									}
								}				
							}
						});
					}					
				}catch(Exception e){
					// A reply that is not a JSON object ends here, and its message is shown.
					e.printStackTrace();
					LsToast.show(mContext, e.getLocalizedMessage());	
				}				
			}
		});
	}
	/**
	 * Fetches the user's device info and saves it through UserManager, then calls
	 * listener.onComplete with an empty string. Any error is shown here and also passed to
	 * listener.onError.
	 */
	private void updateUserDeviceInfo(final BaseListener listener){

		HttpUtil.post(new RequestParams(), RequestCommand.REQUEST_USER_GETMYDEVICEINFO, new BaseListener() {
			
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
				listener.onError(err);
			}
			
			@Override
			public void onComplete(String context) {	
				// The progress dialog is closed before parsing, so it closes on both outcomes.
				closeProgressDialog();
				try{
					Gson gson=new Gson();
					DeviceInfo device=gson.fromJson(context, DeviceInfo.class);
					UserManager.getManager(mContext).saveUserDeviceInfo(device);
					listener.onComplete("");
				}catch(Exception e){
					e.printStackTrace();
					listener.onError(e.getLocalizedMessage());
				}
			}
		});
	}
	
	/**
	 * 重新扫描绑定设备
	 */
	public void connectBox() {
		// Restarts the scan like the scan button, but without the Bluetooth checks in
		// requestBluetoothOpen.
		showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
		list_device.clear();
		((BindDeviceActivity)this.getActivity()).sendBleOrder(LSBleAction.SCANDEVICE);
		isConnect=false;
	}
	@Override
	public void connectFail() {
		// Ignored after verification succeeded. Otherwise the user can retry with a new scan or
		// leave through onBack.
		if(!isChecked){
			closeBlueToothDialog();
			showBlueToothDialog(LsBluetoothMsgType.ConnectNonBox, new LsJudgeDialog.JudgeListener() {
				
				@Override
				public void onclick(View v, boolean isConfirm) {
					if(isConfirm){
						connectBox();
					}else{
						onBack();
					}
				}
			});
			LsToast.show(getActivity(), "设备验证失败，请确认绑定的是智能饭盒");
		}
		
	}
	
	/**
	 * Returns true only when the device supports BLE and the adapter is on. When the adapter is
	 * off, it starts the system enable request with code 10 and returns false, so the user taps
	 * scan again afterwards.
	 */
	public boolean requestBluetoothOpen(){
		boolean isSupport=false;
		if (!this.getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			LsToast.show(this.getActivity(), "蓝牙版本过低，可能无法使用");
			isSupport=false;
		} else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			isSupport=false;
			Intent in=new Intent();
			in.setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(in, 10);
		}else{
			isSupport=true;
		}
		return isSupport;
	}
	@Override
	public void onClick(View v) {
		// Back and skip share one route: the health screen when health info is incomplete, else
		// the main screen, then the host is finished.
		switch(v.getId()){
		case R.id.tv_bind_left:
		case R.id.tv_bind_right:
			closeProgressDialog();
			if(!UserManager.isCompleteHealth()){
				Intent i=new Intent();
				i.setClass(mContext, HealthActivity.class);
				startActivity(i);
				getActivity().finish();
			}
			else{
				Intent i=new Intent();
				i.setClass(mContext, MainActivity.class);
				startActivity(i);
				getActivity().finish();
			}
			break;
		case R.id.ib_scan:
			if(requestBluetoothOpen()){
				showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
				// Cleared before the scan order so results from an earlier scan do not mix into
				// the chooser.
				list_device.clear();		
				((BindDeviceActivity)this.getActivity()).sendBleOrder(LSBleAction.SCANDEVICE);
				isConnect=false;
			}			
			break;
		}
		
	}

	
	@Override
	public void onclick(View v, boolean isConfirm) {
		if(isConfirm){
			requestBindService(device_id);
		}
		else{
			if(!UserManager.isCompleteHealth()){
				Intent i=new Intent();
				i.setClass(mContext, HealthActivity.class);
				startActivity(i);
				getActivity().finish();
			}
			else{
				Intent i=new Intent();
				i.setClass(mContext, MainActivity.class);
				startActivity(i);
				getActivity().finish();
			}
		}
		
	}

	private void requestBindService(int did){
		RequestParams params=new RequestParams();
		list_device.get(bindIndex).getAddress();
		params.put("device_id", String.valueOf(did));
		HttpUtil.post(params, RequestCommand.REQUEST_BIND_SERVICE, new BaseListener() {
			
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
				
			}
			
			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				try{
					Gson gson=new Gson();
					JsonObject object=gson.fromJson(context, JsonObject.class);
					LsToast.show(getActivity(), "服务激活成功");
					// After activation the user follows the same health-or-main routing as the
					// skip button.
					if(!UserManager.isCompleteHealth()){
						Intent i=new Intent();
						i.setClass(mContext, HealthActivity.class);
						startActivity(i);
						getActivity().finish();
					}else{
						Intent i=new Intent();
						i.setClass(mContext, MainActivity.class);
						startActivity(i);
						getActivity().finish();
					}
				}catch(Exception e){
					e.printStackTrace();
					LsToast.show(mContext, e.getLocalizedMessage());
				}				
			}
		});
	}

	@Override
	public void scanNotFindDevice() {
		// The retry dialog replaces the scanning dialog. Confirm rescans through connectBox, and
		// cancel goes back through onBack.
		super.scanNotFindDevice();
		closeBlueToothDialog();
		showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {
					
					
					@Override
					public void onclick(View v, boolean isConfirm) {
						if(isConfirm){
							connectBox();
						}else{
							onBack();
						}
					}
				});
	}

	@Override
	public void connectSuccess() {
		this.closeBlueToothDialog();
		// Marks the device as verified before closing the connection, so connectFail is ignored
		// from here on; binding then continues over HTTP with the MAC at bindIndex.
		isChecked=true;
		((BindDeviceActivity)getActivity()).sendBleOrder(LSBleAction.CLOSECONNECT);
		LsToast.show(getActivity(), "智能饭盒验证成功，正在检索服务...");
		requestBindDevice();
	}

}
