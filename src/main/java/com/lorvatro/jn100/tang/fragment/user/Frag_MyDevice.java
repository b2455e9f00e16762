/*
 * Shows the device settings page: two switches whose states come from and go back to
 * PreferenceUtil flags, a rebind entry that opens BindDeviceActivity, and a zeroing action for the
 * bound device. Zeroing runs through the host MainActivity. The click sets isZero and calls
 * connectBox, which either reuses the current connection or asks MainActivity to connect to the
 * stored MAC. The BaseFragmentBle callbacks then drive the dialogs: connectSuccess starts a
 * SendThread that repeats the ZERO order, and zeroFinish stops it, closes the connection and
 * leaves the page. isZero is the shared flag that keeps a connection from starting zeroing unless
 * the user asked for it.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.BindDeviceActivity;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.app.BaseFragmentBle;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.fragment.record.Frag_Search;
import com.lorvatro.jn100.tang.utils.LsBluetoothHelp;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * 我的设备类
 *
 */
public class Frag_MyDevice extends BaseFragmentBle {

    @InjectView(R.id.app_back)
    private ImageView appBack;

    @InjectView(R.id.app_title)
    private LsTextView title;

    @InjectView(R.id.frag_mydevice_auto_connect)
    private ToggleButton autoConnect;

    @InjectView(R.id.frag_mydevice_auto_remind)
    private ToggleButton overRemind;

    /**
     * Host activity, cast in initView; the cast throws if the host is not a MainActivity.
     * Connection state and every BLE order go through it.
     */
    private MainActivity main;

    /**
     * At most one zeroing thread is kept; connectSuccess stops the old one before replacing it.
     */
    SendThread sendThread;

    /** 是否正在归零 */
    boolean isZero = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mydevice, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * 初始化ui和定义事件监听
     */
    private void initView() {

        title.setText("我的设备");

        appBack.setOnClickListener(this);

        // Both switches default to on when nothing has been saved yet.
        boolean autoConnectStatus = PreferenceUtil.getBoolean("eat_auto_connect", true);

        boolean overRemindStatus = PreferenceUtil.getBoolean("eat_over_remind", true);

        autoConnect.setChecked(autoConnectStatus);

        overRemind.setChecked(overRemindStatus);

        main = (MainActivity) getActivity();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                onBack();
                break;
            case R.id.frag_mydevice_auto_connect:
                // The saved flag is inverted from its stored value, not read from the button; with
                // nothing saved it reads true, so the first click stores false.
                PreferenceUtil.putBoolean("eat_auto_connect", !PreferenceUtil.getBoolean("eat_auto_connect", true));
                break;
            case R.id.frag_mydevice_auto_remind:
                PreferenceUtil.putBoolean("eat_over_remind", !PreferenceUtil.getBoolean("eat_over_remind", true));
                break;
            case R.id.frag_mydevice_auto_adjusting:
                // Zeroing needs a bound device, whose MAC connectBox uses, plus BLE support and
                // Bluetooth switched on.
                if (UserManager.deviceInfo != null) {
                    if (LsBluetoothHelp.isSupportBluetooth(mContext) && LsBluetoothHelp.isSupportBle(mContext)) {
                        // Only a result of 1 proceeds; otherwise Bluetooth is requested and isZero
                        // stays unset, so the user must tap again afterwards.
                        if (LsBluetoothHelp.getBluetoothHelp().checkBluetoothOn(getActivity()) == 1) {
                            isZero = true;
                            connectBox();
                        } else {
                            LsBluetoothHelp.getBluetoothHelp().requestBluetoothOpen(getActivity());
                        }
                    } else {
                        LsToast.show(mContext, "您的设备不支持蓝牙4.0");
                        Frag_Search fragSearch = new Frag_Search();
                        fragSearch.setSelectCal(Calendar.getInstance());
                        showFrag(fragSearch);
                    }
                } else {
                    LsToast.show(mContext, "您还没有绑定设备");
                }
                break;
            case R.id.frag_mydevice_auto_rebinding:
                Intent intent = new Intent();
                intent.setClass(mContext, BindDeviceActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The scan dialog opens first so the callbacks can close it. When already connected,
     * connectSuccess runs directly; otherwise a connect order for the bound MAC goes out and the
     * result comes back through the overridden callbacks below.
     */
    private void connectBox() {
        showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
        if (main.isConnected()) {
            connectSuccess();
        } else {
            main.sendConnectOrder(UserManager.deviceInfo.getMac());
        }
    }

    @Override
    public void connectSuccess() {
        System.out.println("at " + getClass().getName() + " Frag_MyDevice connect success");
        // A connection made without a zeroing request does nothing here; clearing the flag after
        // starting means a repeated success callback starts no second thread.
        if (isZero) {
            if (sendThread != null) {
                sendThread.stopRun();
            }
            sendThread = new SendThread();
            sendThread.start();
            closeBlueToothDialog();
            showBlueToothDialog(LsBluetoothMsgType.Zero, null);
            isZero = false;
        }
    }

    @Override
    public void scanNotFindDevice() {
        super.scanNotFindDevice();
        closeBlueToothDialog();
        showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {

            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {
                    connectBox();
                } else {
                    closeBlueToothDialog();
                }
            }
        });
    }

    @Override
    public void connectFail() {
        super.connectFail();
        // Failure drops the zeroing request; only confirming the retry dialog sets it again.
        isZero = false;
        closeBlueToothDialog();
        showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {

            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {
                    isZero = true;
                    connectBox();
                }
            }
        });
        System.out.println("at " + getClass().getName() + " Frag_MyDevice connect fail");
    }

    @Override
    public void connectAbort() {
        super.connectAbort();
        isZero = false;
        closeProgressDialog();
        showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {

            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {
                    isZero = true;
                    connectBox();
                }
            }
        });
    }

    @Override
    public void zeroFinish() {
        super.zeroFinish();
        isZero = false;
        closeBlueToothDialog();
        // The ZERO loop is stopped before CLOSECONNECT is sent and the page is left.
        if (sendThread != null) {
            sendThread.stopRun();
        }
        main.sendBleOrder(LSBleAction.CLOSECONNECT);
        onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面关闭时停止归零线程
        if (sendThread != null) {
            sendThread.stopRun();
        }
    }

    public class SendThread extends Thread {

        /**
         * volatile so a stopRun call from the UI thread is seen by the loop; the thread is not
         * interrupted, so it exits only after its current sleep ends.
         */
        volatile boolean isRun = true;

        public void stopRun() {
            isRun = false;
        }

        @Override
        public void run() {
            while (isRun) {
                main.sendBleOrder(LSBleAction.ZERO);
                try {
                    // Zeroing is repeated every 400 ms until stopRun() is called, so the loop
                    // keeps sending ZERO orders until zeroFinish(), a later connectSuccess() or
                    // onDestroy() stops it.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on while isRun is true.
                    e.printStackTrace();
                }
            }
        }

    }
}
