/*
 * Walks the home tab's dietician entry on MainActivity. For an unpaid user, app_left swaps in
 * Frag_BuyBox without starting an activity and no dietician is assigned. Once the server's
 * vipstatus is 1, tapChatEntry from ChatTestBase opens the chat with the assigned dietician. The
 * chat account is then signed in on EMChatManager and recorded by the server together with a
 * positive diet_id.
 */
package com.lorvatro.jn100.tang.fragment.chat;

import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.fragment.home.Frag_BuyBox;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home tab's dietician button: buy page for the unpaid, a dietician and the chat for members. */
public class ChatEntryTest extends ChatTestBase {

	@Test
	public void onlyAMemberGetsADieticianAChatAccountAndTheChat() throws Exception {
		signIn();
		main = startMain();
		click(main, R.id.app_left);
		idleUntil(() -> main.getCurrentFragment() instanceof Frag_BuyBox);
		assertNull(nextStarted());
		assertNull(dietician());
		// Going back leaves the buy page so the entry can be tapped again from home.
		main.onBackPressed();
		idle();

		TangServer.setVipstatus(MOBILE, 1);
		Intent chat = tapChatEntry();
		// The chat account is the fixed prefix followed by the user id; user id 7 gives lorvatro7.
		String account = "lorvatro" + UserManager.user.getUserid();
		assertNotNull(dietician());
		assertEquals(dietician(), chat.getStringExtra("userId"));
		assertEquals(account, EMChatManager.getInstance().getCurrentUser());
		JsonObject status = TangServer.GSON.fromJson(post(RequestCommand.REQUEST_USER_GETSTATUS, new RequestParams()), JsonObject.class);
		assertEquals(account, status.get("hx_username").getAsString());
		assertTrue(status.get("diet_id").getAsInt() > 0);

		// again: the bound chat account signs in and the same dietician is kept
		String first = dietician();
		// A second tap must reuse the stored account and the same dietician, with no new
		// assignment.
		chat = tapChatEntry();
		assertEquals(first, chat.getStringExtra("userId"));
		assertEquals(first, dietician());
	}
}
