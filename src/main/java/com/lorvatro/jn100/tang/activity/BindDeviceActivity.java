/*
 * Hosts the device scan-and-bind flow in one fragment container and relays the Bluetooth LE
 * callbacks from BaseBleFragmentActivity to that flow. onCreate adds Frag_ScanBind as the first
 * page, and currentFragment tracks the page most recently added or shown. Connection and scan
 * events are passed to Frag_ScanBind only while it is that current page; the other events are just
 * logged. Back presses go to the current fragment first and otherwise fall through to a
 * press-twice-to-exit rule.
 */
package com.lorvatro.jn100.tang.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseBleFragmentActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.LsAppManager;
import com.lorvatro.jn100.tang.fragment.bind.Frag_ScanBind;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;

public class BindDeviceActivity extends BaseBleFragmentActivity implements View.OnClickListener {
    /**
     * Last fragment given to addFrag or showFragPage. It receives back presses, clicks and the
     * scan callbacks.
     */
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * True during the three-second window after a first back press, while onBack is waiting for a
     * second one.
     */
    private boolean isBack2Finlish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binddevice);
        this.fragmentManager = getSupportFragmentManager();
        init();
    }

    private void init() {
        addFrag(Frag_ScanBind.NewInstance(), "scanbind");
    }

    /**
     * Adds the fragment with a tag and without a back-stack entry. A null fragment is ignored and
     * leaves currentFragment unchanged.
     */
    public void addFrag(BaseFragment frag, String tag) {
        if (frag != null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.add(R.id.fl_bind_content, frag, tag);
            transaction.commit();
            this.currentFragment = frag;
        }
    }

    @Override
    public void showFragPage(BaseFragment frag) {
        if (frag != null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            // Replace puts the new page in place of whatever is in the container, and
            // addToBackStack lets a back transaction restore the earlier page.
            transaction.replace(R.id.fl_bind_content, frag).addToBackStack(null);
            transaction.commit();
            this.currentFragment = frag;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets first chance at the press. The activity handles it when there is no
        // current fragment, the fragment is no longer attached, or its onBack returns false.
        if (this.currentFragment == null || !this.currentFragment.isAdded() || !this.currentFragment.onBack()) {
            onBack();
        }
    }

    // a second back press within three seconds exits the app
    public void onBack() {
        // Example: a press at 0 s sets the flag and shows the toast, and a press at 2 s exits. A
        // press at 4 s comes after the flag has been cleared, so it only starts a new window.
        if (this.isBack2Finlish) {
            exitApplication();
            return;
        }
        this.isBack2Finlish = true;
        // A background thread clears the flag after sleeping 3000 ms. One such thread is started
        // for each first press.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000L);
                    BindDeviceActivity.this.isBack2Finlish = false;
                } catch (Exception e) {
                }
            }
        }.start();
        LsToast.show(getApplicationContext(), R.string.notice_exit_app);
    }

    private void exitApplication() {
        LsAppManager.AppExit(getApplicationContext());
    }

    @Override
    public void back2LastFrag(Bundle args) {
        back2MainFrag(args);
    }

    public void back2MainFrag(Bundle args) {
    }

    @Override
    public void onClick(View view) {
        // Clicks from views that use this activity as their listener are forwarded to the current
        // fragment.
        if (this.currentFragment != null) {
            this.currentFragment.onClick(view);
        }
    }

    @Override
    public void alarmSuccess(int index) {
        super.alarmSuccess(index);
        LogUtils.v("BindDeviceActivity", "alarmSuccess");
    }

    @Override
    public void bleConnectSuccess() {
        super.bleConnectSuccess();
        LogUtils.v("BindDeviceActivity", "bleConnectSuccess");
    }

    @Override
    public void connectAbort() {
        LogUtils.v("BindDeviceActivity", "connectAbort");
    }

    @Override
    public void connectFail() {
        LogUtils.v("BindDeviceActivity", "connectFail");
        // The cast is guarded by instanceof, so this event reaches the fragment only while the
        // scan page is current.
        if (this.currentFragment instanceof Frag_ScanBind) {
            ((Frag_ScanBind) this.currentFragment).connectFail();
        }
    }

    @Override
    public void connectFinish() {
        LogUtils.v("BindDeviceActivity", "connectFinish");
    }

    @Override
    public void connectSuccess() {
        LogUtils.v("BindDeviceActivity", "connectSuccess");
        if (this.currentFragment instanceof Frag_ScanBind) {
            ((Frag_ScanBind) this.currentFragment).connectSuccess();
        }
    }

    @Override
    public void foundOneDevice(BluetoothDevice device) {
        // The device's name and address are logged before the device goes to the scan page.
        LogUtils.v("BindDeviceActivity", "foundOneDevice  " + device.getName() + "-" + device.getAddress());
        if (this.currentFragment instanceof Frag_ScanBind) {
            ((Frag_ScanBind) this.currentFragment).findDevice(device);
        }
    }

    @Override
    public void noBluetoothAdapter() {
        LogUtils.v("BindDeviceActivity", "noBluetoothAdapter");
    }

    @Override
    public void noSupportBle() {
        LogUtils.v("BindDeviceActivity", "noSupportBle");
    }

    @Override
    public void scanFindDevice() {
        LogUtils.v("BindDeviceActivity", "scanFindDevice");
    }

    @Override
    public void scanNotFindDevice() {
        // The base class handles the event first, and then the scan page is told that nothing was
        // found.
        super.scanNotFindDevice();
        if (this.currentFragment instanceof Frag_ScanBind) {
            ((Frag_ScanBind) this.currentFragment).scanNotFindDevice();
        }
    }

    @Override
    public void scanFinish() {
        LogUtils.v("BindDeviceActivity", "scanFinish");
        if (this.currentFragment instanceof Frag_ScanBind) {
            ((Frag_ScanBind) this.currentFragment).scanFinish();
        }
    }
}
