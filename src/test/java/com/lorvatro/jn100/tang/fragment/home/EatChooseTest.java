/*
 * Tests the choose page, the first page of EatActivity, covering five cases: the intent the meal
 * button sends, compartments filled from brought dishes, adding a dish through the search,
 * refusing to start with empty compartments, and keeping a single choose page after the activity
 * is recreated.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.support.v4.app.Fragment;

import com.lorvatro.jn100.tang.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The choose page of the eat flow. */
public class EatChooseTest extends EatPages {

	@Test
	public void mealButtonWithTheBoxInRangeOpensTheChoosePageOfThatMeal() throws Exception {
		openEat(12, null);
		// At 12 the meal is lunch, type 1, and it is not a bring.
		assertEquals(1, eatIntent.getIntExtra("curType", -1));
		assertEquals(false, eatIntent.getBooleanExtra("isTakeFood", true));
		assertEquals(Frag_EatChoose.class, page().getClass());
		assertEquals("选择食物", text(eat, R.id.app_title));
	}

	@Test
	public void dishesBroughtForThisMealFillTheirCompartments() throws Exception {
		// "1,0,3,0" puts dish 1 in compartment 0 and dish 3 in compartment 2, and the zeros leave
		// the other two compartments empty.
		openEat(8, "1,0,3,0");
		assertEquals("白米饭", boxes()[0].getDishName());
		assertNull(boxes()[1]);
		assertEquals("清炒西兰花", boxes()[2].getDishName());
		assertNull(boxes()[3]);
	}

	@Test
	public void addOpensTheSearchAndTheChosenDishComesBackIntoThatCompartment() throws Exception {
		openEat(8, null);
		addDish(1);
		assertNull(boxes()[0]);
		assertEquals("杂粮粥", boxes()[1].getDishName());
	}

	@Test
	public void startWithNoDishIsRefused() throws Exception {
		openEat(8, null);
		tap(eat, R.id.frag_eat_choose_startdish);
		assertEquals("请选择至少一道菜肴后再进行智能配餐！", toast());
		assertEquals(Frag_EatChoose.class, page().getClass());
	}

	@Test
	public void afterRecreationAnAddedDishComesBackIntoTheOneChoosePage() throws Exception {
		openEat(8, null);
		// Recreating rebuilds the fragments. The count below fails if the return from the search
		// lands on a second choose page.
		eat = eatController.recreate().get();
		idle();
		addDish(1);
		int choosePages = 0;
		for (Fragment f : eat.getSupportFragmentManager().getFragments()) {
			choosePages += f instanceof Frag_EatChoose && f.isAdded() ? 1 : 0;
		}
		assertEquals(1, choosePages);
		assertEquals("杂粮粥", boxes()[1].getDishName());
	}
}
