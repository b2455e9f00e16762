/*
 * Drives ChatSettingActivity, reached through ChatTestBase.openSettings, and checks several
 * things: the dietician card filled from the server's data, the service link, clearing a
 * conversation behind a confirm dialog, the do-not-disturb toggle, and the toast shown when the
 * member has no dietician. Each test starts from a fresh sign-in. answerDialog answers the dialogs
 * and returns their text. Activities the settings start are read with nextStarted.
 */
package com.lorvatro.jn100.tang.fragment.chat;

import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.ChatSettingActivity;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat settings: the dietician's card, clearing the history, do-not-disturb, renewing. */
public class ChatSettingTest extends ChatTestBase {

	@Test
	public void showsTheDieticianAndTheService() throws Exception {
		// openSettings signs in with vipstatus 1 and waits until the nickname is filled, so every
		// card field below is already loaded.
		ChatSettingActivity s = openSettings();
		assertEquals("聊天设置", text(s, R.id.app_title));
		assertEquals("王敏", text(s, R.id.tv_chatsetting_nickname));
		assertEquals("高级营养师", text(s, R.id.tv_chatsetting_level));
		assertEquals("糖尿病饮食控制", text(s, R.id.tv_chatsetting_special));
		assertEquals("0.0分", text(s, R.id.tv_chatsetting_affect));
		assertEquals("0.0分", text(s, R.id.tv_chatsetting_serve));
		assertEquals("1人", text(s, R.id.tv_chatsetting_all));
		assertEquals("距离服务到期还有30天", text(s, R.id.tv_chatsetting_servedays));

		click(s, R.id.ll_chatsetting_serve);
		// The service row starts WebViewActivity with the login url and a posted form whose first
		// field is the user name.
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("mobile/login.do?type=server&category=12"));
		assertTrue(web.getStringExtra("post").startsWith("username="));
	}

	@Test
	public void clearsTheHistoryAfterConfirming() throws Exception {
		ChatSettingActivity s = openSettings();
		// One message from the dietician is delivered and idle() lets it land, so the conversation
		// holds exactly one message before the clear is tried.
		EMChatManager.getInstance().deliverMessage(dietician(), "今天的血糖记录了吗？");
		idle();
		click(s, R.id.ll_chatsetting_clear);
		// Cancelling returns the dialog's text and must leave the count at 1. Only the confirm
		// after the second click empties the conversation.
		assertEquals(s.getString(R.string.Whether_to_empty_all_chats), answerDialog(false));
		assertEquals(1, EMChatManager.getInstance().getConversation(dietician()).size());
		click(s, R.id.ll_chatsetting_clear);
		answerDialog(true);
		assertEquals(0, EMChatManager.getInstance().getConversation(dietician()).size());
		assertEquals("与营养师的对话信息已清空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doNotDisturbSwitchesOnAndOff() throws Exception {
		ChatSettingActivity s = openSettings();
		click(s, R.id.ll_chatsetting_dnd);
		assertEquals("开启消息免打扰", answerDialog(true));
		// The first click turns the notifier preference on. The second click opens the opposite
		// dialog and turns it off, so the dialog text depends on the current state.
		assertTrue(PreferenceUtil.getBoolean("ems_new_message_notifier", false));
		click(s, R.id.ll_chatsetting_dnd);
		assertEquals("关闭消息免打扰", answerDialog(true));
		assertFalse(PreferenceUtil.getBoolean("ems_new_message_notifier", false));
		assertEquals("消息免打扰模式已关闭！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidUserHasNoDietician() throws Exception {
		// No vipstatus is set here, unlike openSettings, so the member has no dietician.
		signIn();
		Robolectric.buildActivity(ChatSettingActivity.class).setup();
		// The toast follows a background request, so idleUntil polls for it instead of checking
		// once.
		idleUntil(() -> "该用户没有营养师".equals(ShadowToast.getTextOfLatestToast()));
	}
}
