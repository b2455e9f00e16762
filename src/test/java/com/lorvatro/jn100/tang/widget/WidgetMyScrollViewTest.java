/*
 * Puts a MyScrollView over tall content, records every onScroll call as text, scrolls by code and
 * then touches down and up. This shows when position, direction and finger-up are reported.
 */
package com.lorvatro.jn100.tang.widget;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** MyScrollView reports position, finger-up and direction, which pin the Records calendar row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetMyScrollViewTest {

	@Test
	public void reportsPositionDirectionAndFingerUp() {
		Activity activity = WidgetViews.activity();
		MyScrollView scroll = new MyScrollView(activity, null);
		View content = new View(activity);
		// 3000 is taller than the 400 viewport, so there is room to scroll; without it scrollTo
		// would stay at 0.
		content.setMinimumHeight(3000);
		scroll.addView(content);
		final List<String> calls = new ArrayList<>();
		scroll.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY, boolean isActionUp, boolean isUpMove) {
				calls.add(scrollY + (isActionUp ? " up" : "") + (isUpMove ? " upMove" : ""));
			}
		});
		WidgetViews.layout(scroll, 300, 400);
		scroll.scrollTo(0, 300);
		scroll.scrollTo(0, 100);
		WidgetViews.touch(scroll, MotionEvent.ACTION_DOWN, 10, 10);
		WidgetViews.touch(scroll, MotionEvent.ACTION_UP, 10, 10);
		// 0 to 300 grows scrollY and is reported with upMove. 300 to 100 goes back and is reported
		// without it. ACTION_DOWN reports nothing. ACTION_UP reports the current position, 100,
		// with isActionUp.
		assertEquals(Arrays.asList("300 upMove", "100", "100 up"), calls);
	}
}
