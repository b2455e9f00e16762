/*
 * Seeds one day with every kind of record through the app's request path, opens the records tab
 * and checks the rows and texts it builds for today. It then taps another day of the same month in
 * the calendar and checks that every panel goes back to its empty state. assertGlucose reads one
 * glucose row's type, value and level texts. It also reads the resource the level image was
 * created from, so a wrong level shows up both as text and as icon.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarCell;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarRow;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A day's records: glucose values with their level, dishes (recorded or eaten), medicines, blood pressure, weight, waist. */
public class RecordsDayTest extends RecordsPages {

	/**
	 * The icon is compared by the drawable resource id that the Robolectric shadow recorded when
	 * the image's drawable was created.
	 */
	private static void assertGlucose(View row, String type, String value, String level, int icon) {
		assertEquals(type, text(row, R.id.item_records_glucose_type));
		assertEquals(value, text(row, R.id.item_records_glucose_value));
		assertEquals(level, text(row, R.id.item_records_glucose_level));
		ImageView img = (ImageView) row.findViewById(R.id.item_records_glucose_level_img);
		assertEquals(icon, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theSelectedDayShowsEachKindOfRecord() throws Exception {
		signIn();
		String today = day(0);
		// Slots 0, 1 and 6 are saved, and the panel is expected to list them in that order, each
		// with its own label.
		saveGlucose(today, 0, "5.2");
		saveGlucose(today, 1, "12.5");
		saveGlucose(today, 6, "3.9");
		// One dish added on its own (type 1, 150 g of dish 3) and one meal of two dishes (200 g
		// and 50 g), both for today.
		save(RequestCommand.REQUEST_DISH_ADD, "date", today, "type", "1", "dish_id", "3", "weight", "150", "duration", "0");
		save(RequestCommand.REQUEST_MEAL_SAVEMEAL, "date", today, "meal_type", "0", "dish_ids", "2,6", "dish_weights",
				"200,50", "duration", "0");
		save(RequestCommand.REQUEST_RECORD_SAVEMEDICINE, "date", today, "medicine", "2", "amount", "1.5");
		save(RequestCommand.REQUEST_RECORD_SAVEBLUTDRUCK, "date", today, "systolic", "130", "diastolic", "85");
		save(RequestCommand.REQUEST_RECORD_SAVEWEIGHT, "date", today, "weight", "65.5");
		save(RequestCommand.REQUEST_RECORD_SAVEWAIST, "date", today, "waist", "80");
		main = startMain();
		tap(R.id.bottom_tab_record);

		ViewGroup glucose = panel(R.id.frag_records_glucose_panel);
		assertEquals(3, glucose.getChildCount());
		// 5.2 before breakfast counts as 中, 12.5 after breakfast as 高 and 3.9 at bedtime as 低. The
		// icons follow the level: item_sugar_0 for low, 1 for middle and 2 for high.
		assertGlucose(glucose.getChildAt(0), "早餐前血糖", "5.2mmol/L", "中", R.drawable.item_sugar_1);
		assertGlucose(glucose.getChildAt(1), "早餐后血糖", "12.5mmol/L", "高", R.drawable.item_sugar_2);
		assertGlucose(glucose.getChildAt(2), "睡前血糖", "3.9mmol/L", "低", R.drawable.item_sugar_0);
		View dish = panel(R.id.frag_records_dish_panel).getChildAt(0);
		assertEquals("午餐", text(dish, R.id.item_records_dish_type));
		assertEquals("清炒西兰花", text(dish, R.id.item_records_dish_name));
		// The energy text comes from the dish and its weight: 83大卡 is what 150 g of this dish must
		// show.
		assertEquals("83大卡", text(dish, R.id.item_records_dish_value));
		// the dishes of a meal eaten from the box
		View eaten = panel(R.id.frag_records_dish_panel).getChildAt(2);
		// The row at index 1 is not checked; the one at index 2 carries the meal's type 0 label
		// 早餐.
		assertEquals("早餐", text(eaten, R.id.item_records_dish_type));
		assertEquals("水煮鸡蛋", text(eaten, R.id.item_records_dish_name));
		assertEquals("72大卡", text(eaten, R.id.item_records_dish_value));
		View medicine = panel(R.id.frag_records_medicine_panel).getChildAt(0);
		assertEquals("阿卡波糖", text(medicine, R.id.item_records_dish_name));
		assertEquals("1.5粒", text(medicine, R.id.item_records_dish_value));
		assertEquals("血压：130/85mmHg", text(R.id.frag_records_blood_pressure_text));
		assertEquals("体重：65.5kg", text(R.id.frag_records_weight_text));
		assertEquals("腰围：80cm", text(R.id.frag_records_waist_text));
		// The weight delete button is shown only while the day has a weight; on a day without one
		// it becomes INVISIBLE, not GONE, as checked below.
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_records_weight_del).getVisibility());

		// another day of the month has none of them
		LsCalendarView month = field(page(), "lsCalendarView");
		// Picks the first cell, in row then cell order, for which isOutDate is false and that is
		// not the current cell. A month has at least 28 days, so other is always found.
		LsCalendarCell other = null;
		for (LsCalendarRow row : month.getListRows()) {
			for (LsCalendarCell cell : row.getListCells()) {
				if (other == null && !cell.isOutDate() && cell != month.getCurCell()) {
					other = cell;
				}
			}
		}
		tap(other);
		// The list panels are hidden rather than left empty. The three single-value texts fall
		// back to their prompts 记录血压, 记录体重 and 记录腰围.
		assertEquals(View.GONE, glucose.getVisibility());
		assertEquals(View.GONE, panel(R.id.frag_records_dish_panel).getVisibility());
		assertEquals(View.GONE, panel(R.id.frag_records_medicine_panel).getVisibility());
		assertEquals("记录血压", text(R.id.frag_records_blood_pressure_text));
		assertEquals("记录体重", text(R.id.frag_records_weight_text));
		assertEquals("记录腰围", text(R.id.frag_records_waist_text));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.frag_records_weight_del).getVisibility());
	}
}
