/*
 * Changes a day's records on the records tab and checks both the rows shown and the server tables
 * behind them. Glucose and dish rows open their entry pages for editing, medicines use the picker
 * dialog, and blood pressure, weight and waist each have their own dialog. Each test ends by
 * deleting what it made and finding the table empty. Records that must exist beforehand are posted
 * before MainActivity starts.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.view.View;
import android.view.ViewGroup;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.dialog.LsBloodPressureDialog;
import com.lorvatro.jn100.tang.dialog.LsMedicineDialog;
import com.lorvatro.jn100.tang.dialog.LsWaistDialog;
import com.lorvatro.jn100.tang.net.RequestCommand;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Changing a day's records from the records tab: glucose, dishes, medicines, blood pressure, weight, waist. */
public class RecordsChangeTest extends RecordsPages {

	@Test
	public void aGlucoseRowIsEditedOnTheEntryPageAndDeleted() throws Exception {
		signIn();
		// Type 2 comes back below as the time label on the entry page.
		saveGlucose(day(0), 2, "5.2");
		main = startMain();
		tap(R.id.bottom_tab_record);

		tap(panel(R.id.frag_records_glucose_panel).getChildAt(0));
		assertTrue(page() instanceof Frag_BloodSugarAdd);
		assertEquals("午餐前", text(R.id.frag_bloodsugar_add_time));
		assertEquals("5.2", text(R.id.frag_bloodsugar_add_roundscore_text));
		tap(R.id.frag_bloodsugar_add_roundscore_text);
		pad("6.8");
		tap(R.id.frag_bloodsugar_add_save);
		assertEquals("血糖值记录成功！", toast());
		View row = panel(R.id.frag_records_glucose_panel).getChildAt(0);
		assertEquals("6.8mmol/L", text(row, R.id.item_records_glucose_value));
		// Still one record: saving from a row's entry page replaces the reading rather than adding
		// another.
		assertEquals(1, records("glucose").size());

		tap(row.findViewById(R.id.item_records_glucose_del));
		assertEquals(0, panel(R.id.frag_records_glucose_panel).getChildCount());
		assertEquals(0, records("glucose").size());
	}

	@Test
	public void aDishRowOpensTheDishPageToEditAndIsDeleted() throws Exception {
		signIn();
		// Dish 3 at 150 g for lunch (type 1), posted before the app starts so the first load shows
		// it.
		save(RequestCommand.REQUEST_DISH_ADD, "date", day(0), "type", "1", "dish_id", "3", "weight", "150", "duration", "0");
		main = startMain();
		tap(R.id.bottom_tab_record);

		tap(panel(R.id.frag_records_dish_panel).getChildAt(0));
		assertTrue(page() instanceof Frag_DishAdd);
		assertEquals("食物修改", text(R.id.app_title));
		assertEquals("清炒西兰花", text(R.id.dish_add_name));
		assertEquals("午餐", text(R.id.frag_dish_add_dish_time));
		assertEquals("150.0g", text(R.id.frag_dish_add_dish_weight));
		tap(R.id.dish_add_eat_time);
		// In edit mode the meal stays fixed and only the weight can change.
		assertEquals("不能修改餐别！", toast());
		tap(R.id.dish_add_eat_weight);
		pad("200");
		tap(R.id.frag_dish_add_btn);
		assertEquals("操作成功", toast());
		View row = panel(R.id.frag_records_dish_panel).getChildAt(0);
		// 55 kcal per 100 g, matching the 100 g of broccoli in the meal report, so 200 g gives 110
		// kcal.
		assertEquals("110大卡", text(row, R.id.item_records_dish_value));
		// The server keeps a single dining record, now changed to 200 g.
		assertEquals(200f, records("dining").get(0).get("weight").getAsFloat(), 0);

		tap(row.findViewById(R.id.item_records_dish_del));
		assertEquals(0, panel(R.id.frag_records_dish_panel).getChildCount());
		assertEquals(0, records("dining").size());
	}

