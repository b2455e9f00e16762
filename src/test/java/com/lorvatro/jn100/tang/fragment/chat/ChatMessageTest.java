/*
 * Covers a dietician message that arrives while the chat is closed, after ChatTestBase's enterChat
 * has left the app on MainActivity. The message raises LsApplication.unReadMsg and the home badge.
 * It posts a notification whose intent opens ChatActivity with the sender. Opening the chat clears
 * the count and the stored msgCount. With the ems_new_message_notifier preference true, messages
 * are still counted but no notification is posted.
 */
package com.lorvatro.jn100.tang.fragment.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.ChatActivity;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A dietician's message while the chat is closed: the notice, the unread badge, do-not-disturb. */
public class ChatMessageTest extends ChatTestBase {

	@Test
	public void messageWhileChatIsClosedIsNoticedCountedAndOpensTheChat() throws Exception {
		enterChat(1);
		ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// With the chat closed, one message gives a count of 1, a visible badge showing 1 and one
		// notification.
		EMChatManager.getInstance().deliverMessage(dietician(), "记得餐后测血糖");
		idle();
		assertEquals(1, LsApplication.unReadMsg);
		TextView badge = main.findViewById(R.id.frag_home_message_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		assertEquals(1, notices.getAllNotifications().size());

		Notification notice = notices.getAllNotifications().get(0);
		// The saved intent of the notification's PendingIntent lets the test build ChatActivity
		// exactly as a tap on the notice would.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		idle();
		assertEquals(dietician(), chat.getToChatUsername());
		assertEquals(1, ((ListView) chat.findViewById(R.id.message_list)).getAdapter().getCount());
		// Opening the chat resets both the in-memory count and the stored one. The badge hides
		// only once MainActivity is shown again.
		assertEquals(0, LsApplication.unReadMsg);
		assertEquals(0, PreferenceUtil.getInt("msgCount"));
		backToMain();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void doNotDisturbCountsWithoutNotice() throws Exception {
		enterChat(1);
		// With this preference true, both messages are counted but no notification is posted.
		PreferenceUtil.putBoolean("ems_new_message_notifier", true);
		EMChatManager.getInstance().deliverMessage(dietician(), "午餐少油少盐");
		EMChatManager.getInstance().deliverMessage(dietician(), "晚餐七分饱");
		idle();
		assertEquals(2, LsApplication.unReadMsg);
		assertEquals("2", ((TextView) main.findViewById(R.id.frag_home_message_count)).getText().toString());
		assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}
}
