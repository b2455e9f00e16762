/*
 * Gives the records and search tests shared steps: opening the records tab, finding the page on
 * top, reading the signed-in user's records held by TangServer under MOBILE, and storing records
 * through the app's own request path. It also types on the number pad dialog, lets animations
 * finish and reads private fields by reflection. Tests call signIn before saving records or
 * starting MainActivity. Records saved before startMain are what the pages load when opened.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.fragment.Frag_Main;
import com.lorvatro.jn100.tang.fragment.user.UserPages;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;
import com.lorvatro.jn100.tang.utils.StringUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The records tab of MainActivity and the pages it opens (glucose, report, food search, dish). */
public abstract class RecordsPages extends UserPages {

	/** Signs in, starts MainActivity and chooses the records tab (today is then selected). */
	protected void openRecords() throws Exception {
		signIn();
		main = startMain();
		tap(R.id.bottom_tab_record);
	}

	/** The page on top of MainActivity (Frag_Main's current tab when no page is over it). */
	protected BaseFragment page() {
		// A fragment over Frag_Main is returned as is; otherwise the tab fragment that Frag_Main
		// currently shows is returned.
		BaseFragment f = main.getCurrentFragment();
		return f instanceof Frag_Main ? ((Frag_Main) f).getCurrentFragment() : f;
	}

	protected static TangServer.User user() {
		return TangServer.users.get(MOBILE);
	}

	protected static List<com.google.gson.JsonObject> records(String kind) {
		return user().list(kind);
	}

	protected static String day(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so day(-35) is 35 calendar days back,
		// formatted by StringUtil like the pages' dates.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return StringUtil.getCalendar2Day(c);
	}

	/** Stores a record through the app's own request path, as the pages send it. */
	protected static void save(String url, String... kv) {
		RequestParams p = new RequestParams();
		// kv alternates key and value. An odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		post(url, p);
	}

	protected static void saveGlucose(String date, int type, String value) {
		save(RequestCommand.REQUEST_RECORD_SAVEGLUCOSE, "date", date, "type", type + "", "glucose", value);
	}

	/** Types a number on the number pad dialog shown last and confirms it. */
	protected static void pad(String number) {
		for (char c : number.toCharArray()) {
			// Only digits and '.' can be typed. c - '0' indexes the ten keys, so '7' gives num_07,
			// and any other character throws.
			int id = c == '.' ? R.id.num_point
					: new int[] { R.id.num_00, R.id.num_01, R.id.num_02, R.id.num_03, R.id.num_04, R.id.num_05,
							R.id.num_06, R.id.num_07, R.id.num_08, R.id.num_09 }[c - '0'];
			dialog().findViewById(id).performClick();
		}
		tapDialog(R.id.dialog_btn_confirm);
	}

	/** Lets animations run to their end. */
	protected static void settle() {
		// idleFor moves the main looper's clock three seconds ahead, running delayed animation
		// frames, and idle then runs whatever they posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		idle();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected ViewGroup panel(int id) {
		return (ViewGroup) main.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}
}
