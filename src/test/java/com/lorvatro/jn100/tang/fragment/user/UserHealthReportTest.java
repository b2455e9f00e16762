/*
 * Checks the lab report page. Values posted with setInspectReport show one per row with their
 * units. Tapping a row opens an entry page for a value and a date, and the title bar's right
 * button saves. row(i) skips the panel's first child and value(i) reads a row's second child, so
 * both rely on the panel's layout order. reports() is the inspect list the server stored.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.dialog.LsBrithdayDialog;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The lab report page: getInspectReport fills the fifteen rows, a row's entry page, setInspectReport. */
public class UserHealthReportTest extends UserPages {

	private void openReport() {
		main = startMain();
		tap(R.id.bottom_tab_user);
		tap(R.id.user_fragment_healpth);
		tap(R.id.frag_health_record_check);
	}

	/**
	 * The panel's first child is not a report row, hence the offset of one.
	 */
	private View row(int i) {
		return ((ViewGroup) shown(R.id.frag_health_report_context_panel)).getChildAt(i + 1);
	}

	/**
	 * The row's second child holds the value text, which is empty when nothing is stored.
	 */
	private String value(int i) {
		return ((TextView) ((ViewGroup) row(i)).getChildAt(1)).getText().toString();
	}

	private List<JsonObject> reports() {
		return TangServer.users.get(MOBILE).list("inspect");
	}

	@Test
	public void rowsShowTheStoredValuesWithUnits() throws Exception {
		signIn();
		// Only three value and date pairs (fbg, hbalc, hp) are stored; every other row stays
		// empty.
		RequestParams p = new RequestParams();
		p.put("id", "0");
		p.put("fbg", "6.1");
		p.put("fbg_date", "2024-01-02");
		p.put("hbalc", "7.2");
		p.put("hbalc_date", "2024-01-03");
		p.put("hp", "150");
		p.put("hp_date", "2024-01-04");
		post(RequestCommand.REQUEST_USER_SETINSPECTREPORT, p);
		openReport();
		assertEquals("检测报告", text(R.id.app_title));
		assertEquals("6.1 mmol/L", value(0));
		assertEquals("", value(1));
		assertEquals("7.2 %", value(2));
		// hp is the last of the fifteen rows. Its stored "150" comes back as a float, "150.0",
		// while "6.1" keeps its form.
		assertEquals("150.0 mg", value(14));

		tap(row(2));
		// The stored date in yyyy-MM-dd form reappears in the long form with year, month and day
		// labels.
		assertEquals("2024年01月03日", text(R.id.frag_health_report2_date));
		assertEquals("7.2", text(R.id.frag_health_report2_value));
	}

	@Test
	public void aValueEnteredOnItsPageIsSavedAndComesBack() throws Exception {
		signIn();
		openReport();
		tap(row(1));
		shown(R.id.frag_health_report2_add_save);
		// The value is typed on the dialog's number keys: 8, point, then 5 gives "8.5".
		tap(R.id.frag_health_report2_add_value);
		tapDialog(R.id.num_08);
		tapDialog(R.id.num_point);
		tapDialog(R.id.num_05);
		tapDialog(R.id.dialog_btn_confirm);
		assertEquals("8.5", text(R.id.frag_health_report2_value));
		Calendar day = Calendar.getInstance();
		// Three days back keeps the date within the entry page's "not after today" rule.
		day.add(Calendar.DAY_OF_MONTH, -3);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		tap(R.id.frag_health_report2_add_date);
		this.<LsBrithdayDialog>dialog().setDefaultDate(day);
		tapDialog(R.id.dialog_choose_confirm);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()), text(R.id.frag_health_report2_date));
		// Saving the entry only updates the row. Nothing reaches the server until the title bar's
		// save.
		tap(R.id.frag_health_report2_add_save);
		assertEquals("8.5 mmol/L", value(1));

		tap(R.id.app_right);
		assertEquals("信息保存成功！", toast());
		assertEquals(1, reports().size());
		// The second row is stored under ogtt, with its date as yyyy-MM-dd.
		assertEquals(8.5f, reports().get(0).get("ogtt").getAsFloat(), 0f);
		assertEquals(date, reports().get(0).get("ogtt_date").getAsString());

		// Two backs leave the report and health pages. Reopening reloads from the server, so the
		// value proves it persisted.
		tap(R.id.app_back);
		tap(R.id.app_back);
		tap(R.id.user_fragment_healpth);
		tap(R.id.frag_health_record_check);
		assertEquals("8.5 mmol/L", value(1));
	}

	@Test
	public void theEntryNeedsADateNotAfterTodayAndAValue() throws Exception {
		signIn();
		openReport();
		tap(row(0));
		tap(R.id.frag_health_report2_add_save);
		// The date is checked before the value.
		assertEquals("请选择日期！", toast());

		Calendar today = Calendar.getInstance();
		Calendar later = (Calendar) today.clone();
		// December 31 of the current year lies after today unless today is December 31. In that
		// case the refusal branch is skipped and the same date is accepted.
		later.set(Calendar.MONTH, Calendar.DECEMBER);
		later.set(Calendar.DAY_OF_MONTH, 31);
		tap(R.id.frag_health_report2_add_date);
		LsBrithdayDialog d = dialog();
		d.setDefaultDate(later);
		tapDialog(R.id.dialog_choose_confirm);
		if (later.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
			assertEquals("不可选择今天之后的日期！", toast());
			// A refused date leaves the field empty, and the same dialog then accepts today.
			assertEquals("", text(R.id.frag_health_report2_date));
			d.setDefaultDate(today);
			tapDialog(R.id.dialog_choose_confirm);
		}
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(today.getTime()), text(R.id.frag_health_report2_date));
		tap(R.id.frag_health_report2_add_save);
		// A date without a value is still refused.
		assertEquals("请输入数值！", toast());
	}
}
