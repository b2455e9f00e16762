/*
 * Touches and drags across a MyRatingBar and records every onRatingChange value.
 */
package com.lorvatro.jn100.tang.widget;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** MyRatingBar: the star touched is the score the dietician evaluation sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRatingBarTest {

	@Test
	public void touchedStarIsTheRating() {
		MyRatingBar bar = new MyRatingBar(WidgetViews.activity(), null);
		final List<Integer> ratings = new ArrayList<>();
		bar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(int ratingCount) {
				ratings.add(ratingCount);
			}
		});
		WidgetViews.layout(bar, 300, 60);
		WidgetViews.touch(bar, MotionEvent.ACTION_DOWN, 150, 30);
		WidgetViews.touch(bar, MotionEvent.ACTION_UP, 150, 30);
		WidgetViews.drag(bar, 10, 30, 299, 30);
		// x 150 of 300 falls in the third star, so the down reports 3 and the up at the same spot
		// adds nothing. The drag down at x 10 reports 1, and its moves to x 299 each report one
		// new star, 2 to 5. Moves that stay over the same star report nothing, so only changes are
		// sent.
		assertEquals(Arrays.asList(3, 1, 2, 3, 4, 5), ratings);
	}
}
