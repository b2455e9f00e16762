/*
 * An unpaid user taps the home title's left button and sees Frag_BuyBox. Its buy button starts
 * WebViewActivity with the shop url built from LsAppConfig and a login form for MOBILE.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.content.Intent;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.LsAppConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The buy-box page an unpaid user gets from the home title's dietician button. */
public class HomeBuyBoxTest extends HomePages {

	@Test
	public void buyButtonOpensTheShopForThisUser() throws Exception {
		// No vipstatus is set here, unlike in the chat tests' enterChat, so the left button leads
		// to the buy page.
		openHome(12, BOX_MAC);
		tap(main, R.id.app_left);
		assertEquals(Frag_BuyBox.class, main.getCurrentFragment().getClass());
		assertEquals("控糖宝", text(main, R.id.app_title));
		tap(main, R.id.frag_buy_box_btn);
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
		// The expected url is the web server address from LsAppConfig with the shop path appended.
		assertEquals(LsAppConfig.getServicerAddress("web") + "mobile/login.do?type=goods&category=12", shop.getStringExtra("url"));
		assertTrue(shop.getStringExtra("post").startsWith("username=" + MOBILE + "&password="));
	}
}
