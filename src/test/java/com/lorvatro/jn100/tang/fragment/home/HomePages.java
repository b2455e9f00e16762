/*
 * Base class for the home-tab tests. Before each test it turns Bluetooth LE on; openHome then
 * moves the default time zone to the requested local hour, signs in and starts MainActivity, and
 * the helpers below reach the meal page through Frag_Main and Frag_Home. restoreZone puts the
 * original zone back after each test. saveMeal writes a meal through the server helpers without
 * touching the UI.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.fragment.Frag_Home;
import com.lorvatro.jn100.tang.fragment.Frag_Main;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;
import com.lorvatro.tang.blecon.service.LSBleService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.util.TimeZone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab at a chosen hour of today, with Bluetooth on; the box stand-in starts with no box in range. */
public abstract class HomePages extends AppTestBase {
	/**
	 * Set by openHome and null until a test calls it, so every view helper below needs openHome
	 * first.
	 */
	protected MainActivity main;
	private TimeZone zone;

	@Before
	public void bluetoothOn() {
		// Saved before any test moves the default zone, so restoreZone can put it back for later
		// tests.
		zone = TimeZone.getDefault();
		LSBleService.reset();
		// The adapter is enabled and the LE feature is declared, so app code that checks either
		// one finds Bluetooth LE usable.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Moves the default time zone so that it is hour:30 here now (11 starts lunch, 16 supper). */
	protected static void atHour(int hour) {
		int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
		// Gives the minutes to add to UTC to reach hour:30, kept in 0..1439; the +1440 and the
		// second % undo Java's negative remainder. At 13:00 UTC (780) with hour 8: 510 - 780 =
		// -270, which becomes 1170.
		int offset = ((hour * 60 + 30 - utc) % 1440 + 1440) % 1440;
		// Offsets above 720 minutes are turned negative, keeping the zone within -12 to +12 hours.
		// So 1170 becomes -270, which is UTC-4:30 and gives 8:30 locally.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((offset > 720 ? offset - 1440 : offset) * 60)));
	}

	/** At this hour, signs in (with a bound box of this mac, or none) and opens the home tab. */
	protected void openHome(int hour, String boxMac) throws Exception {
		atHour(hour);
		signIn(true, boxMac);
		main = startMain();
	}

	protected Frag_Home home() {
		return (Frag_Home) ((Frag_Main) main.getCurrentFragment()).getCurrentFragment();
	}

	/** The meal page on screen. */
	protected Frag_Dining dining() {
		return home().getCurFragment();
	}

	protected View diningView(int id) {
		return dining().getView().findViewById(id);
	}

	/** The task row of the meal page on screen whose text starts so. */
	protected View task(String text) {
		ViewGroup panel = (ViewGroup) diningView(R.id.home_dining_task_panel);
		for (int i = 0; i < panel.getChildCount(); i++) {
			View row = panel.getChildAt(i);
			// Returns the first matching row in panel order, so when two rows share a prefix the
			// later one is never reached.
			if (((TextView) row.findViewById(R.id.item_home_dining_suggest_dsc)).getText().toString().startsWith(text)) {
				return row;
			}
		}
		throw new AssertionError("no task " + text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) shown(a, id)).getText().toString();
	}

	protected static void tap(Activity a, int id) {
		tap(shown(a, id));
	}

	protected static void tap(View v) {
		// performClick returns false when no click listener ran, so tapping a view with nothing
		// attached fails the test.
		assertTrue(v.performClick());
		idle();
	}

	/** Taps a button of the dialog shown last. */
	protected static void tapDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// getLatestDialog returns the last dialog created even after it has been dismissed, which
		// is why isShowing is also checked.
		assertTrue("no dialog showing", d != null && d.isShowing());
		tap(d.findViewById(id));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A meal eaten today as the eat flow saves it (/app/meal/saveMeal). */
	protected static void saveMeal(int mealType, String dishIds, String weights) {
		RequestParams p = new RequestParams();
		p.put("date", TangServer.today());
		p.put("meal_type", mealType + "");
		p.put("dish_ids", dishIds);
		p.put("dish_weights", weights);
		// Posted directly, so a page already on screen shows the meal only after it reloads.
		p.put("duration", "0");
		post(RequestCommand.REQUEST_MEAL_SAVEMEAL, p);
	}
}
