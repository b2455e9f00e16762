/*
 * Tests the meal button when no box is bound. For the meal due at the current hour it opens the
 * search so dishes can be entered by hand. For a later meal it shows a toast and stays on
 * Frag_Main.
 */
package com.lorvatro.jn100.tang.fragment.home;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.fragment.Frag_Main;
import com.lorvatro.jn100.tang.fragment.record.Frag_Search;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The meal button of a meal page when no box is bound. */
public class HomeMealButtonTest extends HomePages {

	@Test
	public void dueMealOpensTheSearchToRecordTheDishByHand() throws Exception {
		openHome(12, null);
		tap(diningView(R.id.frag_dining_bluetooth_btn));
		assertEquals(Frag_Search.class, main.getCurrentFragment().getClass());
	}

	@Test
	public void mealNotYetDueIsRefused() throws Exception {
		openHome(12, null);
		// At 12, supper is not yet due.
		tap(main, R.id.home_tab_supper);
		tap(diningView(R.id.frag_dining_bluetooth_btn));
		assertEquals("未到用餐时间！", toast());
		assertEquals(Frag_Main.class, main.getCurrentFragment().getClass());
	}
}
