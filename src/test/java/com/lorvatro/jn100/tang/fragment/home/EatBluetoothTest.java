/*
 * Tests the Bluetooth dialog of BaseBleFragmentActivity on the home screen and on the eat screen.
 * LSBleService.setBoxesInRange decides which boxes the scan finds, and with no argument none is
 * found. In that case, tapping the meal button or losing the box mid-meal shows the dialog with a
 * matching message type. Each test then takes both the cancel branch and the confirm branch.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.content.Intent;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.EatActivity;
import com.lorvatro.jn100.tang.app.BaseBleFragmentActivity;
import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.fragment.record.Frag_Search;
import com.lorvatro.tang.blecon.service.LSBleService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth dialogs when the box is not found or is lost, with their retry and end actions. */
public class EatBluetoothTest extends EatPages {

	private static void assertDialog(BaseBleFragmentActivity a, LsBluetoothMsgType type) {
		assertTrue(a.bluetoothDialog.isShowing());
		assertEquals(type, a.bluetoothDialog.msgType);
	}

	private static void assertClosed(BaseBleFragmentActivity a) {
		// A dialog that was never created counts as closed, as does one that was dismissed.
		assertTrue(a.bluetoothDialog == null || !a.bluetoothDialog.isShowing());
	}

	@Test
	public void boxNotFoundOffersManualEntryOrRetry() throws Exception {
		openHome(12, BOX_MAC);
		tap(diningView(R.id.frag_dining_bluetooth_btn));
		assertDialog(main, LsBluetoothMsgType.ConnectFail);
		// Cancel leads to the search page, where the meal is entered by hand.
		tapDialog(R.id.dialog_judge_cancel);
		assertEquals(Frag_Search.class, main.getCurrentFragment().getClass());
		main.onBackPressed();
		idle();

		tap(diningView(R.id.frag_dining_bluetooth_btn));
		assertDialog(main, LsBluetoothMsgType.ConnectFail);
		// The box is put in range before confirm, so the retry connects and starts EatActivity.
		LSBleService.setBoxesInRange(BOX_MAC);
		tapDialog(R.id.dialog_judge_confirm);
		assertClosed(main);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(EatActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void boxLostWhileEatingOffersReconnectOrEnd() throws Exception {
		eatBreakfast(200, 150);
		weigh(170, 0, 120, 0);
		// Calling with no MAC empties the range, which the eat screen treats as a lost box.
		LSBleService.setBoxesInRange();
		idle();
		assertDialog(eat, LsBluetoothMsgType.EatingBreak);
		LSBleService.setBoxesInRange(BOX_MAC);
		tapDialog(R.id.dialog_judge_confirm);
		assertClosed(eat);
		assertEquals(Frag_Eating.class, page().getClass());

		LSBleService.setBoxesInRange();
		idle();
		assertDialog(eat, LsBluetoothMsgType.EatingBreak);
		// Ending from the dialog uploads the meal and finishes the eat screen, the same outcome as
		// the end button.
		tapDialog(R.id.dialog_judge_cancel);
		assertEquals("用餐记录上传成功！", toast());
		assertTrue(eat.isFinishing());
	}
}
