/*
 * Checks the user tab header against the account and profile held by TangServer, then the links
 * that leave it. image() reads, through Robolectric's shadow, which drawable resource an ImageView
 * was built from. nextStarted() takes the next activity intent recorded by the shadow application,
 * so each link is checked without the activity really running. After server data changes, tapping
 * the user tab again refreshes the header.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.BindDeviceActivity;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.LsAppConfig;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsChangeNameDialog;
import com.lorvatro.jn100.tang.standin.TangServer;
import com.lorvatro.jn100.tang.utils.LsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user tab's header (user/mypage), the nickname and the links to orders, shop and device. */
public class UserHeaderTest extends UserPages {

	/**
	 * Images are compared by their resource id, not by pixels.
	 */
	private int image(int id) {
		return shadowOf(((ImageView) shown(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Each call consumes one recorded activity start.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void headerShowsTheStoredUserAndProfile() throws Exception {
		openUserTab(true, BOX_MAC);
		assertEquals("我的", text(R.id.app_title));
		assertEquals(MOBILE, text(R.id.user_fragment_username));
		assertEquals(View.VISIBLE, shown(R.id.user_fragment_username_change).getVisibility());
		assertEquals(R.drawable.user_heard_man, image(R.id.frag_user_heard_img));
		assertEquals(R.drawable.user_sex_man, image(R.id.frag_user_sex_img));
		// The expected age is the number of whole years from the stored birthday to today,
		// computed at run time so the test stays valid. The day before the birthday counts one
		// year less than the birthday itself.
		int age = Period.between(LocalDate.parse("1970-05-20"), LocalDate.now()).getYears();
		assertEquals(age + "", text(R.id.user_fragment_user_age));
		assertEquals("非会员", text(R.id.user_fragment_user_vip));
		// With the profile present, completeness reads 100% with the prompt to view it. The
		// no-profile test shows 0% with the prompt to complete it.
		assertEquals("100%", text(R.id.user_fragment_complete));
		assertEquals("点击查看档案", text(R.id.user_fragment_user_complete_text));

		// Raising the member status and saving a profile with gender "2" changes the header once
		// the tab is tapped again: the member label and the woman images appear.
		TangServer.setVipstatus(MOBILE, 1);
		saveProfile("2", "1970-05-20", "160", "55", "75", "1", "0", "0", "2015-03-01", "0", "0", "0");
		tap(R.id.bottom_tab_user);
		assertEquals("会员", text(R.id.user_fragment_user_vip));
		assertEquals(R.drawable.user_heard_woman, image(R.id.frag_user_heard_img));
		assertEquals(R.drawable.user_sex_woman, image(R.id.frag_user_sex_img));
	}

	@Test
	public void withoutProfileTheHeaderAsksToCompleteIt() throws Exception {
		openUserTab(false, BOX_MAC);
		assertEquals("0%", text(R.id.user_fragment_complete));
		assertEquals("点击完善档案", text(R.id.user_fragment_user_complete_text));
		// Without a profile the age shows "0", not an empty field.
		assertEquals("0", text(R.id.user_fragment_user_age));
	}

	@Test
	public void nicknameChangesThroughItsDialogAndAnEmptyOneIsRefused() throws Exception {
		openUserTab(true, BOX_MAC);
		tap(R.id.user_fragment_username_change);
		LsChangeNameDialog d = dialog();
		assertEquals("修改昵称", ((TextView) d.findViewById(R.id.dialog_change_name_title)).getText().toString());
		// The window must be at least 250dp wide, converted to pixels for the screen density by
		// LsUtil.dip2px.
		assertTrue("wide enough to type", d.getWindow().getDecorView().getWidth() >= LsUtil.dip2px(main, 250));
		// An empty name only shows the error. The dialog stays open and nothing is sent, so the
		// server nickname stays null.
		tapDialog(R.id.dialog_change_name_confirm);
		assertEquals("请输入用户昵称！", toast());
		assertTrue(d.isShowing());
		assertNull(TangServer.users.get(MOBILE).nickname);

		((EditText) d.findViewById(R.id.dialog_change_name_text)).setText("糖友小王");
		tapDialog(R.id.dialog_change_name_confirm);
		// idle() lets the request's reply reach the main thread before the test checks that the
		// dialog closed.
		idle();
		assertFalse(d.isShowing());
		assertEquals("糖友小王", TangServer.users.get(MOBILE).nickname);
		assertEquals("糖友小王", text(R.id.user_fragment_username));
		// Once a nickname is set, the change button is hidden with INVISIBLE, so its space in the
		// layout is kept.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.user_fragment_username_change).getVisibility());
		// Reloading UserManager from storage shows the new name was also written locally, not only
		// displayed.
		UserManager.getManager(main).initUserData();
		assertEquals("stored locally", "糖友小王", UserManager.user.getUsername());
	}

	@Test
	public void ordersShopAndDeviceLinks() throws Exception {
		openUserTab(true, BOX_MAC);
		String login = LsAppConfig.getServicerAddress("web") + "mobile/login.do?type=%s&category=12";
		// A name with a space, an ampersand and non-ASCII characters exercises form encoding. The
		// space becomes %20 and & becomes %26, so the name cannot split the post body into extra
		// fields.
		UserManager.user.setUsername("糖友 A&B");
		String post = "username=%E7%B3%96%E5%8F%8B%20A%26B&password=" + Uri.encode(TangServer.users.get(MOBILE).password);
		tap(R.id.frag_user_order);
		Intent i = nextStarted();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		// The url carries only the page type. The credentials travel in the separate "post" extra.
		assertEquals("the password stays out of the address", String.format(login, "order"), i.getStringExtra("url"));
		assertEquals(post, i.getStringExtra("post"));
		tap(R.id.frag_user_buy);
		i = nextStarted();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(String.format(login, "goods"), i.getStringExtra("url"));
		assertEquals(post, i.getStringExtra("post"));

		tap(R.id.frag_user_mydevice);
		assertTrue(main.getCurrentFragment() instanceof Frag_MyDevice);
		assertEquals("我的设备", text(R.id.app_title));
	}

	@Test
	public void withoutBoxMyDeviceOpensBinding() throws Exception {
		// A null box MAC means no box is bound.
		openUserTab(true, null);
		tap(R.id.frag_user_mydevice);
		assertEquals(BindDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(main.getCurrentFragment() instanceof Frag_MyDevice);
	}
}
