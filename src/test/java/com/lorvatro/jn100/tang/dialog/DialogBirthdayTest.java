/*
 * Hosts LsBrithdayDialog in a plain Activity and checks both of its modes. The birthday mode
 * defaults to January 1 of 45 years ago and formats its choice as yyyy-MM-dd. The mode built with
 * true as the second constructor argument defaults to today. A counting listener shows that
 * confirm calls back while the dialog stays on screen.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Activity;

import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** LsBrithdayDialog: its default dates and the "yyyy-MM-dd" text the profile and report store. */
public class DialogBirthdayTest extends AppTestBase {

	private Activity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void birthdayDefaultsAndChosenDate() {
		LsBrithdayDialog d = new LsBrithdayDialog(activity);
		// A one-element array gives the lambda a counter it can change.
		final int[] confirms = {0};
		d.setListener((v, checks) -> confirms[0]++);
		d.show();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals((year - 45) + "-01-01", d.getData());
		d.setDefaultDate(new GregorianCalendar(1980, Calendar.MARCH, 5));
		assertEquals("1980-03-05", d.getData());
		assertArrayEquals(new int[]{1980, 3, 5}, d.getDataInt());
		d.findViewById(R.id.dialog_choose_confirm).performClick();
		assertEquals(1, confirms[0]);
		assertTrue(d.isShowing());
		// Ten years back lies outside the year range, which starts 100 years back, so the
		// selection falls to that first year. For example, in 2024 it becomes 1924-01-01.
		d.setDefaultDate(new GregorianCalendar(year - 10, Calendar.JANUARY, 1));
		assertEquals("a year outside the range falls back to the first", (year - 100) + "-01-01", d.getData());
	}

	@Test
	public void diagnosisDateDefaultsToToday() {
		LsBrithdayDialog d = new LsBrithdayDialog(activity, true);
		d.show();
		// Locale.US keeps the expected text in ASCII digits, matching the dialog's numeric format.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()),
				d.getData());
	}
}
