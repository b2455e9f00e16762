/*
 * Checks the health profile page: twelve fields loaded from the TangServer profile, each edited
 * through its own dialog and sent by the title bar's right button. Picker dialogs get their values
 * through their setDefault methods and are then confirmed. Results are read back from the screen,
 * from profile() on the server, and from UserManager after reloading local data. Leaving the page
 * asks whether to save only when the form differs from what was loaded.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBrithdayDialog;
import com.lorvatro.jn100.tang.dialog.LsHeightDialog;
import com.lorvatro.jn100.tang.dialog.LsWaistDialog;
import com.lorvatro.jn100.tang.dialog.LsWeightDialog;
import com.lorvatro.jn100.tang.fragment.Frag_Main;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The health profile page: getInfos fills the twelve fields, each changes through its dialog, save sends them. */
public class UserHealthRecordTest extends UserPages {

	/**
	 * Read again on every call, so each check sees the latest saved state.
	 */
	private JsonObject profile() {
		return TangServer.users.get(MOBILE).profile;
	}

	/**
	 * Reassigns main, so a test should open the page through this helper before touching main.
	 */
	private void openProfile() {
		main = startMain();
		tap(R.id.bottom_tab_user);
		tap(R.id.user_fragment_healpth);
	}

	@Test
	public void fieldsShowAsTheFirstRunFormSavedThem() throws Exception {
		signIn(false, BOX_MAC);
		// The twelve values are positional. The display checks below show how codes read: gender
		// "2" shows the woman label, weight "55.5" keeps its decimal, and other diseases "1,2"
		// shows two names joined by a comma.
		saveProfile("2", "1980-03-05", "160", "55.5", "76", "2", "2", "0", "2016-07-08", "3", "1,2", "4");
		openProfile();
		assertEquals("健康档案", text(R.id.app_title));
		assertEquals("女", text(R.id.health_text_sex));
		assertEquals("1980-03-05", text(R.id.health_text_birthday));
		assertEquals("160cm", text(R.id.health_text_height));
		assertEquals("55.5kg", text(R.id.health_text_weight));
		assertEquals("76cm", text(R.id.health_text_waist));
		// The sport level label is looked up by index in the resource array, so the test follows
		// the array's text.
		assertEquals(main.getResources().getStringArray(R.array.sportlevel_lv)[2], text(R.id.health_text_sportslevel));
		assertEquals("非系亲属有", text(R.id.health_text_tangfamily));
		assertEquals("无", text(R.id.health_text_jinqi));
		assertEquals("2016-07-08", text(R.id.health_text_quezhen));
		assertEquals("胰岛素和药物", text(R.id.health_text_muqian));
		assertEquals("高血压,高血脂", text(R.id.health_text_hebing));
		assertEquals("糖尿病足", text(R.id.health_text_bingfa));
	}

