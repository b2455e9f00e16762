/*
 * Records a dish from the food search in two ways. The first is a dining record: meal and weight
 * are chosen, and saving lands on the records tab. The second is from EatActivity in box mode: the
 * dish goes into the compartment whose add button opened the search, and no dining record is made.
 * A third test opens Frag_DishAdd with no arguments and checks that its meal follows
 * LsUtil.getMealTypeByTime.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.EatActivity;
import com.lorvatro.jn100.tang.fragment.Frag_Records;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.widget.boxview.BoxGroupView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Recording a dish from the food search: meal and weight, then the dining record; or into a box compartment. */
public class DishRecordTest extends SearchPages {

	@Test
	public void aDishIsRecordedForTheChosenMealAndWeight() throws Exception {
		openSearch();
		tapRow(list(R.id.search01_list_tuijian), 0);
		assertEquals("早餐", dishText(R.id.frag_dish_add_dish_time));
		tap(dishView(R.id.dish_add_eat_time));
		// Option 2 is supper, and the saved record's type below is that same index.
		choose(2);
		assertEquals("晚餐", dishText(R.id.frag_dish_add_dish_time));

		tap(dishView(R.id.frag_dish_add_btn));
		// Without a weight, nothing is posted.
		assertEquals("请选择用餐重量！", toast());
		assertEquals(0, records("dining").size());

		tap(dishView(R.id.dish_add_eat_weight));
		pad("250");
		assertEquals("250g", dishText(R.id.frag_dish_add_dish_weight));
		tap(dishView(R.id.frag_dish_add_btn));
		assertEquals("操作成功", toast());

		JsonObject r = records("dining").get(0);
		assertEquals(day(0), r.get("date").getAsString());
		assertEquals(2, r.get("type").getAsInt());
		assertEquals(2, r.get("dish_id").getAsInt());
		assertEquals(250f, r.get("weight").getAsFloat(), 0);
		assertTrue(page() instanceof Frag_Records);
		View row = panel(R.id.frag_records_dish_panel).getChildAt(0);
		assertEquals("晚餐", text(row, R.id.item_records_dish_type));
		assertEquals("杂粮粥", text(row, R.id.item_records_dish_name));
		// At 46 kcal per 100 g, 250 g gives 46 × 2.5 = 115 kcal.
		assertEquals("115大卡", text(row, R.id.item_records_dish_value));
	}

	@Test
	public void inBoxModeTheDishGoesBackToItsCompartment() throws Exception {
		signIn();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), EatActivity.class).putExtra("curType", 1);
		EatActivity eat = Robolectric.buildActivity(EatActivity.class, it).setup().get();
		idle();
		BoxGroupView boxes = (BoxGroupView) eat.findViewById(R.id.boxGroupView);
		// Compartment 2's add button opens the search, and the search field is then pointed at
		// that fragment so the helpers read it.
		tap(boxes.getBoxItems()[2].findViewById(R.id.custom_add));
		search = (Frag_Search) eat.getSupportFragmentManager().findFragmentByTag(EatActivity.FRAG_OTHER_TAG);
		assertEquals("白米饭", names(list(R.id.search01_list_tuijian)).get(0));

		tapRow(list(R.id.search01_list_tuijian), 0);
		// In box mode the weight row is gone, so adding needs no weight.
		assertEquals(View.GONE, dishView(R.id.dish_add_eat_weight).getVisibility());
		tap(dishView(R.id.frag_dish_add_btn));
		assertEquals("白米饭", boxes.getBoxDishList()[2].getDishName());
		// Only the compartment that opened the search receives the dish.
		assertNull(boxes.getBoxDishList()[0]);
		assertEquals(0, records("dining").size());
	}

	@Test
	public void withoutArgumentsTheMealFollowsTheTimeOfDay() throws Exception {
		openRecords();
		main.showFragPage(new Frag_DishAdd());
		idle();
		String[] meals = { "早餐", "午餐", "晚餐" };
		// The expected label is looked up with the same time function, so the test passes at any
		// hour.
		assertEquals(meals[LsUtil.getMealTypeByTime(Calendar.getInstance())], text(R.id.frag_dish_add_dish_time));
	}
}
