/*
 * Fills the reminder form through its time, repeat and type dialogs, then checks what setMyClock
 * stores on the TangServer user and in the local table. chooseTime is the shared step: it opens
 * the time dialog, sets the value directly and confirms, as if the user had picked it. Adding
 * starts from the empty form that opens when there are no reminders. Changing starts from tapping
 * a listed row.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.dialog.LsTimeDialog;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reminder set page: time, repeat days and type through their dialogs, then setMyClock. */
public class RemindSetTest extends UserPages {

	private List<JsonObject> serverClocks() {
		return TangServer.users.get(MOBILE).list("clock");
	}

	/**
	 * The value may be unpadded: "6:05" is shown and sent as "06:05".
	 */
	private void chooseTime(String time) {
		tap(R.id.frag_remind_time);
		LsTimeDialog d = dialog();
		d.setDefaultValue(time);
		tapDialog(R.id.dialog_choose_confirm);
	}

	@Test
	public void addsAReminder() throws Exception {
		openUserTab(true, BOX_MAC);
		tap(R.id.frag_user_remind);
		chooseTime("6:05");
		assertEquals("06:05", text(R.id.frag_remind_time_text));
		tap(R.id.frag_remind_repeat);
		// Picks the first and last day entries. They are stored as "0,6" and shown as two labels,
		// each followed by a space.
		choose(0, 6);
		assertEquals("周一 周日 ", text(R.id.frag_remind_repeat_text));
		tap(R.id.frag_remind_type);
		// Type entry 2 is stored as type 2.
		choose(2);
		assertEquals("胰岛素提醒", text(R.id.frag_remind_type_text));
		tap(R.id.frag_remind_add);

		assertEquals("闹钟设置成功！", toast());
		assertEquals(1, serverClocks().size());
		JsonObject c = serverClocks().get(0);
		assertEquals("06:05", c.get("time").getAsString());
		assertEquals("0,6", c.get("week").getAsString());
		assertEquals(2, c.get("type").getAsInt());
		// A new reminder is always saved switched on (status 1), although the form has no switch.
		assertEquals(1, c.get("status").getAsInt());
		// The local row carries the id the server assigned, and the list shown afterwards holds
		// just this one row.
		assertEquals(c.get("id").getAsInt(), localClocks().get(0).getId());
		ViewGroup rows = (ViewGroup) shown(R.id.item_clock_layout);
		assertEquals(1, rows.getChildCount());
		assertEquals("06:05", ((TextView) rows.getChildAt(0).findViewById(R.id.item_remind_time)).getText().toString());
	}

	@Test
	public void changesAReminder() throws Exception {
		signIn();
		int id = addClock("07:30", "1,3", 3, 1).get("id").getAsInt();
		main = startMain();
		tap(R.id.bottom_tab_user);
		tap(R.id.frag_user_remind);
		// Tapping a row opens the form in change mode with the row's values filled in. For
		// example, week "1,3" shows the second and fourth day labels, and type 3 shows its label.
		tap(((ViewGroup) shown(R.id.item_clock_layout)).getChildAt(0));

		assertEquals("修改", text(R.id.frag_remind_add));
		assertEquals("07:30", text(R.id.frag_remind_time_text));
		assertEquals("周二 周四 ", text(R.id.frag_remind_repeat_text));
		assertEquals("访医提醒", text(R.id.frag_remind_type_text));
		chooseTime("19:45");
		tap(R.id.frag_remind_add);

		assertEquals("闹钟修改成功！", toast());
		// A change keeps the same id and a single record. Fields that were not touched, such as
		// week, are sent unchanged.
		assertEquals(1, serverClocks().size());
		assertEquals(id, serverClocks().get(0).get("id").getAsInt());
		assertEquals("19:45", serverClocks().get(0).get("time").getAsString());
		assertEquals("1,3", serverClocks().get(0).get("week").getAsString());
		assertEquals("19:45", localClocks().get(0).getTime());
	}

	@Test
	public void aMissingTimeRepeatOrTypeIsRefused() throws Exception {
		openUserTab(true, BOX_MAC);
		tap(R.id.frag_user_remind);
		// The checks run in the order time, repeat, type. Each tap on add stops at the first
		// missing field with its own message.
		tap(R.id.frag_remind_add);
		assertEquals("请选择提醒时间", toast());
		chooseTime("8:00");
		tap(R.id.frag_remind_add);
		assertEquals("请选择重复方式", toast());
		tap(R.id.frag_remind_repeat);
		// The repeat dialog itself refuses an empty choice. choose(4) then picks one day.
		tapDialog(R.id.dialog_choose_confirm);
		assertEquals("请选重复方式！", toast());
		choose(4);
		tap(R.id.frag_remind_add);
		assertEquals("请选择提醒类型", toast());
		// No request reached the server, and the form is still in add mode.
		assertTrue(serverClocks().isEmpty());
		assertEquals("添加", text(R.id.frag_remind_add));
	}
}
