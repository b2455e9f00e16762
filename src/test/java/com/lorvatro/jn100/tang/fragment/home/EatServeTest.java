/*
 * Tests the serve page. Weights read from the box show on each compartment and become the fill
 * weights once eating starts. A start with too little food is refused and the page stays on
 * screen.
 */
package com.lorvatro.jn100.tang.fragment.home;

import com.lorvatro.jn100.tang.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The serve page: the compartments' weights from the box, and the start of eating. */
public class EatServeTest extends EatPages {

	@Test
	public void servedWeightsShowAndAreKeptWhenEatingStarts() throws Exception {
		openEat(8, "1,0,3,0");
		portionAndServe();
		assertEquals("开始用餐", text(eat, R.id.frag_eat_fill_starteat));
		weigh(200, 0, 150, 0);
		assertEquals(200, boxes()[0].getCurrWeight());
		assertEquals(150, boxes()[2].getCurrWeight());
		tap(eat, R.id.frag_eat_fill_starteat);
		assertEquals(Frag_Eating.class, page().getClass());
		// The current weights at the moment of the start are kept as fill weights in the
		// activity's boxDishList.
		assertEquals(200, eat.boxDishList[0].getFillWeight());
		assertEquals(150, eat.boxDishList[2].getFillWeight());
	}

	@Test
	public void lessThanTenGramsIsRefused() throws Exception {
		openEat(8, "1,0,3,0");
		portionAndServe();
		// 5 g and 4 g are both under 10 g, so the start is refused.
		weigh(5, 0, 4, 0);
		tap(eat, R.id.frag_eat_fill_starteat);
		assertEquals("饭盒盛入不能重量小于10g", toast());
		assertEquals(Frag_EatFill.class, page().getClass());
	}
}
