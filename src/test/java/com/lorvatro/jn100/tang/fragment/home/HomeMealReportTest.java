/*
 * Checks that saving a meal swaps the meal page's score ring for a report button, then checks the
 * report that button opens: the target and eaten calories, the three nutrient rates, the score,
 * the suggestion, and each food with its GI icon. The meal is posted straight to the server, so
 * the page learns of it only when the home tab reloads it.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The meal ring's report button (/app/meal/getComposRate) and the meal report (/app/meal/getMealReport). */
public class HomeMealReportTest extends HomePages {

	@Test
	public void eatenMealShowsTheReportButtonWhichOpensTheReport() throws Exception {
		openHome(8, null);
		// Before anything is eaten the report button is gone and the score ring shows. After the
		// meal they swap, and the ring turns INVISIBLE, so it keeps its space in the layout.
		assertEquals(View.GONE, diningView(R.id.frag_dining_eatreport_btn).getVisibility());
		assertEquals(View.VISIBLE, diningView(R.id.frag_dining_bluetooth_roundscoreview).getVisibility());

		// 150 g rice and 100 g broccoli for breakfast; the home tab reloads the page
		saveMeal(0, "1,3", "150,100");
		tap(main, R.id.bottom_tab_home);
		assertEquals(View.VISIBLE, diningView(R.id.frag_dining_eatreport_btn).getVisibility());
		assertEquals(View.INVISIBLE, diningView(R.id.frag_dining_bluetooth_roundscoreview).getVisibility());

		tap(diningView(R.id.frag_dining_eatreport_btn));
		assertEquals(Frag_EatReport.class, main.getCurrentFragment().getClass());
		// Runs everything the main looper has queued for the next three seconds, so any work the
		// report posted with a delay is done before its texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// target 540 kcal (30 % of 1800); eaten 174 + 55
		assertEquals("目标热量：540kcal", text(main, R.id.frag_eatreport_goal_kcal));
		assertEquals("实际热量：229kcal", text(main, R.id.frag_eatreport_real_kcal));
		// carbohydrate 43.2 of 74 g, protein 8 of 20 g, fat 3.5 of 18 g: score 100 - (42 + 60 + 81) / 3
		ViewGroup bars = (ViewGroup) shown(main, R.id.frag_eatreport_barchart_panel);
		// Each rate is eaten over target: 43.2/74 gives 58 %, 8/20 gives 40 % and 3.5/18 gives 19
		// %. Their shortfalls of 42, 60 and 81 average 61, which leaves 39, and the page shows
		// that as 3.9.
		String[] rates = { "58%", "40%", "19%" };
		for (int i = 0; i < 3; i++) {
			assertEquals(rates[i], ((TextView) bars.getChildAt(i).findViewById(R.id.item_eatreport_value)).getText().toString());
		}
		assertEquals("3.9", text(main, R.id.frag_eatreport_score));
		assertEquals("本餐热量偏低，请注意营养充足。", text(main, R.id.frag_eatreport_eat_suggest_text));
		ViewGroup foods = (ViewGroup) shown(main, R.id.frag_eatreport_main_elements);
		assertEquals(2, foods.getChildCount());
		assertEquals("白米饭 150g", ((TextView) foods.getChildAt(0).findViewById(R.id.item_eatreport_text)).getText().toString());
		assertEquals("清炒西兰花 100g", ((TextView) foods.getChildAt(1).findViewById(R.id.item_eatreport_text)).getText().toString());
		// rice is high GI, broccoli low
		assertEquals(R.drawable.ic_gi_red, gi(foods, 0));
		assertEquals(R.drawable.ic_gi_green, gi(foods, 1));

		tap(main, R.id.app_back);
		assertEquals(View.VISIBLE, diningView(R.id.frag_dining_eatreport_btn).getVisibility());
	}

	private static int gi(ViewGroup foods, int i) {
		// Tells the GI icons apart by the resource id that Robolectric's shadow records for the
		// drawable.
		return shadowOf(((ImageView) foods.getChildAt(i).findViewById(R.id.item_eatreport_img)).getDrawable()).getCreatedFromResId();
	}
}
