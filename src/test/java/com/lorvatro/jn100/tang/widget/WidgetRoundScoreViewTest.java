/*
 * Sets values on a RoundScoreView and reads them back with getScoreValue, including the case of a
 * zero total.
 */
package com.lorvatro.jn100.tang.widget;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** RoundScoreView keeps the entered value (Frag_BloodSugarAdd re-reads it to recolour the ring). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRoundScoreViewTest {

	@Test
	public void keepsTheValueEntered() {
		RoundScoreView ring = new RoundScoreView(WidgetViews.activity(), null);
		ring.setScoreValue(7.8f, 35f);
		// Runs two seconds of main-looper time so that any work posted by setScoreValue has run
		// before the value is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(7.8f, ring.getScoreValue(), 1e-4);
		ring.setScoreValue(8.5f, 35f);
		// Read without idling, so the getter gives the value just set, not an in-between value.
		assertEquals(8.5f, ring.getScoreValue(), 1e-4);
		ring.setScoreValue(9f, 0f); // no total: empty ring
		// With a total of 0 the value reads 0, not the 9 that was passed.
		assertEquals(0f, ring.getScoreValue(), 0);
	}
}
