/*
 * Exercises the number pickers in a plain Activity. The height, weight, waist and blood pressure
 * dialogs accept confirm only inside their ranges, and otherwise show a toast while the listener
 * stays silent. The wheel picker LsNumChioceDialog trims its wheels to the configured maximum. The
 * keypad LsNumInputDialog refuses empty input and accepts a decimal point. The confirm helper
 * tells an accepted value from a refused one by comparing the listener's count before and after
 * the click.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The number pickers of the health profile and records: confirm only within the range, getData text. */
public class DialogPickerRangeTest extends AppTestBase {

	private Activity activity;
	private int confirms;
	/**
	 * The shared listener only counts calls; confirm compares this count before and after a click.
	 */
	private final LsChooseDialog.ChooseBtnListener listener = (v, checks) -> confirms++;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Clicks confirm; returns true when the listener was called, else checks the toast. */
	private boolean confirm(Dialog d, String rejectToast) {
		// Clearing first means a null latest toast on the accepted path proves that confirm raised
		// none.
		ShadowToast.reset();
		int before = confirms;
		d.findViewById(R.id.dialog_choose_confirm).performClick();
		idle();
		if (confirms > before) {
			assertNull(ShadowToast.getTextOfLatestToast());
			assertTrue(d.isShowing());
			return true;
		}
		assertEquals(rejectToast, ShadowToast.getTextOfLatestToast());
		return false;
	}

	@Test
	public void heightAccepts140To200() {
		LsHeightDialog d = new LsHeightDialog(activity);
		d.setListener(listener);
		d.show();
		assertEquals("170cm", d.getData());
		String toast = "身高的合理范围140~200cm";
		// Each pair holds a value and 1 if it must be accepted. 139 and 201 lie just outside, and
		// 140 and 200 show that both ends are inclusive.
		int[][] cases = {{139, 0}, {140, 1}, {200, 1}, {201, 0}};
		for (int[] c : cases) {
			d.setDefaultValue(c[0]);
			assertEquals(c[0] + "cm", d.getData());
			assertEquals("height " + c[0], c[1] == 1, confirm(d, toast));
		}
	}

	@Test
	public void weightAccepts30To110WithOneDecimal() {
		LsWeightDialog d = new LsWeightDialog(activity);
		d.setListener(listener);
		d.show();
		// Weight keeps one decimal place, so 30 prints as 30.0kg. 29.9 and 110.5 fall outside the
		// inclusive range of 30 to 110.
		d.setDefaultValue(65.3f);
		assertEquals("65.3kg", d.getData());
		String toast = "体重的合理范围30~110kg";
		assertTrue(confirm(d, toast));
		d.setDefaultValue(29.9f);
		assertEquals(false, confirm(d, toast));
		d.setDefaultValue(30f);
		assertEquals("30.0kg", d.getData());
		assertTrue(confirm(d, toast));
		d.setDefaultValue(110f);
		assertTrue(confirm(d, toast));
		d.setDefaultValue(110.5f);
		assertEquals(false, confirm(d, toast));
	}

	@Test
	public void waistAccepts40To110() {
		LsWaistDialog d = new LsWaistDialog(activity);
		d.setListener(listener);
		d.show();
		assertEquals("75cm", d.getData());
		String toast = "腰围合理范围应该在40~110cm之间";
		// Same pattern as height: 40 and 110 are accepted at the edges, 39 and 111 are refused.
		int[][] cases = {{39, 0}, {40, 1}, {110, 1}, {111, 0}};
		for (int[] c : cases) {
			d.setDefaultValue(c[0]);
			assertEquals(c[0] + "cm", d.getData());
			assertEquals("waist " + c[0], c[1] == 1, confirm(d, toast));
		}
	}

