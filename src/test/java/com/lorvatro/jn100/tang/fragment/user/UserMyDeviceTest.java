/*
 * Checks the my-device page. Two switches write the preferences the meal pages read, zero
 * calibration talks to the box through LSBleService, and rebinding starts BindDeviceActivity.
 * openDevice enables the shadow Bluetooth adapter and the BLE feature before opening the page.
 * noBoxInRange resets LSBleService after every test, so boxes put in range and any connection do
 * not carry over.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ToggleButton;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.BindDeviceActivity;
import com.lorvatro.jn100.tang.fragment.Frag_Main;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.lorvatro.tang.blecon.service.LSBleService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My device: the meal pages' switches, zero calibration through the box, rebinding. */
public class UserMyDeviceTest extends UserPages {

	@After
	public void noBoxInRange() {
		LSBleService.reset();
	}

	/**
	 * The adapter and BLE feature are set before openUserTab, so the page already sees them when
	 * it opens.
	 */
	private void openDevice() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		openUserTab(true, BOX_MAC);
		tap(R.id.frag_user_mydevice);
	}

	@Test
	public void switchesKeepThePreferencesTheMealPagesRead() throws Exception {
		openDevice();
		ToggleButton connect = (ToggleButton) shown(R.id.frag_mydevice_auto_connect);
		ToggleButton remind = (ToggleButton) shown(R.id.frag_mydevice_auto_remind);
		// With the preferences unset, both switches start checked.
		assertTrue(connect.isChecked());
		assertTrue(remind.isChecked());
		tap(connect);
		assertFalse(connect.isChecked());
		// Reading with the opposite default shows that a value was really written.
		assertFalse(PreferenceUtil.getBoolean("eat_auto_connect", true));
		tap(remind);
		assertFalse(PreferenceUtil.getBoolean("eat_over_remind", true));
		tap(connect);
		assertTrue(PreferenceUtil.getBoolean("eat_auto_connect", false));

		// Reopening the page reads both preferences back into the switches.
		tap(R.id.app_back);
		tap(R.id.frag_user_mydevice);
		assertTrue(((ToggleButton) shown(R.id.frag_mydevice_auto_connect)).isChecked());
		assertFalse(((ToggleButton) shown(R.id.frag_mydevice_auto_remind)).isChecked());
	}

	@Test
	public void zeroCalibrationConnectsZeroesAndLeaves() throws Exception {
		LSBleService.setBoxesInRange(BOX_MAC);
		openDevice();
		tap(R.id.frag_mydevice_auto_adjusting);
		// With the box in range, calibration connects, zeroes and returns to Frag_Main. idleUntil
		// runs tasks until that holds, after which the connection is closed and no Bluetooth
		// dialog is left showing.
		idleUntil(() -> main.getCurrentFragment() instanceof Frag_Main);
		assertNull("the connection is closed", LSBleService.getConnected());
		assertTrue(main.bluetoothDialog == null || !main.bluetoothDialog.isShowing());
	}

	@Test
	public void zeroCalibrationRetryZeroesOnceTheBoxIsInRange() throws Exception {
		// No box is in range yet, so the first attempt asks to retry. The box is put in range
		// before confirming.
		openDevice();
		tap(R.id.frag_mydevice_auto_adjusting);
		LSBleService.setBoxesInRange(BOX_MAC);
		tapDialog(R.id.dialog_judge_confirm);
		idleUntil(() -> main.getCurrentFragment() instanceof Frag_Main);
		assertTrue(main.bluetoothDialog == null || !main.bluetoothDialog.isShowing());
	}

	@Test
	public void leavingWhileZeroingStopsTheZeroOrders() throws Exception {
		LSBleService.setBoxesInRange(BOX_MAC);
		openDevice();
		Frag_MyDevice device = (Frag_MyDevice) main.getCurrentFragment();
		assertTrue(shown(R.id.frag_mydevice_auto_adjusting).performClick());
		// Runs main-looper tasks one at a time until the page has started its sending thread, so
		// the destruction below happens mid-calibration.
		while (device.sendThread == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Destroying the activity must end the thread. join waits up to 2000 ms before checking
		// that it is no longer alive.
		mainController.pause().stop().destroy();
		device.sendThread.join(2000);
		assertFalse("no ZERO orders after the page is gone", device.sendThread.isAlive());
	}

	@Test
	public void rebindOpensBinding() throws Exception {
		openDevice();
		tap(R.id.frag_mydevice_auto_rebinding);
		assertEquals(BindDeviceActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
