/*
 * Checks that food added while eating raises the compartment's fill weight and that the same
 * eating page instance comes back afterwards. weigh takes compartment weights in the order a, b,
 * c, d.
 */
package com.lorvatro.jn100.tang.fragment.home;

import com.lorvatro.jn100.tang.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Adding food while eating: the added grams count in and eating goes on. */
public class EatAddFoodTest extends EatPages {

	@Test
	public void addedFoodIsCountedInAndEatingGoesOn() throws Exception {
		eatBreakfast(200, 150);
		Frag_Eating eating = (Frag_Eating) page();
		weigh(170, 0, 120, 0);
		tap(eat, R.id.frag_eat_ing_add);
		assertEquals(Frag_EatAdd.class, page().getClass());
		assertEquals("加饭", text(eat, R.id.app_title));
		// Served 200 g with 170 g left, so 30 g of rice is already counted as eaten before the
		// add.
		assertEquals(30, eat.boxDishList[0].getEated());
		// 80 g more rice
		weigh(250, 0, 120, 0);
		tap(eat, R.id.frag_eat_fill_starteat);
		assertSame(eating, page());
		// The extra 80 g raises the fill weight from 200 to 280.
		assertEquals(280, eat.boxDishList[0].getFillWeight());
		// 40 g of rice and 30 g of broccoli eaten in all: 46 + 16 kcal
		weigh(240, 0, 120, 0);
		// 280 − 240 gives the 40 g. 40 × 1.16 rounds to 46 and 30 × 0.55 rounds to 16.
		assertEquals("62", text(eat, R.id.frag_eat_ing_energy_value));
	}
}
