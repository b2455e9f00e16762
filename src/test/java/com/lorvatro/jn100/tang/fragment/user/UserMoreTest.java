/*
 * Checks the more page. Three links open WebViewActivity with a title and a url. The update check
 * compares the installed versionCode with the release UserApi publishes. Signing out clears the
 * stored user data and restarts at LoginActivity. assertWebPage combines the tap with the checks
 * on the started intent.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.content.Intent;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.LoginActivity;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.LsAppConfig;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.standin.UserApi;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more page: feedback, terms and about pages, the update check and signing out. */
public class UserMoreTest extends UserPages {

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void openMore() throws Exception {
		openUserTab(true, BOX_MAC);
		tap(R.id.frag_user_more);
	}

	/**
	 * Releases are set relative to this value so the tests follow whatever version is under test.
	 */
	private int installedVersion() throws Exception {
		return main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
	}

	private void assertWebPage(int link, String title, String url) {
		tap(link);
		Intent i = nextStarted();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("title"));
		assertEquals(url, i.getStringExtra("url"));
	}

	@Test
	public void feedbackTermsAndAboutOpenTheirPages() throws Exception {
		openMore();
		assertEquals("更多", text(R.id.app_title));
		// The feedback url carries the session token as a query parameter. Terms and about use
		// fixed urls.
		assertWebPage(R.id.frag_more_feedback, "用户反馈", LsAppConfig.URL_FEEDBACK + "?token=" + UserManager.token.getToken());
		assertWebPage(R.id.frag_more_agreement, "使用条款", LsAppConfig.URL_AGREEMENT);
		assertWebPage(R.id.frag_more_aboutus, "关于我们", LsAppConfig.URL_ABOUTUS);
	}

	@Test
	public void updateCheckSaysTheInstalledVersionIsCurrent() throws Exception {
		openMore();
		tap(R.id.frag_more_update);
		// Before any release is published, the check reports the installed version as current.
		assertEquals("a fresh install, the default release", "您安装的已经是最新版本了", toast());
		// A release whose code equals the installed one still counts as current. Only a larger
		// code is offered.
		UserApi.release(installedVersion(), "1.0", null, null);
		tap(R.id.frag_more_update);
		assertEquals("您安装的已经是最新版本了", toast());
	}

	@Test
	public void updateCheckOffersANewerVersionAndItsDownload() throws Exception {
		openMore();
		String apk = "http://127.0.0.1/tang-2.0.apk";
		UserApi.release(installedVersion() + 1, "2.0", "饮食提醒", apk);
		tap(R.id.frag_more_update);
		assertEquals("更新提示", ((TextView) dialog().findViewById(R.id.dialog_judge_title)).getText().toString());
		String content = ((TextView) dialog().findViewById(R.id.dialog_judge_content)).getText().toString();
		assertTrue(content, content.contains("新特性：饮食提醒") && content.contains("版本名称：2.0"));
		// Confirming opens the apk address with ACTION_VIEW.
		tapDialog(R.id.dialog_judge_confirm);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());

		// The same newer version without a download address shows an error instead of starting
		// anything.
		UserApi.release(installedVersion() + 1, "2.0", null, null);
		tap(R.id.frag_more_update);
		tapDialog(R.id.dialog_judge_confirm);
		assertEquals("版本更新网址不可用！", toast());
	}

	@Test
	public void signOutClearsTheUserAndRestartsAtTheLoginScreen() throws Exception {
		openMore();
		// Set to false beforehand so that reading it back after signing out shows it no longer
		// holds false.
		PreferenceUtil.putBoolean("eat_auto_connect", false);
		tap(R.id.frag_more_exit);
		assertTrue(main.isFinishing());
		Intent restart = nextStarted();
		assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(PreferenceUtil.getBoolean("eat_auto_connect", true));
		assertFalse(PreferenceUtil.getBoolean("login_first_time", true));
		// Reloading from storage shows that user, token and device info are gone from storage, not
		// only from memory.
		UserManager.getManager(main).initUserData();
		assertNull(UserManager.user);
		assertNull(UserManager.token);
		assertNull(UserManager.deviceInfo);
		assertFalse(UserManager.isLogin());
	}
}
