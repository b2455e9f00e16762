/*
 * Adds four fixed-size children to a FixGridLayout that is exactly 480 wide. The test then checks
 * the measured height and each child's position, which shows that children go left to right and
 * start a new line when the next one would pass the width.
 */
package com.lorvatro.jn100.tang.widget;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** FixGridLayout flows the ingredient labels into lines. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetFixGridLayoutTest {

	@Test
	public void childrenWrapToNewLines() {
		Activity activity = WidgetViews.activity();
		FixGridLayout grid = new FixGridLayout(activity, null);
		int[] widths = {200, 250, 100, 400};
		for (int w : widths) {
			grid.addView(new View(activity), new ViewGroup.LayoutParams(w, 50));
		}
		// The height is UNSPECIFIED, so the measured height comes only from the lines.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		grid.layout(0, 0, 480, grid.getMeasuredHeight());
		assertEquals(150, grid.getMeasuredHeight());
		// 200 at x 0; 250 at x 200, ending at 450, which fits in 480; 100 would end at 550, so it
		// wraps to y 50; 400 would end at 500 after it, so it wraps to y 100. Three lines of 50
		// give 150.
		int[][] places = {{0, 0}, {200, 0}, {0, 50}, {0, 100}};
		for (int i = 0; i < places.length; i++) {
			assertEquals(places[i][0], grid.getChildAt(i).getLeft());
			assertEquals(places[i][1], grid.getChildAt(i).getTop());
		}
	}
}
