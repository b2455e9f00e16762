/*
 * Puts three empty children in a ScrollLayout and records each reported screen change. The test
 * moves between screens with setToScreen, scrollToScreen and drags, and checks the scroll
 * position, the current screen and the reports.
 */
package com.lorvatro.jn100.tang.widget;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** ScrollLayout, the meal / dish-list pager: which screen shows, and which changes are reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetScrollLayoutTest {

	@Test
	public void screensChangeBySwipeAndByCallAndAreReported() {
		Activity activity = WidgetViews.activity();
		ScrollLayout layout = new ScrollLayout(activity, null);
		for (int i = 0; i < 3; i++) {
			layout.addView(new View(activity));
		}
		final List<Integer> changes = new ArrayList<>();
		layout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			@Override
			public void OnViewChange(int view) {
				changes.add(view);
			}
		});
		// Frag_Home opens on the meal of the hour before any layout, without a report
		layout.setToScreen(1);
		WidgetViews.layout(layout, 300, 400);
		// After a 300-wide layout, screen 1 is scrolled to 1 × 300, and the children sit side by
		// side, so child 1 starts at x 300.
		assertEquals(300, layout.getScrollX());
		assertEquals(1, layout.getChildAt(1).getLeft() / 300);

		layout.scrollToScreen(2);
		// Asking for screen 2 twice reports only once, so only changes are reported.
		layout.scrollToScreen(2);
		assertEquals(2, layout.getCurScreen());
		assertEquals(Arrays.asList(2), changes);

		WidgetViews.drag(layout, 280, 50, 20, 50); // no screen after the last
		assertEquals(2, layout.getCurScreen());
		// A left-to-right drag moves back one screen, from 2 to 1, and reports it.
		WidgetViews.drag(layout, 20, 50, 280, 50);
		assertEquals(1, layout.getCurScreen());
		assertEquals(Arrays.asList(2, 1), changes);

		// Frag_Search turns swiping off: only its tabs change the screen
		layout.setIsScroll(false);
		WidgetViews.drag(layout, 20, 50, 280, 50);
		assertEquals(1, layout.getCurScreen());
		// With swiping off, the drag changes neither the screen nor the reports.
		assertEquals(Arrays.asList(2, 1), changes);
	}
}