	@Test
	public void eachFieldChangesThroughItsDialogAndSaveSendsThem() throws Exception {
		signIn();
		openProfile();
		tap(R.id.health_layout_sex);
		choose(1);
		tap(R.id.health_layout_birthday);
		// GregorianCalendar months start at 0. So (1985, 10, 12) is sent as "1985-11-12", and
		// (2019, 0, 2) further down as "2019-01-02".
		this.<LsBrithdayDialog>dialog().setDefaultDate(new GregorianCalendar(1985, 10, 12));
		tapDialog(R.id.dialog_choose_confirm);
		tap(R.id.health_layout_height);
		this.<LsHeightDialog>dialog().setDefaultValue(158);
		tapDialog(R.id.dialog_choose_confirm);
		tap(R.id.health_layout_weight);
		this.<LsWeightDialog>dialog().setDefaultValue(52.5f);
		tapDialog(R.id.dialog_choose_confirm);
		tap(R.id.health_layout_waist);
		this.<LsWaistDialog>dialog().setDefaultValue(70);
		tapDialog(R.id.dialog_choose_confirm);
		tap(R.id.health_layout_sportslevel);
		choose(0);
		tap(R.id.health_layout_tangtype);
		tap(R.id.health_layout_tangfamily);
		choose(0);
		tap(R.id.health_layout_jinqi);
		choose(0);
		tap(R.id.health_layout_quezhen);
		this.<LsBrithdayDialog>dialog().setDefaultDate(new GregorianCalendar(2019, 0, 2));
		tapDialog(R.id.dialog_choose_confirm);
		tap(R.id.health_layout_muqian);
		choose(2);
		tap(R.id.health_layout_bingfa);
		// Two complications are picked; they are sent as "2,4" and shown joined by a comma.
		choose(2, 4);
		tap(R.id.health_layout_hebing);
		// The expected "1,5" shows that entry 1 was already present before choosing 5, so the
		// choice adds to it.
		choose(5);
		assertEquals("女", text(R.id.health_text_sex));
		assertEquals("158cm", text(R.id.health_text_height));
		assertEquals("二型糖尿病", text(R.id.health_text_tangtype));
		assertEquals("无", text(R.id.health_text_jinqi));
		assertEquals("糖尿病视网膜病变,糖尿病足", text(R.id.health_text_bingfa));
		assertEquals("高血压,冠心病", text(R.id.health_text_hebing));

		tap(R.id.app_right);
		assertEquals("信息提交成功！", toast());
		// Each pair is a server profile key and the string it must hold. The key is also the
		// assertion message, so a failure names its field.
		String[][] expected = {{"gender", "2"}, {"birthday", "1985-11-12"}, {"height", "158"}, {"weight", "52.5"},
				{"waistline", "70"}, {"activity", "0"}, {"inheritance", "0"}, {"recent_status", "0"},
				{"diagnosis_time", "2019-01-02"}, {"treatment", "2"}, {"complication", "2,4"}, {"other_disease", "1,5"}};
		for (String[] e : expected) {
			assertEquals(e[0], e[1], profile().get(e[0]).getAsString());
		}
		// The saved height reaches the local user info as well as the server.
		UserManager.getManager(main).initUserData();
		assertEquals(158, UserManager.userInfo.getHeight());
	}

	@Test
	public void leavingWithUnsavedChangesAsksFirst() throws Exception {
		signIn();
		openProfile();
		tap(R.id.app_back);
		// With no edits, back leaves at once without a dialog.
		assertTrue("nothing changed: leaves at once", main.getCurrentFragment() instanceof Frag_Main);

		tap(R.id.user_fragment_healpth);
		tap(R.id.health_layout_sex);
		choose(1);
		tap(R.id.app_back);
		assertEquals("您有更新的数据没有保存，是否需要保存？",
				((TextView) dialog().findViewById(R.id.dialog_judge_content)).getText().toString());
		// Confirm saves and stays on the page. Cancel, further down, leaves without sending, so
		// gender remains "2" even though the form last showed the first choice.
		tapDialog(R.id.dialog_judge_confirm);
		assertEquals("2", profile().get("gender").getAsString());
		assertTrue("saving stays on the page", main.getCurrentFragment() instanceof Frag_Health);

		tap(R.id.health_layout_sex);
		choose(0);
		tap(R.id.app_back);
		tapDialog(R.id.dialog_judge_cancel);
		assertTrue(main.getCurrentFragment() instanceof Frag_Main);
		assertEquals("2", profile().get("gender").getAsString());
	}

	@Test
	public void aSaveStoppedByAnEmptyFieldStillAsksOnLeaving() throws Exception {
		signIn(false, BOX_MAC);
		openProfile();
		tap(R.id.health_layout_sex);
		choose(1);
		tap(R.id.app_right);
		// signIn(false, ...) leaves the profile empty, so saving stops at the missing birthday.
		// The change is still unsaved, so leaving still asks.
		assertEquals("请选择生日！", toast());
		tap(R.id.app_back);
		assertEquals("您有更新的数据没有保存，是否需要保存？",
				((TextView) dialog().findViewById(R.id.dialog_judge_content)).getText().toString());
	}

	@Test
	public void aRecreatedWindowKeepsOneProfileForm() throws Exception {
		signIn();
		openProfile();
		// Recreating the activity restores its fragments. Counting Frag_Health_Record children
		// across every Frag_Health catches a second form being added beside the restored one.
		mainController.recreate();
		idle();
		int forms = 0;
		for (Fragment page : mainController.get().getSupportFragmentManager().getFragments()) {
			if (page instanceof Frag_Health) {
				for (Fragment child : page.getChildFragmentManager().getFragments()) {
					forms += child instanceof Frag_Health_Record ? 1 : 0;
				}
			}
		}
		assertEquals(1, forms);
	}
}
