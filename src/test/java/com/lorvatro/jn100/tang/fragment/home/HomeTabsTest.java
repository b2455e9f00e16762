/*
 * Drives two tab bars. The bottom tabs flip Frag_Main between home, records and user. Inside
 * Frag_Home, the breakfast, lunch and supper pages are reached either by a tab or by a swipe on
 * the ScrollLayout. A third test reads the meal page's private handler by reflection and checks
 * that destroying MainActivity leaves no tick message queued.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.fragment.Frag_Home;
import com.lorvatro.jn100.tang.fragment.Frag_Main;
import com.lorvatro.jn100.tang.fragment.Frag_Records;
import com.lorvatro.jn100.tang.fragment.Frag_User;
import com.lorvatro.jn100.tang.widget.ScrollLayout;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The bottom tabs of Frag_Main and the meal tabs of Frag_Home. */
public class HomeTabsTest extends HomePages {

	@Test
	public void bottomTabsSwitchPagesAndMarkTheChosenOne() throws Exception {
		openHome(12, BOX_MAC);
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.main_frag_flipper);
		int[] tabs = { R.id.bottom_tab_home, R.id.bottom_tab_record, R.id.bottom_tab_user };
		Class<?>[] pages = { Frag_Home.class, Frag_Records.class, Frag_User.class };
		// The order 0, 1, 2, 0 also covers going back to home from the user page; each time, only
		// the tapped tab is selected.
		for (int tab : new int[] { 0, 1, 2, 0 }) {
			tap(main, tabs[tab]);
			assertEquals(tab, flipper.getDisplayedChild());
			assertEquals(pages[tab], ((Frag_Main) main.getCurrentFragment()).getCurrentFragment().getClass());
			for (int i = 0; i < 3; i++) {
				assertEquals(i == tab, main.findViewById(tabs[i]).isSelected());
			}
		}
	}

	@Test
	public void mealPagesOpenOnTheMealOfTheTimeAndFollowTabsAndSwipes() throws Exception {
		// At 12:30 local time the home tab opens on lunch, which is page 1.
		openHome(12, null);
		ScrollLayout pages = (ScrollLayout) main.findViewById(R.id.farg_home_scrolllayout);
		assertMeal(pages, 1, R.id.home_root_view_lunch);

		// a swipe to the left shows the next meal
		int w = pages.getWidth();
		// A width of zero would mean no layout has happened yet; every x below would then be 0 and
		// there would be no swipe.
		assertTrue(w > 0);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// A drag from 90 % to 10 % of the width, in four events 50 ms apart, moves 80 % of a page
		// to the left.
		float[] xs = { w * 0.9f, w * 0.7f, w * 0.1f, w * 0.1f };
		for (int i = 0; i < actions.length; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], 100, 0));
		}
		idle();
		assertMeal(pages, 2, R.id.home_root_view_supper);

		tap(main, R.id.home_tab_breakfast);
		assertMeal(pages, 0, R.id.home_root_view_breakfast);
	}

	@Test
	public void closingTheMainWindowStopsTheMealPageTicks() throws Exception {
		openHome(12, null);
		Field f = Frag_Dining.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		Handler ticks = (Handler) f.get(dining());
		// hasMessages(0) looks for queued messages whose what field is 0.
		assertTrue(ticks.hasMessages(0));
		// Pausing, stopping and destroying the activity must clear every queued tick.
		mainController.pause().stop().destroy();
		assertFalse(ticks.hasMessages(0));
	}

	/** The meal page on screen and its tab marked blue, the others grey. */
	private void assertMeal(ScrollLayout pages, int meal, int container) {
		assertEquals(meal, pages.getCurScreen());
		Frag_Dining d = dining();
		assertEquals(meal, d.getArguments().getInt("type"));
		// Besides the type argument, the parent container shows which meal slot holds the
		// fragment.
		assertEquals(container, ((View) d.getView().getParent()).getId());
		int[] tabs = { R.id.home_tab_breakfast, R.id.home_tab_lunch, R.id.home_tab_supper };
		for (int i = 0; i < 3; i++) {
			int colour = main.getResources().getColor(i == meal ? R.color.blue : R.color.text_color999);
			assertEquals(colour, ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
		}
		assertFalse(d.isHidden());
	}
}
