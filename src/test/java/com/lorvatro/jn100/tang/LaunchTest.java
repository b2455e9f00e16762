/*
 * Checks that the running application is LsApplication and that the package's launch intent
 * targets LoginActivity. Building that activity from the intent and finding its mobile field and
 * login button shows the login layout inflates.
 */
package com.lorvatro.jn100.tang;

import android.content.Intent;

import com.lorvatro.jn100.tang.activity.LoginActivity;
import com.lorvatro.jn100.tang.app.LsApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {
	@Test
	public void launcherStartsTheLoginScreenWithTheApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof LsApplication);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The target is read from the intent's component, as the home screen would resolve it.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(login.findViewById(R.id.login_btn_login));
		assertNotNull(login.findViewById(R.id.login_input_mobile));
	}
}