	@Test
	public void aMedicineIsAddedChangedAndDeleted() throws Exception {
		openRecords();
		tap(R.id.frag_records_medicine);
		LsMedicineDialog d = dialog();
		assertEquals("二甲双胍", d.getMpickerName().getSelectedItem());
		// Index 2 in each picker gives the name and dose checked below.
		d.getMpickerName().setSelected(2);
		d.getMpickerValue().setSelected(2);
		tapDialog(R.id.dialog_choose_confirm);
		ViewGroup rows = panel(R.id.frag_records_medicine_panel);
		assertEquals(1, rows.getChildCount());
		assertEquals("阿卡波糖", text(rows.getChildAt(0), R.id.item_records_dish_name));
		assertEquals("1.5粒", text(rows.getChildAt(0), R.id.item_records_dish_value));

		tap(rows.getChildAt(0));
		// Tapping the row opens the dialog preset to that row's name and dose.
		d = dialog();
		assertEquals("阿卡波糖", d.getMpickerName().getSelectedItem());
		assertEquals("1.5粒", d.getMpickerValue().getSelectedItem());
		d.getMpickerName().setSelected(4);
		tapDialog(R.id.dialog_choose_confirm);
		// Still one row, because confirming an opened row updates it; name index 4 is saved as
		// medicine id 4.
		assertEquals(1, rows.getChildCount());
		assertEquals("胰岛素", text(rows.getChildAt(0), R.id.item_records_dish_name));
		assertEquals(4, records("medicine").get(0).get("medicine_id").getAsInt());

		tap(rows.getChildAt(0).findViewById(R.id.item_records_dish_del));
		assertEquals(0, rows.getChildCount());
		assertEquals(0, records("medicine").size());
	}

	@Test
	public void bloodPressureWeightAndWaistAreSavedAndDeleted() throws Exception {
		openRecords();
		tap(R.id.frag_records_blood_pressure_panel);
		LsBloodPressureDialog bp = dialog();
		// setDefaultValue sets the pickers, and confirming saves those values.
		bp.setDefaultValue(135, 88);
		tapDialog(R.id.dialog_choose_confirm);
		assertEquals("血压：135/88mmHg", text(R.id.frag_records_blood_pressure_text));
		assertEquals(88, records("blutdruck").get(0).get("diastolic").getAsInt());

		tap(R.id.frag_records_weight_panel);
		tapDialog(R.id.dialog_choose_confirm); // men open at 65.0
		assertEquals("体重：65.0kg", text(R.id.frag_records_weight_text));
		assertEquals(65f, records("weight").get(0).get("weight").getAsFloat(), 0);

		tap(R.id.frag_records_waist_panel);
		LsWaistDialog waist = dialog();
		waist.setDefaultValue(84);
		tapDialog(R.id.dialog_choose_confirm);
		assertEquals("腰围：84cm", text(R.id.frag_records_waist_text));

		// they come back with the day
		page().refreshView();
		idle();
		// After the day is reloaded, the saved values still show.
		assertEquals("腰围：84cm", text(R.id.frag_records_waist_text));
		assertEquals("体重：65.0kg", text(R.id.frag_records_weight_text));

		tap(R.id.frag_records_blood_pressure_del);
		tap(R.id.frag_records_weight_del);
		tap(R.id.frag_records_waist_del);
		assertEquals("记录血压", text(R.id.frag_records_blood_pressure_text));
		assertEquals("记录体重", text(R.id.frag_records_weight_text));
		assertEquals("记录腰围", text(R.id.frag_records_waist_text));
		// Once its record is gone, the delete button turns INVISIBLE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.frag_records_waist_del).getVisibility());
		// All three tables are empty, so each delete also reached the server.
		assertEquals(0, records("blutdruck").size() + records("weight").size() + records("waist").size());
	}
}
