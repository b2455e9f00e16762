/*
 * Drives the login screen through Robolectric. Each test builds a LoginActivity, types into its
 * fields, clicks its buttons and idles the main looper until the expected toast or finishing state
 * appears. signInThroughScreen runs the whole path of asking for a code and then signing in, and
 * it reports which activity the screen started. This lets the routing test call it repeatedly,
 * changing the server's user with LoginApi.seed between calls. The assertions read UserManager's
 * static fields, so they rely on sign-in having stored the user before the activity finishes.
 */
package com.lorvatro.jn100.tang;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.lorvatro.jn100.tang.activity.BindDeviceActivity;
import com.lorvatro.jn100.tang.activity.HealthActivity;
import com.lorvatro.jn100.tang.activity.LoginActivity;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.LsAppConfig;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.standin.LoginApi;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: getting a code, signing in and where it leads, the terms page. */
public class LoginActivityTest extends AppTestBase {

	private LoginActivity open() {
		// setup() runs create, start and resume, so the views exist and findViewById works as soon
		// as this returns.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Gets a code for the number, types it and signs in; returns the activity started next. */
	private String signInThroughScreen() {
		LoginActivity a = open();
		type(a, R.id.login_input_mobile, MOBILE);
		// Clearing the latest toast matters because the routing test calls this helper three
		// times; a success toast left from an earlier pass would otherwise satisfy the wait at
		// once.
		ShadowToast.reset();
		click(a, R.id.login_btn_recode);
		// The code is only known after the request has answered, so this wait must come before
		// lastCode is read.
		idleUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.login_input_code, LoginApi.lastCode(MOBILE));
		click(a, R.id.login_btn_login);
		// Once the activity is finishing, its start intent has been recorded.
		// getNextStartedActivity consumes that intent, so each pass reads the activity of its own
		// sign-in.
		idleUntil(a::isFinishing);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void codeIsSentAndTheButtonCountsDown() {
		LoginActivity a = open();
		Button recode = a.findViewById(R.id.login_btn_recode);
		type(a, R.id.login_input_mobile, MOBILE);
		click(a, R.id.login_btn_recode);
		idleUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(LoginApi.lastCode(MOBILE));
		assertFalse(recode.isEnabled());
		assertEquals("重新获取(120)", recode.getText().toString());
		// The label starts at 120 and reads 60 after 60 seconds of idled looper time, so it drops
		// by one each second. Another 60 seconds brings it to zero, which restores the plain label
		// and re-enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取(60)", recode.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(recode.isEnabled());
		assertEquals("重新获取", recode.getText().toString());
	}

	@Test
	public void codeIsRefusedForAnEmptyOrMalformedNumber() {
		LoginActivity a = open();
		Button recode = a.findViewById(R.id.login_btn_recode);
		// With no number typed, the refusal toast appears at once without idling, and the button
		// never leaves its enabled state.
		click(a, R.id.login_btn_recode);
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		assertTrue(recode.isEnabled());
		type(a, R.id.login_input_mobile, "12345");
		click(a, R.id.login_btn_recode);
		// A five-digit number passes the empty check but is refused once the request answers. The
		// test waits for re-enabling, then expects the field cleared and no code issued for that
		// number.
		idleUntil(() -> recode.isEnabled());
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals("重新获取", recode.getText().toString());
		assertEquals("", ((EditText) a.findViewById(R.id.login_input_mobile)).getText().toString());
		assertNull(LoginApi.lastCode("12345"));
	}

	@Test
	public void signInStoresTheUserAndOpensTheNextStep() {
		// The first pass, for a user with no device, leads to binding. After seed(false, BOX_MAC)
		// the stored device leads to the health profile. After seed(true, null) the user counts as
		// having a complete health profile and goes straight to the main screen.
		assertEquals(BindDeviceActivity.class.getName(), signInThroughScreen());
		TangServer.User u = TangServer.users.get(MOBILE);
		assertEquals(0, u.vipstatus);
		assertEquals(u.id, UserManager.user.getUserid());
		assertEquals(u.token, UserManager.token.getToken());
		assertNull(UserManager.deviceInfo);
		assertFalse(UserManager.isCompleteHealth());

		LoginApi.seed(MOBILE, false, BOX_MAC);
		assertEquals(HealthActivity.class.getName(), signInThroughScreen());
		assertEquals(BOX_MAC, UserManager.deviceInfo.getMac());

		LoginApi.seed(MOBILE, true, null);
		assertEquals(MainActivity.class.getName(), signInThroughScreen());
		assertTrue(UserManager.isCompleteHealth());
	}

	@Test
	public void signInIsRefusedWithoutOrWithAWrongCode() {
		LoginActivity a = open();
		type(a, R.id.login_input_mobile, MOBILE);
		click(a, R.id.login_btn_login);
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		click(a, R.id.login_btn_recode);
		idleUntil(() -> LoginApi.lastCode(MOBILE) != null);
		// Types a six-digit code that is sure to differ from the issued one: 111111 if the issued
		// code is 000000, otherwise 000000.
		type(a, R.id.login_input_code, "000000".equals(LoginApi.lastCode(MOBILE)) ? "111111" : "000000");
		click(a, R.id.login_btn_login);
		idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// A refused code leaves the screen open and stores no user.
		assertNull(UserManager.user);
	}

	@Test
	public void termsOpenTheAgreementPage() {
		LoginActivity a = open();
		click(a, R.id.text_user_clauses);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		// The terms link hands both the page address and its title to WebViewActivity as string
		// extras.
		assertEquals(LsAppConfig.URL_AGREEMENT, next.getStringExtra("url"));
		assertEquals("使用条款", next.getStringExtra("title"));
	}
}
