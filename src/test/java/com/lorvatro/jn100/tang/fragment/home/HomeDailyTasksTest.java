/*
 * Checks the task rows of a meal page, where a row counts as done when its record image is
 * visible. Weight, waist and pressure are saved by confirming their dialogs. Medicine rows toggle
 * between done and undone. The glucose row opens Frag_BloodSugarAdd and later shows the value
 * saved for its slot.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.view.View;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.fragment.record.Frag_BloodSugarAdd;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The day's tasks of a meal page: done state from the day's records, done through their dialogs. */
public class HomeDailyTasksTest extends HomePages {

	private static boolean done(View row) {
		return row.findViewById(R.id.item_home_dining_suggest_hasrecord_img1).getVisibility() == View.VISIBLE;
	}

	@Test
	public void weightWaistAndPressureAreSavedFromTheirDialogsAndShowDone() throws Exception {
		openHome(8, null);
		// Each pair is the row's text before and after saving. Saving replaces the text with the
		// value, so the row is then looked up by the second text.
		String[][] tasks = { { "记录体重", "体重 65.0kg" }, { "记录腰围", "腰围 60cm" }, { "记录血压", "血压 120/80mmHg" } };
		for (String[] t : tasks) {
			View row = task(t[0]);
			assertEquals(false, done(row));
			tap(row);
			// The dialog is confirmed with the value it offers, and the second text expects 65.0
			// kg, 60 cm and 120/80.
			tapDialog(R.id.dialog_choose_confirm);
			assertTrue(t[1], done(task(t[1])));
		}
	}

	@Test
	public void medicineIsDoneAndUndone() throws Exception {
		openHome(8, null);
		// the profile's treatment (pills) and other disease (high blood pressure) give two breakfast drugs
		assertEquals(false, done(task("二甲双胍  0.5g")));
		assertEquals(false, done(task("氨氯地平  5mg")));
		tap(task("二甲双胍"));
		assertEquals("完成任务", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_judge_title)).getText());
		tapDialog(R.id.dialog_judge_confirm);
		// Marking one drug done leaves the other drug's row undone.
		assertTrue(done(task("二甲双胍  0.5g")));
		assertEquals(false, done(task("氨氯地平")));

		// A second tap on a done drug opens a dialog with a different title, and confirming it
		// undoes the task.
		tap(task("二甲双胍"));
		assertEquals("删除任务", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_judge_title)).getText());
		tapDialog(R.id.dialog_judge_confirm);
		assertEquals(false, done(task("二甲双胍")));
	}

	@Test
	public void glucoseTaskOpensTheGlucosePageForItsSlotAndShowsTheDaysValue() throws Exception {
		openHome(12, null);
		tap(task("测量餐后血糖"));
		Frag_BloodSugarAdd add = (Frag_BloodSugarAdd) main.getCurrentFragment();
		// At 12 the after-meal glucose task opens the page with type 3 and today's date.
		assertEquals(3, add.getArguments().getInt("type"));
		assertEquals(TangServer.today(), add.getArguments().getString("date"));
		main.onBackPressed();
		idle();

		RequestParams p = new RequestParams();
		p.put("date", TangServer.today());
		p.put("type", "2");
		p.put("glucose", "6.5");
		// The value is saved for slot type 2, which is a different slot from the after-meal row's
		// type 3.
		post(RequestCommand.REQUEST_RECORD_SAVEGLUCOSE, p);
		// Tapping the home tab reloads the page, so it reads the newly saved value.
		tap(main, R.id.bottom_tab_home);
		assertTrue(done(task("餐前血糖 6.5mmol/L")));
		// Only the type 2 row shows done; the after-meal row stays undone.
		assertEquals(false, done(task("测量餐后血糖")));
	}
}
