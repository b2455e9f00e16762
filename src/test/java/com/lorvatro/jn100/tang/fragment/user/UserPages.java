/*
 * Base class for user-tab tests. openUserTab signs in, starts MainActivity and taps the user tab,
 * and stores the activity in main; shown, tap(int) and text all read from main, so openUserTab
 * must run first in every test. The dialog helpers work on the dialog Robolectric recorded last
 * and fail the test if it has been closed. saveProfile, addClock and localClocks set up or read
 * server and database state directly, so a test can prepare data or check results without going
 * through the pages.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.database.DatabaseHelper;
import com.lorvatro.jn100.tang.database.bean.ClockBean;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The user tab of MainActivity, and the shown views, dialogs and toasts of its pages. */
public abstract class UserPages extends AppTestBase {
	/**
	 * Null until openUserTab runs, and replaced on each call.
	 */
	protected MainActivity main;

	/** Signs in (profile and box as given), starts MainActivity and chooses the user tab. */
	protected void openUserTab(boolean withProfile, String boxMac) throws Exception {
		signIn(withProfile, boxMac);
		main = startMain();
		tap(R.id.bottom_tab_user);
	}

	/** The shown view of this id (hidden pages keep theirs). */
	protected View shown(int id) {
		return shown(main, id);
	}

	protected void tap(int id) {
		tap(shown(id));
	}

	protected static void tap(View v) {
		// performClick returns true only when a click listener was attached and called, so tapping
		// a view with no listener fails the test instead of doing nothing; idle then runs the
		// posted work so its effects can be checked.
		assertTrue(v.performClick());
		idle();
	}

	protected String text(int id) {
		return ((TextView) shown(id)).getText().toString();
	}

	/** The dialog shown last, which must still be showing. */
	@SuppressWarnings("unchecked")
	protected static <D extends Dialog> D dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// getLatestDialog also returns a dialog that has already been dismissed, so isShowing is
		// checked as well; it is null only if no dialog was shown at all.
		assertTrue("no dialog showing", d != null && d.isShowing());
		// Unchecked cast: asking for the wrong dialog type fails with ClassCastException where the
		// caller assigns the result.
		return (D) d;
	}

	/** Taps a button of the dialog shown last. */
	protected static void tapDialog(int id) {
		tap(dialog().findViewById(id));
	}

	/** Taps rows of the LsChooseDialog shown last, then its confirm button. */
	protected static void choose(int... rows) {
		ViewGroup panel = dialog().findViewById(R.id.choose_item_panel);
		for (int row : rows) {
			// Rows are child indices of choose_item_panel. Unlike tap, the click result is not
			// asserted and no idle runs between rows. An index past the last child gives null from
			// getChildAt and so a NullPointerException.
			panel.getChildAt(row).performClick();
		}
		tapDialog(R.id.dialog_choose_confirm);
	}

	/** Saves the health profile as the first-run form does (/app/archive/save), field by field in this order. */
	protected static void saveProfile(String gender, String birthday, String height, String weight, String waistline,
			String activity, String inheritance, String recentStatus, String diagnosisTime, String treatment,
			String otherDisease, String complication) {
		// keys and values pair by index, so the parameter order must match this list; for example
		// values[7], recentStatus, is sent as "recent_status".
		String[] keys = {"gender", "birthday", "height", "weight", "waistline", "activity", "inheritance",
				"recent_status", "diagnosis_time", "treatment", "other_disease", "complication"};
		String[] values = {gender, birthday, height, weight, waistline, activity, inheritance, recentStatus,
				diagnosisTime, treatment, otherDisease, complication};
		RequestParams p = new RequestParams();
		for (int i = 0; i < keys.length; i++) {
			p.put(keys[i], values[i]);
		}
		post(RequestCommand.REQUEST_ARCHIVE_SAVE, p);
	}

	/** A reminder stored on the server as the app's set page sends it; its answer (with the new id). */
	protected static JsonObject addClock(String time, String week, int type, int status) {
		RequestParams p = new RequestParams();
		// id "0" asks for a new reminder rather than an update; the answer parsed below carries
		// the id it was given.
		p.put("id", "0");
		p.put("time", time);
		p.put("week", week);
		// The ints are sent as their decimal text, so type 1 goes as "1".
		p.put("type", type + "");
		p.put("status", status + "");
		return new Gson().fromJson(post(RequestCommand.REQUEST_USER_SETMYCLOCK, p), JsonObject.class);
	}

	/** The local ClockBean table, by id. */
	protected static List<ClockBean> localClocks() throws Exception {
		Dao<ClockBean, Integer> dao = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(ClockBean.class);
		// Sorted by ascending id, so reminders appear in the order they were stored; an empty
		// table gives an empty list.
		return dao.queryBuilder().orderBy("id", true).query();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
