/*
 * Checks the allot page that the choose page's start button opens: each dish's portion weight, the
 * meal's energy and nutrient text, and the GI count and icon.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.widget.ImageView;

import com.lorvatro.jn100.tang.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Portioning (/app/dish/evaluation) and the allot page. */
public class EatPortionTest extends EatPages {

	@Test
	public void portionsComeFromTheMealsEnergyTargetAndShow() throws Exception {
		openEat(8, "1,0,3,0");
		tap(eat, R.id.frag_eat_choose_startdish);
		assertEquals(Frag_EatAllot.class, page().getClass());
		assertEquals("智能配餐", text(eat, R.id.app_title));
		// breakfast's 540 kcal shared by the two dishes: 270 kcal of rice (116 per 100 g), of broccoli (55)
		assertEquals(233, boxes()[0].getCateringWeight());
		// 270 kcal at 0.55 kcal/g gives 490.9, shown as 491 g.
		assertEquals(491, boxes()[2].getCateringWeight());
		assertEquals("540大卡", text(eat, R.id.frag_eat_allot_e));
		assertTrue(text(eat, R.id.frag_eat_allot_n).startsWith("蛋白质26克"));
		// rice is high GI
		assertEquals("2", text(eat, R.id.frag_eat_allot_g));
		assertEquals(R.drawable.ic_gi_red_big, shadowOf(((ImageView) shown(eat, R.id.frag_eat_allot_glucose_level_img))
				.getDrawable()).getCreatedFromResId());
	}
}
