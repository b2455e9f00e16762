/*
 * Runs BindDeviceActivity with Bluetooth enabled and the LE feature present, choosing which boxes
 * LSBleService reports through setBoxesInRange. The scan button opens an LsChooseDialog of boxes
 * found, or a not-found judge dialog whose confirm scans again. Confirming a row verifies the box,
 * binds it on the server and stores it in UserManager. A judge dialog then asks whether to
 * activate the plan, and confirming it finishes to MainActivity. The signIn arguments decide
 * whether the right or the left button shows and where skipping or going back leads.
 */
package com.lorvatro.jn100.tang.fragment.bind;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.BindDeviceActivity;
import com.lorvatro.jn100.tang.activity.HealthActivity;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.standin.DeviceApi;
import com.lorvatro.jn100.tang.standin.TangServer;
import com.lorvatro.tang.blecon.service.LSBleService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a lunch box: scan, choose, verify over Bluetooth, bind on the server and activate its plan. */
public class BindDeviceTest extends AppTestBase {

	@Before
	public void bluetoothOn() {
		// Resetting clears boxes and connections left from an earlier test, since LSBleService's
		// state is shared.
		LSBleService.reset();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	private BindDeviceActivity open() {
		BindDeviceActivity a = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
		// Idling lets the work the activity posts at startup run before the test looks at it.
		idle();
		return a;
	}

	private static String dialogText() {
		TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_judge_content);
		// Returns empty text when the latest dialog has no judge content view, for instance while
		// the chooser is showing. idleUntil can then poll with equals alone.
		return t == null ? "" : t.getText().toString();
	}

	private static void answer(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	private static Intent finishedTo(BindDeviceActivity a) {
		idleUntil(a::isFinishing);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void chosenBoxIsVerifiedBoundAndItsPlanActivated() throws Exception {
		signIn(true, null);
		LSBleService.setBoxesInRange(BOX_MAC);
		BindDeviceActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bind_right).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_bind_left).getVisibility());

		click(a, R.id.ib_scan);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser instanceof LsChooseDialog);
		chooser.findViewById(R.id.dialog_choose_confirm).performClick();
		// Confirming with no row checked shows a toast and keeps the chooser open.
		assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
		// findViewById on the dialog finds the first row's toggle, which selects the single box in
		// range.
		chooser.findViewById(R.id.item_check).performClick();
		chooser.findViewById(R.id.dialog_choose_confirm).performClick();

		idleUntil(() -> "是否激活饭盒的服务计划？".equals(dialogText()));
		// Once binding is done, no Bluetooth connection remains open. The MAC is stored locally
		// and as the first device of the user on the server.
		assertNull(LSBleService.getConnected());
		assertEquals(BOX_MAC, UserManager.deviceInfo.getMac());
		JsonObject device = TangServer.users.get(MOBILE).devices.get(0);
		assertEquals(BOX_MAC, device.get("mac").getAsString());

		answer(R.id.dialog_judge_confirm);
		Intent next = finishedTo(a);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("服务激活成功", ShadowToast.getTextOfLatestToast());
		// Activation is recorded against the id the server gave the bound device.
		assertTrue(DeviceApi.isPlanned(device.get("id").getAsInt()));
	}

	@Test
	public void noBoxInRangeShowsNotFoundAndRescans() throws Exception {
		signIn(true, null);
		BindDeviceActivity a = open();
		click(a, R.id.ib_scan);
		assertEquals("未搜索到设备", dialogText());
		// Two boxes are placed in range before confirming the not-found dialog, so its rescan
		// fills the chooser. The rows must have non-empty, distinct labels.
		LSBleService.setBoxesInRange(BOX_MAC, "00:11:22:33:44:66");
		answer(R.id.dialog_judge_confirm);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LsChooseDialog);
		ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.choose_item_panel);
		String one = ((TextView) rows.getChildAt(0).findViewById(R.id.item_text)).getText().toString().trim();
		String two = ((TextView) rows.getChildAt(1).findViewById(R.id.item_text)).getText().toString();
		assertFalse(one + " / " + two, one.isEmpty() || one.equals(two));
	}

	@Test
	public void skipOnFirstRunLeadsToTheHealthProfile() throws Exception {
		signIn(false, null);
		BindDeviceActivity a = open();
		click(a, R.id.tv_bind_right);
		assertEquals(HealthActivity.class.getName(), finishedTo(a).getComponent().getClassName());
	}

	@Test
	public void rebindFromTheAppGoesBack() throws Exception {
		signIn(true, BOX_MAC);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setting the flag lets the test see that going back from a rebind clears it.
		main.isConnected = true;
		BindDeviceActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bind_left).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_bind_right).getVisibility());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertFalse(main.isConnected);
		assertNull(shadowOf(a).getNextStartedActivity());

		// A new activity is built because the first one is already finishing.
		a = open();
		click(a, R.id.tv_bind_left);
		assertEquals(MainActivity.class.getName(), finishedTo(a).getComponent().getClassName());
	}
}
