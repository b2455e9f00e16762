/*
 * Holds the shared steps for the chat tests. A signed-in member with a given vipstatus opens
 * MainActivity and taps the title's left button. ChatActivity, and then ChatSettingActivity, are
 * built from the captured intents. enterChat sets the field main and tapChatEntry clicks on it, so
 * enterChat has to run first. The static helpers read a view's text, answer the latest judge
 * dialog and read the dietician that TangServer keeps for MOBILE.
 */
package com.lorvatro.jn100.tang.fragment.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.ChatActivity;
import com.lorvatro.jn100.tang.activity.ChatSettingActivity;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A member who reaches the chat from the home tab's dietician button. */
abstract class ChatTestBase extends AppTestBase {
	/**
	 * Set by enterChat and null until then.
	 */
	protected MainActivity main;

	/** Signs in, buys the membership of this vipstatus and taps the home tab's chat entry: the chat's intent. */
	protected Intent enterChat(int vipstatus) throws Exception {
		signIn();
		TangServer.setVipstatus(MOBILE, vipstatus);
		main = startMain();
		return tapChatEntry();
	}

	protected Intent tapChatEntry() {
		// Logging out first makes getCurrentUser null, so the wait below ends only once the tap
		// has logged the chat in again.
		EMChatManager.getInstance().logout();
		click(main, R.id.app_left);
		idleUntil(() -> EMChatManager.getInstance().getCurrentUser() != null);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		return chat;
	}

	protected ChatActivity openChat(int vipstatus) throws Exception {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, enterChat(vipstatus)).setup().get();
		// Lets queued work from the chat's start finish before the caller clicks.
		idle();
		return chat;
	}

	/** Opens the settings from the chat's title bar. */
	protected ChatSettingActivity openSettings() throws Exception {
		// vipstatus 1 gives the member a dietician, which the settings card needs.
		ChatActivity chat = openChat(1);
		click(chat, R.id.app_right);
		Intent intent = nextStarted();
		assertEquals(ChatSettingActivity.class.getName(), intent.getComponent().getClassName());
		ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class, intent).setup().get();
		// The card fills after its request returns, and a non-empty nickname marks it as loaded.
		idleUntil(() -> text(settings, R.id.tv_chatsetting_nickname).length() > 0);
		return settings;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Answers the dialog on screen: its text. */
	static String answerDialog(boolean confirm) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The text is read before the click, because the click may dismiss the dialog.
		String content = ((TextView) dialog.findViewById(R.id.dialog_judge_content)).getText().toString();
		dialog.findViewById(confirm ? R.id.dialog_judge_confirm : R.id.dialog_judge_cancel).performClick();
		idle();
		return content;
	}

	protected static String dietician() {
		return TangServer.users.get(MOBILE).dietician;
	}

	protected static Intent nextStarted() {
		// Reads the application's shadow, so it finds starts made by any activity, not only by
		// main.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
