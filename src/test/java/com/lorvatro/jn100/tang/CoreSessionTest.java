/*
 * Each test signs in through AppTestBase, acts through the app's own UserManager or HttpUtil, and
 * checks the result against what TangServer keeps, such as the records in TangServer.users.
 */
package com.lorvatro.jn100.tang;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.database.DatabaseHelper;
import com.lorvatro.jn100.tang.database.ManagerFactory;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;
import com.lorvatro.jn100.tang.utils.StringUtil;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sign-in answer stored by UserManager, HttpUtil against the stand-in, and the token age rule. */
public class CoreSessionTest extends AppTestBase {

	@Test
	public void loginAnswerIsStoredAndReadBackFromTheDatabase() throws Exception {
		signIn(true, BOX_MAC);
		TangServer.User u = TangServer.users.get(MOBILE);
		// a fresh manager reads the tables written by saveLoginInfos
		UserManager.user = null;
		UserManager.token = null;
		UserManager.deviceInfo = null;
		DatabaseHelper.clearHelper();
		UserManager.manager = null;
		setStatic(ManagerFactory.class, "userManager", null);
		// initUserData can only get these values from the tables, since every in-memory copy was
		// dropped above.
		ManagerFactory.getUserManager(LsApplication.appContext).initUserData();
		assertEquals(u.id, UserManager.user.getUserid());
		assertEquals(u.password, UserManager.user.getPassword());
		assertEquals(u.token, UserManager.token.getToken());
		assertEquals(TangServer.tokenDuration, UserManager.token.getDuration());
		assertEquals(BOX_MAC, UserManager.deviceInfo.getMac());
		// Signing in with withProfile true must give a completed health profile and a vipstatus of
		// 0.
		assertTrue(UserManager.isCompleteHealth());
		assertEquals(0, UserManager.userInfo.getVipstatus());
	}

	@Test
	public void loginAnswerWithoutADeviceListIsStoredWhole() throws Exception {
		// Uses the answer for a user with no box and removes deviceInfo entirely, so
		// saveLoginInfos sees the key absent rather than empty.
		JsonObject data = TangServer.GSON.fromJson(loginAnswer(true, null), JsonObject.class);
		data.remove("deviceInfo");
		ManagerFactory.getUserManager(LsApplication.appContext).saveLoginInfos(data.toString());
		assertTrue(UserManager.isLogin());
		assertEquals(TangServer.users.get(MOBILE).token, UserManager.token.getToken());
		assertNull(UserManager.deviceInfo);
	}

	@Test
	public void getSendsValuesWithSpacesAmpersandsAndChineseWhole() throws Exception {
		signIn();
		RequestParams p = new RequestParams();
		// Spaces, an ampersand and Chinese all need URL encoding, and a raw & would split the
		// value into two parameters, so an exact nickname on the server shows the GET query kept
		// it whole.
		p.put("username", "Tom & Jerry 小明");
		final AtomicReference<String> answer = new AtomicReference<>();
		HttpUtil.getMethod(p, RequestCommand.REQUEST_USER_CHANGEMYID, new BaseListener() {
			@Override
			public void onError(String err) {
				answer.set("error: " + err);
			}

			@Override
			public void onComplete(String context) {
				answer.set(context);
			}
		});
		// Waits on any answer, success or error; the nickname check below is what decides.
		idleUntil(() -> answer.get() != null);
		assertEquals("Tom & Jerry 小明", TangServer.users.get(MOBILE).nickname);
	}

	@Test
	public void httpUtilHandsOnDataOrTheAnswersMessage() {
		RequestParams p = new RequestParams();
		p.put("type", "2");
		// On success post hands back only the answer's data, here a JSON array whose first entry
		// is "无".
		assertTrue(post(RequestCommand.REQUEST_ARCHIVE_GETSYMPTOM, p).startsWith("[\"无\""));
		p = new RequestParams();
		p.put("mobile", "12345");
		// On failure the listener gets the server's message text.
		assertEquals("手机号码格式不正确", error(RequestCommand.REQUEST_GET_CODE, p));
		p = new RequestParams();
		p.put("mobile", MOBILE);
		p.put("code", "000000x");
		assertEquals("验证码错误", error(RequestCommand.REQUEST_APP_LOGIN, p));
	}

	@Test
	public void tokenOlderThanFourFifthsOfItsDurationNeedsRefresh() throws Exception {
		// Before any sign-in checkToken reports true.
		assertTrue(HttpUtil.checkToken());
		// Four fifths of 100 is 80 timestamp units, so ages of 79 and 81 fall on either side of
		// the limit.
		TangServer.tokenDuration = 100;
		signIn();
		long now = StringUtil.getCurrentTimestamp();
		assertTrue(HttpUtil.checkToken());
		UserManager.token.setCreateTime(now - 79);
		assertTrue(HttpUtil.checkToken());
		UserManager.token.setCreateTime(now - 81);
		assertFalse(HttpUtil.checkToken());
	}

	/** Posts through HttpUtil and returns the error it reports. */
	static String error(String url, RequestParams params) {
		final AtomicReference<String> error = new AtomicReference<>();
		HttpUtil.post(params, url, new BaseListener() {
			@Override
			public void onError(String err) {
				error.set(err);
			}

			@Override
			public void onComplete(String context) {
				// A success is also turned into a string, so the wait ends and the equality check
				// fails showing the data.
				error.set("no error: " + context);
			}
		});
		idleUntil(() -> error.get() != null);
		return error.get();
	}
}
