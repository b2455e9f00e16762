/*
 * Before each test, starts and resets TangServer and the BLE service and clears the static user,
 * database and activity state the app keeps between runs. Helpers drive the main looper so HTTP
 * answers and posted work run, sign a user in through the app's own sign-in code, start
 * MainActivity, and find or click views.
 */
package com.lorvatro.jn100.tang;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.tang.blecon.service.LSBleService;
import com.lorvatro.jn100.tang.app.LsAppManager;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.database.DatabaseHelper;
import com.lorvatro.jn100.tang.database.ManagerFactory;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.LoginApi;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in and gives each test a fresh app state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String MOBILE = "13800138000";
	public static final String BOX_MAC = "00:11:22:33:44:55";
	/**
	 * Set by startMain; backToMain uses it, so it must come after startMain.
	 */
	protected ActivityController<MainActivity> mainController;

	@Before
	public void resetApp() throws Exception {
		TangServer.start();
		TangServer.reset();
		LSBleService.reset();
		DatabaseHelper.clearHelper();
		// Clearing these statics, the database helper and ManagerFactory's cached manager together
		// makes the next getUserManager build from scratch, so no test sees an earlier test's
		// login.
		UserManager.manager = null;
		UserManager.user = null;
		UserManager.token = null;
		UserManager.userInfo = null;
		UserManager.deviceInfo = null;
		// setStatic calls setAccessible, so this works whatever the field's access modifier.
		setStatic(ManagerFactory.class, "userManager", null);
		if (LsAppManager.getActivityStack() != null) {
			LsAppManager.getActivityStack().clear();
		}
		LsApplication.unReadMsg = 0;
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from Volley's threads). */
	public static void idleUntil(BooleanSupplier done) {
		// The condition is checked after each looper pass, with 20 ms sleeps between, for up to 10
		// s, because answers are only delivered when the main looper runs; a timeout fails the
		// test.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out waiting");
	}

	/** Runs the main looper for a while, so that requests in flight get their answers. */
	public static void idle() {
		// A fixed 300 ms of passes with 10 ms sleeps, plus one last pass, for work with no
		// condition to wait on.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts through the app's HttpUtil and waits for the answer's data (fails the test on an error). */
	public static String post(String url, RequestParams params) {
		final AtomicReference<String> data = new AtomicReference<>();
		final AtomicReference<String> error = new AtomicReference<>();
		HttpUtil.post(params, url, new BaseListener() {
			@Override
			public void onError(String err) {
				// A null error is stored as an empty string so the wait still ends and the test
				// fails on it.
				error.set(err == null ? "" : err);
			}

			@Override
			public void onComplete(String context) {
				data.set(context);
			}
		});
		// The callbacks run on the main looper inside idleUntil and hand their values back through
		// these references.
		idleUntil(() -> data.get() != null || error.get() != null);
		if (error.get() != null) {
			throw new AssertionError("server said: " + error.get());
		}
		return data.get();
	}

	/**
	 * Signs in as the app does after the login screen: the user has a filled health profile and a bound
	 * box (boxMac, or none when null).
	 */
	protected void signIn(boolean withProfile, String boxMac) throws Exception {
		ManagerFactory.getUserManager(LsApplication.appContext).saveLoginInfos(loginAnswer(withProfile, boxMac));
		assertTrue(UserManager.isLogin());
	}

	/** The server's answer to a sign-in by text code, before the app stores it. */
	protected String loginAnswer(boolean withProfile, String boxMac) throws Exception {
		// Seeding first decides the profile and box the answer will carry; the code is then
		// requested and read back from LoginApi, as a user would type it.
		LoginApi.seed(MOBILE, withProfile, boxMac);
		RequestParams p = new RequestParams();
		p.put("mobile", MOBILE);
		post(RequestCommand.REQUEST_GET_CODE, p);
		p = new RequestParams();
		p.put("mobile", MOBILE);
		p.put("code", LoginApi.lastCode(MOBILE));
		return post(RequestCommand.REQUEST_APP_LOGIN, p);
	}

	protected void signIn() throws Exception {
		signIn(true, BOX_MAC);
	}

	protected MainActivity startMain() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return mainController.get();
	}

	/** Brings MainActivity back to the front, as when another activity of the app is left. */
	protected void backToMain() {
		// The full pause, stop, restart, resume run replays the callbacks MainActivity gets when
		// it comes back to the front.
		mainController.pause().stop().restart().resume();
		idle();
	}

	/** The shown view of this id in the activity (hidden pages keep theirs). */
	public static View shown(Activity a, int id) {
		View v = find(a.getWindow().getDecorView(), id);
		assertNotNull("no shown view " + a.getResources().getResourceEntryName(id), v);
		return v;
	}

	/**
	 * Depth-first; a view that is not shown prunes its whole subtree, so matches inside hidden
	 * pages are skipped.
	 */
	private static View find(View v, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The view is wholly on the screen (320 x 470 dp) once its page scrolls to it. */
	public static void assertReachable(View v) {
		idle();
		// immediate true scrolls without animation, so the check below sees the final position.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		Rect seen = new Rect();
		// The visible part must equal the full height, so a clipped view fails.
		assertTrue("cannot be reached", v.getHeight() > 0 && v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight());
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		// performClick returns true only when a click listener ran, so a view without a handler
		// fails here.
		assertTrue(v.performClick());
		idle();
	}
}
