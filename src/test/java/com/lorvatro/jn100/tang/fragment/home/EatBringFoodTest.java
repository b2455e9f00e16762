/*
 * Brings food for supper at 8 o'clock. The first meal-button tap fails to connect. The second,
 * with the box in range, opens EatActivity in bring mode for meal type 2. Serving there saves the
 * dishes, and a fresh EatActivity built from the same intent reads them back into their
 * compartments.
 */
package com.lorvatro.jn100.tang.fragment.home;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.EatActivity;
import com.lorvatro.tang.blecon.service.LSBleService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Bringing food for a later meal: the serve page saves the dishes, the choose page of that meal reads them back. */
public class EatBringFoodTest extends EatPages {

	@Test
	public void broughtDishesAreSavedAndReadBackAtThatMeal() throws Exception {
		openHome(8, BOX_MAC);
		tap(main, R.id.home_tab_supper);
		tap(diningView(R.id.frag_dining_bluetooth_btn));
		assertFalse("a failed connection closes the loading dialog", main.progressDialog.isShowing());
		LSBleService.setBoxesInRange(BOX_MAC);
		eatIntent = tapMealButton();
		assertFalse(main.progressDialog.isShowing());
		// Supper is meal type 2, matching openEat's split: 0 before 11, 1 before 16, 2 after.
		assertEquals(2, eatIntent.getIntExtra("curType", -1));
		assertTrue(eatIntent.getBooleanExtra("isTakeFood", false));
		startEat(eatIntent);
		addDish(2);
		portionAndServe();
		assertEquals("结束带饭", text(eat, R.id.frag_eat_fill_starteat));
		tap(eat, R.id.frag_eat_fill_starteat);
		assertEquals("带饭结束", toast());
		assertTrue(eat.isFinishing());

		// The finishing screen is destroyed before a new one is built, so the checks after it can
		// only read what was saved.
		eatController.pause().stop().destroy();
		eatController = Robolectric.buildActivity(EatActivity.class, eatIntent).setup();
		eat = eatController.get();
		idle();
		// Only compartment 2 was filled, so compartment 0 stays null.
		assertNull(boxes()[0]);
		assertEquals("白米饭", boxes()[2].getDishName());
	}
}
