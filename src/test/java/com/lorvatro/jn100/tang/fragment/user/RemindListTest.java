/*
 * Drives the reminder list page from end to end. Each test signs in or opens the user tab through
 * the UserPages helpers, puts clocks on the TangServer user with addClock, starts the main window
 * and taps into the list. The assertions read the rendered rows under item_clock_layout and also
 * the local ClockBean table through localClocks. Each test therefore checks that the screen, the
 * server record and the local copy agree after an action.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.database.BaseManager;
import com.lorvatro.jn100.tang.database.bean.ClockBean;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reminder list: rows from getMyClockList, the local table, switching on/off and deleting. */
public class RemindListTest extends UserPages {

	/**
	 * The children of this container are the reminder rows, in the order the server returned them.
	 */
	private ViewGroup rows() {
		return (ViewGroup) shown(R.id.item_clock_layout);
	}

	/**
	 * Looks inside one row. The one-argument text(int) from UserPages searches the whole screen
	 * instead.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The row's switch, whose checked state mirrors the clock's status field.
	 */
	private static ToggleButton toggle(View row) {
		return row.findViewById(R.id.item_remind_status);
	}

	@Test
	public void listShowsEachReminderAndReplacesTheLocalTable() throws Exception {
		signIn();
		int a = addClock("07:30", "0,2,4", 1, 1).get("id").getAsInt();
		int b = addClock("21:05", "0,1,2,3,4,5,6", 4, 0).get("id").getAsInt();
		// A local row with id 999 is written before the page opens. Afterwards the local table
		// holds exactly the two server clocks, so loading the list replaces the table instead of
		// merging into it.
		new BaseManager<ClockBean>(RuntimeEnvironment.getApplication(), ClockBean.class).add(
				TangServer.GSON.fromJson("{id:999,time:'08:00',week:'1',type:0,status:1}", ClockBean.class));
		main = startMain();
		tap(R.id.bottom_tab_user);
		tap(R.id.frag_user_remind);

		assertEquals("提醒设置", text(R.id.app_title));
		// Only the two server clocks are rendered, and the local 999 row never shows.
		assertEquals(2, rows().getChildCount());
		View first = rows().getChildAt(0);
		assertEquals("07:30", text(first, R.id.item_remind_time));
		// Week "0,2,4" renders one day label per entry, each followed by a space, so the text ends
		// in a space.
		assertEquals("周一 周三 周五 ", text(first, R.id.item_remind_repeat));
		assertEquals("用药提醒", text(first, R.id.item_remind_type));
		assertTrue(toggle(first).isChecked());
		View second = rows().getChildAt(1);
		// All seven days "0,1,2,3,4,5,6" collapse into the single every-day label instead of seven
		// labels.
		assertEquals("每天", text(second, R.id.item_remind_repeat));
		assertEquals("其他", text(second, R.id.item_remind_type));
		// Status 0 renders unchecked, while status 1 in the first row renders checked.
		assertFalse(toggle(second).isChecked());

		List<ClockBean> local = localClocks();
		assertEquals(2, local.size());
		// Local rows keep the server order and the raw week string.
		assertEquals(a, local.get(0).getId());
		assertEquals("0,2,4", local.get(0).getWeek());
		assertEquals(b, local.get(1).getId());
		assertEquals(0, local.get(1).getStatus());
	}

	@Test
	public void withNoReminderTheAddPageOpensOnlyTheFirstTime() throws Exception {
		// No clocks are added, so opening the page goes straight to the add form, which shows the
		// add label on its button.
		openUserTab(true, BOX_MAC);
		tap(R.id.frag_user_remind);
		assertEquals("添加", text(R.id.frag_remind_add));
		// Going back returns to an empty list, and the form does not reopen by itself. The title
		// bar's right button opens it on demand. idle() lets the back navigation settle before the
		// rows are counted.
		tap(R.id.app_back);
		idle();
		assertEquals(0, rows().getChildCount());
		assertEquals("添加提醒", text(R.id.app_right));
		tap(R.id.app_right);
		assertEquals("添加", text(R.id.frag_remind_add));
	}

	@Test
	public void switchTurnsAReminderOffAndOnAndFallsBackOnAnError() throws Exception {
		signIn();
		int id = addClock("07:30", "0", 0, 1).get("id").getAsInt();
		main = startMain();
		tap(R.id.bottom_tab_user);
		tap(R.id.frag_user_remind);

		// On success, the server record, the row's switch and the local row all hold status 0.
		tap(toggle(rows().getChildAt(0)));
		assertEquals("闹钟修改成功！", toast());
		assertEquals(0, TangServer.users.get(MOBILE).list("clock").get(0).get("status").getAsInt());
		assertFalse(toggle(rows().getChildAt(0)).isChecked());
		assertEquals(0, localClocks().get(0).getStatus());

		tap(toggle(rows().getChildAt(0)));
		assertEquals(1, TangServer.users.get(MOBILE).list("clock").get(0).get("status").getAsInt());
		assertEquals(1, localClocks().get(0).getStatus());

		// Emptying the server list makes the next change fail. The error text is shown, the switch
		// flips back to checked and the local row keeps its id, so a failure changes nothing
		// locally.
		TangServer.users.get(MOBILE).list("clock").clear();
		ToggleButton t = toggle(rows().getChildAt(0));
		tap(t);
		assertEquals("提醒不存在", toast());
		assertTrue("the switch goes back", t.isChecked());
		assertEquals(id, localClocks().get(0).getId());
	}

	@Test
	public void longPressDeletesAfterConfirming() throws Exception {
		signIn();
		addClock("07:30", "0", 0, 1);
		addClock("12:00", "3", 2, 1);
		main = startMain();
		tap(R.id.bottom_tab_user);
		tap(R.id.frag_user_remind);

		// This first long press is cancelled in the confirm dialog, so both server clocks remain.
		rows().getChildAt(0).performLongClick();
		assertEquals("您确定删除该提醒？", ((TextView) dialog().findViewById(R.id.dialog_judge_content)).getText().toString());
		tapDialog(R.id.dialog_judge_cancel);
		assertEquals(2, TangServer.users.get(MOBILE).list("clock").size());

		// performLongClick returns true only when a listener consumed the press.
		assertTrue("the long press is handled", rows().getChildAt(0).performLongClick());
		// Confirming deletes the first row. The 12:00 clock then moves to index 0 on screen, on
		// the server and in the local table.
		tapDialog(R.id.dialog_judge_confirm);
		assertEquals(1, rows().getChildCount());
		assertEquals("12:00", text(rows().getChildAt(0), R.id.item_remind_time));
		List<?> left = TangServer.users.get(MOBILE).list("clock");
		assertEquals(1, left.size());
		assertEquals(1, localClocks().size());
		assertEquals("12:00", localClocks().get(0).getTime());
	}
}