	@Test
	public void bloodPressureNeedsSystolicAboveDiastolic() {
		LsBloodPressureDialog d = new LsBloodPressureDialog(activity);
		d.setListener(listener);
		d.show();
		d.setDefaultValue(120, 80);
		assertEquals("120/80", d.getData());
		String toast = "收缩压必须大于舒张压！";
		assertTrue(confirm(d, toast));
		// Equal values are refused, so systolic must be strictly greater. getData always prints
		// the first argument before the slash, even when it is the lower one.
		d.setDefaultValue(90, 90);
		assertEquals(false, confirm(d, toast));
		d.setDefaultValue(80, 120);
		assertEquals("80/120", d.getData());
		assertEquals(false, confirm(d, toast));
	}

	/** The wheel picker shown with a range and a default value. */
	private LsNumChioceDialog wheels(float max, float min, float value) {
		LsNumChioceDialog d = new LsNumChioceDialog(activity);
		// setValueExtent takes the maximum first, then the minimum. The range and value are set
		// before show(), and idle lets the wheels settle.
		d.setValueExtent(max, min);
		d.setDefaultValue(value);
		d.show();
		idle();
		return d;
	}

	@Test
	public void wheelsStopTheTenthsAtTheMaximumWhoseTensDigitIsNotTheirFirst() {
		// With the range 20 to 35 and the value at 35, getWheelView0 holds a single item, so the
		// wheels offer nothing past 35.
		LsNumChioceDialog d = wheels(35, 20, 35);
		assertEquals(35f, d.getWheelsData(), 0.001);
		assertEquals(1, d.getWheelView0().getAdapter().getItemsCount());
	}

	@Test
	public void wheelsOfferEveryUnitBelowTheMaximumsHundred() {
		// With the range 0 to 120 and 25 below the hundred, getWheelView1 offers all 10 digits.
		LsNumChioceDialog d = wheels(120, 0, 25);
		assertEquals(10, d.getWheelView1().getAdapter().getItemsCount());
		assertEquals(25f, d.getWheelsData(), 0.001);
	}

	@Test
	public void wheelsStopTheTensAtTheMaximumsHundred() {
		// At the maximum of 120, getWheelView10 is cut to 3 items.
		LsNumChioceDialog d = wheels(120, 0, 120);
		assertEquals(120f, d.getWheelsData(), 0.001);
		assertEquals(3, d.getWheelView10().getAdapter().getItemsCount());
	}

	private final AtomicReference<Float> typed = new AtomicReference<>();

	/**
	 * The keypad range is 1 to 35, maximum first. The listener stores the value on confirm and
	 * null otherwise.
	 */
	private LsNumInputDialog pad() {
		LsNumInputDialog d = new LsNumInputDialog(activity);
		d.setValueExtent(35, 1);
		d.setOnWindowListener((confirm, value) -> typed.set(confirm ? value : null));
		return d;
	}

	@Test
	public void padWithATitleRefusesAnEmptyValue() {
		LsNumInputDialog d = pad();
		d.setTitle("血糖");
		d.show();
		idle();
		ShadowToast.reset();
		d.findViewById(R.id.dialog_btn_confirm).performClick();
		// With a title set and nothing typed, confirm shows a toast with the range-refusal prefix
		// and the value stays null.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("取值范围不合理"));
		assertNull(typed.get());
	}

	@Test
	public void padTakesAPointOnceDecimalsAreTurnedOnLater() {
		LsNumInputDialog d = pad();
		d.show();
		// Showing, dismissing, then enabling decimals and showing again checks that the setting
		// still applies to a dialog that has already been shown once.
		d.dismiss();
		d.setShowDecimal(true);
		d.show();
		idle();
		d.findViewById(R.id.num_01).performClick();
		View point = d.findViewById(R.id.num_point);
		long t = SystemClock.uptimeMillis();
		// The point key reacts to touch events rather than performClick, so a down event and an up
		// event 50 ms later are sent. Typing 1, the point and 5 gives 1.5.
		point.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		point.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		d.findViewById(R.id.num_05).performClick();
		d.findViewById(R.id.dialog_btn_confirm).performClick();
		assertEquals(1.5f, typed.get(), 0.001);
	}
}
