/*
 * Tests ChatActivity against EMChatManager. Delivered messages appear in message_list, sent text
 * joins the conversation from the current user, and the extend menu offers camera and gallery. A
 * JSON message of type 1 shows a recommendation bubble that opens its page in WebViewActivity. The
 * renew panel appears for openChat(2) and opens a server page with a post body. A notification
 * opens the chat with whoever sent the message.
 */
package com.lorvatro.jn100.tang.fragment.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.ChatActivity;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.LsApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat with the dietician: messages, sending, the extend menu, recommendations, the renew panel. */
public class ChatScreenTest extends ChatTestBase {

	@Test
	public void showsTheConversationAndSendsText() throws Exception {
		ChatActivity chat = openChat(1);
		// For openChat(1) the renew panel is hidden; the renew test shows that openChat(2) makes
		// it visible.
		assertEquals(View.GONE, chat.findViewById(R.id.activity_chat_server_panel).getVisibility());
		EMChatManager.getInstance().deliverMessage(dietician(), "您好，今天早餐吃了什么？");
		idle();
		ListView list = chat.findViewById(R.id.message_list);
		assertEquals(1, list.getAdapter().getCount());
		// A message that arrives while the chat is open never raises the unread count.
		assertEquals(0, LsApplication.unReadMsg);

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("燕麦粥和鸡蛋");
		click(chat, R.id.btn_send);
		List<EMMessage> talk = EMChatManager.getInstance().getConversation(dietician());
		// The conversation now holds the received message and then the sent one, which comes from
		// the current chat account.
		assertEquals(2, talk.size());
		assertEquals("燕麦粥和鸡蛋", talk.get(1).getBody().toString());
		assertEquals(EMChatManager.getInstance().getCurrentUser(), talk.get(1).getFrom());
		assertEquals(2, list.getAdapter().getCount());

		click(chat, R.id.btn_more);
		ViewGroup menu = chat.findViewById(R.id.extend_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals("拍照", ((TextView) menu.getChildAt(0)).getText().toString());
		assertEquals("图片", ((TextView) menu.getChildAt(1)).getText().toString());
		menu.getChildAt(1).performClick();
		// The second menu item starts an ACTION_GET_CONTENT intent to pick an image.
		assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction());
	}

	@Test
	public void recommendationBubbleOpensItsPage() throws Exception {
		ChatActivity chat = openChat(1);
		// The page address is built from the tang.server system property, so it matches whatever
		// server the tests point at.
		String url = System.getProperty("tang.server") + "/mobile/goods.do?id=3";
		EMChatManager.getInstance().deliverMessage(dietician(), "早餐多吃粗粮");
		// A body of JSON with type 1 becomes a recommendation bubble. The plain text bubble before
		// it starts nothing when clicked.
		EMChatManager.getInstance().deliverMessage(dietician(), "{\"type\":1,\"title\":\"控糖代餐\",\"url\":\"" + url + "\"}");
		idle();
		ListView list = chat.findViewById(R.id.message_list);
		bubble(list, 0).performClick();
		assertNull(nextStarted());
		bubble(list, 1).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("url"));
		// the row's own link
		((ViewGroup) bubble(list, 1)).getChildAt(1).performClick();
		assertEquals(url, nextStarted().getStringExtra("url"));
	}

	@Test
	public void renewPanelForAMembershipToRenew() throws Exception {
		ChatActivity chat = openChat(2);
		View panel = chat.findViewById(R.id.activity_chat_server_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(chat, R.id.activity_chat_server_panel);
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The address ends with the server category path, and the post extra carries a form body
		// that starts with username=.
		assertTrue(web.getStringExtra("url").endsWith("mobile/login.do?type=server&category=12"));
		assertTrue(web.getStringExtra("post").startsWith("username="));
	}

	@Test
	public void theNotificationOfAMessageOpensTheChatWithItsSender() throws Exception {
		enterChat(1);
		// The sender here is admin, not the dietician, and the notification must open the chat
		// with admin.
		EMChatManager.getInstance().deliverMessage("admin", "您的服务已开通");
		idle();
		Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("admin", chat.getToChatUsername());
	}

	private static View bubble(ListView list, int position) {
		// Calling getView with a null convertView inflates a new row; its first child is the
		// message bubble.
		return ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
	}
}
