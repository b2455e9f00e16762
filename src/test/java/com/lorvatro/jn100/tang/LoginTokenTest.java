/*
 * Covers how a signed-in session deals with token age, using AppTestBase's post helper and the
 * archive request whose reply includes a height of 172. Each test ages or replaces the token,
 * either in the client's stored createTime or in TangServer's user record, and checks the outcome.
 * An old token is refreshed before the request. An answer of 20002 refreshes the token and repeats
 * the request. An answer of 20001 ends the session and returns to the login screen.
 */
package com.lorvatro.jn100.tang;

import android.content.Intent;

import com.lorvatro.jn100.tang.activity.LoginActivity;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.database.ManagerFactory;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;
import com.lorvatro.jn100.tang.utils.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staying signed in: token refresh before a request, on answer 20002, and back to login on 20001. */
public class LoginTokenTest extends AppTestBase {

	@Test
	public void oldTokenIsRefreshedBeforeTheRequest() throws Exception {
		// A lifetime of 100 seconds and a createTime set 90 seconds back make the token old enough
		// for the client to refresh it before sending. The new createTime must then lie within 5
		// seconds of now.
		TangServer.tokenDuration = 100;
		signIn();
		String old = UserManager.token.getToken();
		UserManager.token.setCreateTime(StringUtil.getCurrentTimestamp() - 90);
		assertTrue(post(RequestCommand.REQUEST_ARCHIVE_GETINFOS, new RequestParams()).contains("\"height\":\"172\""));
		assertNotEquals(old, UserManager.token.getToken());
		assertEquals(TangServer.users.get(MOBILE).token, UserManager.token.getToken());
		assertTrue(StringUtil.getCurrentTimestamp() - UserManager.token.getCreateTime() < 5);
	}

	@Test
	public void answer20002RefreshesTheTokenAndRepeatsTheRequest() throws Exception {
		signIn();
		String old = UserManager.token.getToken();
		// Only the server's tokenTime moves, by the lifetime plus 10 seconds, so the client still
		// treats its token as fresh. The refresh therefore has to come from the server's 20002
		// answer, followed by a repeat of the request.
		TangServer.users.get(MOBILE).tokenTime -= TangServer.tokenDuration + 10;
		assertTrue(post(RequestCommand.REQUEST_ARCHIVE_GETINFOS, new RequestParams()).contains("\"height\":\"172\""));
		assertNotEquals(old, UserManager.token.getToken());
		assertEquals(TangServer.users.get(MOBILE).token, UserManager.token.getToken());
	}

	@Test
	public void answer20001ReturnsToTheLoginScreen() throws Exception {
		signIn();
		// Keeps an activity open so the test can read the LoginActivity start from it once the
		// session ends.
		WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", "about:blank")).setup().get();
		// Replacing the server's token leaves the client holding a token the server no longer
		// knows, which yields the 20001 answer.
		TangServer.users.get(MOBILE).token = "taken-by-another-phone";
		assertEquals("token失效需要重新登录", CoreSessionTest.error(RequestCommand.REQUEST_ARCHIVE_GETINFOS, new RequestParams()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
		assertEquals("token刷新失败，请重新登录", ShadowToast.getTextOfLatestToast());
		// Reloading user data from storage shows that the signed-out state was saved, not only
		// cleared in memory.
		ManagerFactory.getUserManager(LsApplication.appContext).initUserData();
		assertNull(UserManager.user);
		assertNull(UserManager.token);
	}
}
