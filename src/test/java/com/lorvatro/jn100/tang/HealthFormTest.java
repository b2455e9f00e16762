/*
 * Walks HealthActivity's two flipper pages for a user signed in without a profile, checking each
 * refusal toast, then saves and compares the profile TangServer stored with the choices made. pick
 * drives the choice dialogs by row index, and the expected values show how rows map to saved
 * codes.
 */
package com.lorvatro.jn100.tang;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.activity.HealthActivity;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.database.ManagerFactory;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run health form: both pages through their dialogs, the refusals, and the save. */
public class HealthFormTest extends AppTestBase {
	private HealthActivity a;

	/** Opens a field's dialog, ticks the rows given (none: keeps the dialog's value) and confirms. */
	private Dialog pick(int row, int... items) {
		// The dialog is taken as the latest one shown, so this only works if clicking the row
		// opens a new dialog.
		click(a, row);
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i : items) {
			((ViewGroup) d.findViewById(R.id.choose_item_panel)).getChildAt(i).findViewById(R.id.item_check).performClick();
		}
		d.findViewById(R.id.dialog_choose_confirm).performClick();
		idle();
		return d;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void formIsFilledCheckedAndSaved() throws Exception {
		// withProfile false, so the form starts empty.
		signIn(false, BOX_MAC);
		a = Robolectric.buildActivity(HealthActivity.class).setup().get();
		ViewFlipper flipper = a.findViewById(R.id.view_flipper_health);
		click(a, R.id.health_next);
		assertEquals("请选择性别！", ShadowToast.getTextOfLatestToast());
		pick(R.id.health_layout_sex, 1);
		// No rows ticked: the birthday, height and weight dialogs keep their starting values,
		// which the later checks rely on (160 and 55).
		pick(R.id.health_layout_birthday);
		pick(R.id.health_layout_height);
		pick(R.id.health_layout_weight);
		click(a, R.id.health_next);
		assertEquals("请选择腰围！", ShadowToast.getTextOfLatestToast());
		// A refusal leaves the flipper on the first page.
		assertEquals(0, flipper.getDisplayedChild());
		pick(R.id.health_layout_waist);
		pick(R.id.health_layout_sportslevel, 2);
		assertEquals(a.getResources().getStringArray(R.array.sportlevel_lv)[2], text(R.id.health_text_sportslevel));
		click(a, R.id.health_next);
		assertEquals(1, flipper.getDisplayedChild());
		// The done button must be scrollable into full view on page two.
		assertReachable(a.findViewById(R.id.health_done));

		click(a, R.id.health_done);
		assertEquals("请选择家族病史！", ShadowToast.getTextOfLatestToast());
		pick(R.id.health_layout_tangfamily, 1);
		// Ticking two rows makes a multiple choice: the text joins their labels with a comma and
		// the saved value joins their indexes, "1,2".
		pick(R.id.health_layout_jinqi, 1, 2);
		assertEquals("口渴多饮,多尿", text(R.id.health_text_jinqi));
		pick(R.id.health_layout_quezhen);
		pick(R.id.health_layout_muqian, 2);
		pick(R.id.health_layout_hebing, 0);
		click(a, R.id.health_done);
		assertEquals("请选择家并发症！", ShadowToast.getTextOfLatestToast());
		pick(R.id.health_layout_bingfa, 3);
		click(a, R.id.health_done);
		// Saving goes to the server, so the test waits for the activity to finish rather than a
		// fixed time.
		idleUntil(a::isFinishing);

		assertEquals("信息提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		JsonObject profile = TangServer.users.get(MOBILE).profile;
		// Gender is the ticked row plus one (row 1 saved as 2), while the other choice fields save
		// the row index itself.
		assertEquals("2", profile.get("gender").getAsString());
		assertEquals(text(R.id.health_text_birthday), profile.get("birthday").getAsString());
		assertEquals("160", profile.get("height").getAsString());
		assertEquals("75", profile.get("waistline").getAsString());
		assertEquals("2", profile.get("activity").getAsString());
		assertEquals("1", profile.get("inheritance").getAsString());
		assertEquals("1,2", profile.get("recent_status").getAsString());
		assertEquals(text(R.id.health_text_quezhen), profile.get("diagnosis_time").getAsString());
		assertEquals("2", profile.get("treatment").getAsString());
		assertEquals("0", profile.get("other_disease").getAsString());
		assertEquals("3", profile.get("complication").getAsString());
		// Weight is compared as a number, so any text form of 55 passes.
		assertEquals(55f, Float.parseFloat(profile.get("weight").getAsString()), 0f);
		// Reloading user data shows the app now counts the profile as complete.
		ManagerFactory.getUserManager(LsApplication.appContext).initUserData();
		assertTrue(UserManager.isCompleteHealth());
	}
}
