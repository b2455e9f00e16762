/*
 * Walks through the glucose entry page opened from the records tab. The page starts on today's
 * date and on the slot LsUtil picks for the current time, takes a value from the number pad
 * dialog, colours its ring by value and slot, and saves before returning to the records page. The
 * second test opens the page with no date set, to check each refusal in turn: first the date, then
 * the value, then the range.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.widget.ImageView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.widget.RoundScoreView;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The glucose entry page: date, time slot, value on the number pad, the ring's colour, saving and refusals. */
public class RecordsGlucoseEntryTest extends RecordsPages {

	/**
	 * Reads RoundScoreView's floatColor field, the colour the ring actually draws, so it can be
	 * compared with LsUtil's colour for a value and slot.
	 */
	private int ringColour() throws Exception {
		return field(shown(R.id.frag_bloodsugar_add_roundscore), "floatColor");
	}

	@Test
	public void aValueIsSavedForTheChosenSlotWithTheRingColouredByItsLevel() throws Exception {
		openRecords();
		tap(R.id.frag_records_glucose_add);
		Calendar now = Calendar.getInstance();
		// Calendar months start at zero, hence the +1, so March shows as 03.
		assertEquals(String.format("%d年%02d月%02d日", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH)), text(R.id.frag_bloodsugar_add_date));
		String[] slots = main.getResources().getStringArray(R.array.bloodsugar_time);
		// Seven time slots; the one shown first is at the index getBloodSugarTime returns for now.
		assertEquals(7, slots.length);
		assertEquals(slots[LsUtil.getBloodSugarTime(now)], text(R.id.frag_bloodsugar_add_time));

		tap(R.id.frag_bloodsugar_add_time_btn);
		choose(1);
		assertEquals("早餐后", text(R.id.frag_bloodsugar_add_time));
		tap(R.id.frag_bloodsugar_add_roundscore_text);
		pad("8.5");
		// settle lets the ring's animation reach the typed value before its score and colour are
		// read.
		settle();
		assertEquals("8.5", text(R.id.frag_bloodsugar_add_roundscore_text));
		assertEquals(8.5f, ((RoundScoreView) shown(R.id.frag_bloodsugar_add_roundscore)).getScoreValue(), 0.001);
		// For 8.5 the after-meal colour (false) and the before-meal colour (slot 0, true) must
		// differ, which is checked just below.
		assertEquals(LsUtil.getBloodSugarColor(8.5f, false), ringColour());
		assertEquals(R.drawable.frag_bloodsugar_add_roundscore_hastext, shadowOf(
				((ImageView) shown(R.id.frag_bloodsugar_add_roundscore_text_bg)).getDrawable()).getCreatedFromResId());
		// before a meal the same value is high
		tap(R.id.frag_bloodsugar_add_time_btn);
		choose(0);
		assertEquals(LsUtil.getBloodSugarColor(8.5f, true), ringColour());
		assertTrue(ringColour() != LsUtil.getBloodSugarColor(8.5f, false));

		// The saved slot is 0, the last one chosen, and the records page shows the value's level
		// as 高.
		tap(R.id.frag_bloodsugar_add_save);
		assertEquals("血糖值记录成功！", toast());
		assertTrue(page() instanceof com.lorvatro.jn100.tang.fragment.Frag_Records);
		assertEquals(1, records("glucose").size());
		assertEquals(0, records("glucose").get(0).get("type").getAsInt());
		assertEquals(8.5f, records("glucose").get(0).get("glucose").getAsFloat(), 0);
		assertEquals("高", text(panel(R.id.frag_records_glucose_panel).getChildAt(0), R.id.item_records_glucose_level));
	}

	@Test
	public void aMissingDateOrValueAndValuesOutOfRangeAreRefused() throws Exception {
		openRecords();
		// Opened directly instead of through the add button, so no date is filled in and the first
		// save is refused for the date.
		main.showFragPage(new Frag_BloodSugarAdd());
		idle();
		tap(R.id.frag_bloodsugar_add_save);
		assertEquals("请选择记录日期", toast());

		tap(R.id.frag_bloodsugar_add_date_btn);
		tapDialog(R.id.dialog_choose_confirm);
		tap(R.id.frag_bloodsugar_add_save);
		assertEquals("请输入血糖值", toast());

		// The pad accepts 35.1 but the page refuses it with a range message. The four deletes
		// remove its four characters before 1.0 is typed, and 1.0 is refused as well.
		tap(R.id.frag_bloodsugar_add_roundscore_text_bg);
		pad("35.1");
		assertTrue(toast().startsWith("取值范围不合理"));
		tapDialog(R.id.num_negative);
		tapDialog(R.id.num_negative);
		tapDialog(R.id.num_negative);
		tapDialog(R.id.num_negative);
		pad("1.0");
		assertTrue(toast().startsWith("取值范围不合理"));
		// Because no value was accepted, the text view's tag stays null and the server holds no
		// glucose record.
		assertNull(shown(R.id.frag_bloodsugar_add_roundscore_text).getTag());
		assertEquals(0, records("glucose").size());
	}
}
