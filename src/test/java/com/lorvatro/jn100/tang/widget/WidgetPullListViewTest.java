/*
 * setUp shows a PullListView with 40 rows in an activity, and its listener appends "refresh" or
 * "more" to calls. The tests check three things. Rows are shifted by one for the header. A long
 * pull down refreshes only once until stopRefresh. Load-more starts from a footer click or from
 * scrolling to the end, never while a load is running, and not at all after
 * setPullLoadEnable(false).
 */
package com.lorvatro.jn100.tang.widget;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lorvatro.jn100.tang.widget.pullview.OnListViewListener;
import com.lorvatro.jn100.tang.widget.pullview.PullListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** PullListView: header at position 0, pull-down refresh, load-more from the footer and by scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetPullListViewTest {

	private PullListView list;
	/**
	 * Records the callbacks in the order they arrive.
	 */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		Activity activity = WidgetViews.activity();
		list = new PullListView(activity, null);
		list.setOnListViewListener(new OnListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		String[] items = new String[40];
		for (int i = 0; i < items.length; i++) {
			items[i] = "dish" + i;
		}
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
		activity.setContentView(list);
		WidgetViews.idle();
	}

	private void pull(float distance) {
		// Drags straight down at x 100 from y 10 by distance, in WidgetViews.drag's ten steps, and
		// then idles so any refresh posted on release has run.
		WidgetViews.drag(list, 100, 10, 100, 10 + distance);
		WidgetViews.idle();
	}

	@Test
	public void dataStartsAtPositionOne() {
		// callers map a clicked position to data index position - 1
		assertEquals("dish0", list.getItemAtPosition(1));
		// 42 is the 40 rows plus the header and the footer.
		assertEquals(42, list.getAdapter().getCount());
	}

	@Test
	public void pullDownRefreshesOncePerStop() {
		// 40 px is too short to trigger a refresh; 600 is long enough.
		pull(40);
		assertEquals(Arrays.asList(), calls);
		pull(600);
		assertEquals(Arrays.asList("refresh"), calls);
		pull(600); // still refreshing
		assertEquals(Arrays.asList("refresh"), calls);
		// stopRefresh ends the current refresh, so the next long pull refreshes again.
		list.stopRefresh();
		pull(600);
		assertEquals(Arrays.asList("refresh", "refresh"), calls);
	}

	@Test
	public void loadMoreFromFooterAndScrollUntilDisabled() {
		// Selecting the last data row brings the footer on screen as the list's last child.
		list.setSelection(40);
		WidgetViews.idle();
		View footer = list.getChildAt(list.getChildCount() - 1);
		footer.performClick();
		footer.performClick(); // still loading
		assertEquals(Arrays.asList("more"), calls);
		// Ends the current load so that scrolling can start another one.
		list.stopLoadMore(true);

		// scrolling to the end loads the next page
		list.setSelection(0);
		WidgetViews.idle();
		// Up to six upward drags, stopping as soon as the second "more" arrives, because the
		// number of drags needed to reach the end depends on the row height.
		for (int i = 0; i < 6 && calls.size() < 2; i++) {
			WidgetViews.drag(list, 100, list.getHeight() - 10, 100, 10);
			WidgetViews.idle();
		}
		assertEquals(Arrays.asList("more", "more"), calls);

		list.stopLoadMore(false);
		list.setPullLoadEnable(false);
		// With load-more turned off, neither a footer click nor a drag to the end adds a call.
		footer.performClick();
		WidgetViews.drag(list, 100, list.getHeight() - 10, 100, 10);
		assertEquals(Arrays.asList("more", "more"), calls);
	}
}
