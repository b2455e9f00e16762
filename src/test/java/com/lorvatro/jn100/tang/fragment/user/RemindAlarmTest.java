/*
 * Creates reminders through the app for the current minute, then opens the reminders page so the
 * listing fills the local table. It then plays one minute tick. tick sends ACTION_TIME_TICK,
 * checks that TimeServer was asked to start with LsApplication.ACTION_Service, runs that start
 * itself, and collects the AlarmActivity starts. now leaves at least 20 seconds before the minute
 * changes, so the reminder's time and the tick fall in the same minute. The Sunday test shifts the
 * default time zone by whole days so that the same minute falls on a Sunday.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.AlarmActivity;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.server.TimeServer;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The minute tick starts TimeServer, which rings the switched-on reminders of this minute and weekday. */
public class RemindAlarmTest extends UserPages {

	/** Listing the reminders fills the local table that TimeServer reads. */
	private void syncReminders() {
		main = startMain();
		tap(R.id.bottom_tab_user);
		tap(R.id.frag_user_remind);
	}

	/** Index of Frag_Remind_Set.listRepeat for this day (周一 0 … 周日 6). */
	private static int weekday(Calendar c) {
		// Calendar counts Sunday 1 to Saturday 7. Adding 5 mod 7 maps Monday 2 to 0, Saturday 7 to
		// 5 and Sunday 1 to 6.
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/** Now, at least 20 seconds before the minute turns. */
	private static Calendar now() throws InterruptedException {
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.SECOND) >= 40) {
			// From second 40 on, sleeps until one second into the next minute: at second 45 it
			// sleeps 61 - 45 = 16 s.
			Thread.sleep((61 - c.get(Calendar.SECOND)) * 1000L);
			c = Calendar.getInstance();
		}
		return c;
	}

	private static String time(Calendar c) {
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/** A minute tick: the receiver's service start, run as the system would. The alarms it opens. */
	private static List<Intent> tick() {
		Application app = RuntimeEnvironment.getApplication();
		// Cleared first, so the next started service is the one this tick causes.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TimeServer.class.getName(), service.getComponent().getClassName());
		assertEquals(LsApplication.ACTION_Service, service.getAction());
		// Robolectric only records a started service, so its create and start command (flags 0,
		// start id 1) are run here by hand.
		Robolectric.buildService(TimeServer.class, service).create().startCommand(0, 1);
		idle();
		List<Intent> alarms = new ArrayList<>();
		// Drains every started activity and keeps only the AlarmActivity intents.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (AlarmActivity.class.getName().equals(i.getComponent().getClassName())) {
				alarms.add(i);
			}
		}
		return alarms;
	}

	@Test
	public void theReminderOfThisMinuteAndDayRingsUntilConfirmed() throws Exception {
		signIn();
		Calendar now = now();
		// Three reminders at this minute. The first is for tomorrow's weekday, the second for
		// today with last argument 0, and the third for today with last argument 1, so only the
		// third should ring.
		addClock(time(now), (weekday(now) + 1) % 7 + "", 0, 1);
		addClock(time(now), weekday(now) + "", 1, 0);
		JsonObject ringing = addClock(time(now), weekday(now) + "", 3, 1);
		Uri alarmUri = RingtoneManager.getDefaultUri(4);
		Application app = RuntimeEnvironment.getApplication();
		// Registers media info for the default URI of type 4, 60000 ms long, so the player can
		// prepare it and report that it is playing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarmUri), new ShadowMediaPlayer.MediaInfo(60000, 0));
		syncReminders();

		List<Intent> alarms = tick();
		assertEquals("one reminder rings", 1, alarms.size());
		Intent alarm = alarms.get(0);
		assertEquals(ringing.get("id").getAsInt(),
				TangServer.GSON.fromJson(alarm.getStringExtra("clock"), JsonObject.class).get("id").getAsInt());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The notification carries the text of the type 3 reminder, the same text the activity
		// shows below.
		assertEquals("您的访医提醒时间到了", shadowOf(n).getContentText());

		AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class, alarm).setup().get();
		assertEquals("您的访医提醒时间到了", ((TextView) a.findViewById(R.id.alarm_activity_content)).getText().toString());
		Field f = AlarmActivity.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		MediaPlayer player = (MediaPlayer) f.get(a);
		assertTrue(player.isPlaying());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Confirming finishes the activity, stops the player and releases the wake lock it took.
		a.findViewById(R.id.alarm_activity_confirm).performClick();
		assertTrue(a.isFinishing());
		assertFalse(player.isPlaying());
		assertFalse(lock.isHeld());
	}

	@Test
	public void aSundayReminderRingsOnSunday() throws Exception {
		signIn();
		Calendar now = now();
		// A reminder for index 5 (周六) and one for index 6 (周日), both at this minute.
		addClock(time(now), "5", 0, 1);
		JsonObject sunday = addClock(time(now), "6", 4, 1);
		syncReminders();
		TimeZone zone = TimeZone.getDefault();
		try {
			// the same time of day, whole days later: on Sunday
			int toSunday = (Calendar.SUNDAY - now.get(Calendar.DAY_OF_WEEK) + 7) % 7;
			// On a Wednesday (4), toSunday is (1 - 4 + 7) % 7 = 4. Four days are added to the
			// zone's offset, so clocks show the same hour and minute four days later.
			TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now.getTimeInMillis()) + toSunday * 86400000, "Sunday"));
			assertEquals(Calendar.SUNDAY, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
			List<Intent> alarms = tick();
			assertEquals("周日 rings on Sunday, 周六 does not", 1, alarms.size());
			assertEquals(sunday.get("id").getAsInt(),
					TangServer.GSON.fromJson(alarms.get(0).getStringExtra("clock"), JsonObject.class).get("id").getAsInt());
		} finally {
			// The real zone is restored even when an assertion fails, so later tests are
			// unaffected.
			TimeZone.setDefault(zone);
		}
	}
}
