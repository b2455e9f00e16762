/*
 * Application subclass that sets up process-wide services on start: crash handling, an HTTP
 * request manager, the chat SDK and a tick every minute that starts TimeServer. Incoming chat
 * messages go through send, which raises a stored unread count, broadcasts it locally and posts
 * one notification that opens the chat screen. The static appContext exposes the instance, and the
 * Volley helpers wrap the queue held by RequestManager, adding an image loader and tag-based
 * cancellation.
 */
package com.lorvatro.jn100.tang.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.android.http.RequestManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.ChatActivity;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.server.TimeServer;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LruBitmapCache;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.pgyersdk.crash.PgyCrashManager;

public class LsApplication extends Application {
  public static final String TAG                = LsApplication.class.getSimpleName();
  /**
   * Restored from preferences in onCreate and raised by one for each type 0 message.
   */
  public static       int    unReadMsg          = 0;

  public static LsApplication appContext            = null;
  private       RequestQueue  mRequestQueue;
  private       ImageLoader   mImageLoader;

  @Override
  public void onCreate() {
    super.onCreate();
    Thread.setDefaultUncaughtExceptionHandler(LsAppException.getAppExctptionCaught(appContext));
    // getInstance returns null until this assignment runs.
    appContext = this;
    regisTimeChange();
    RequestManager.getInstance().init(appContext);
    PgyCrashManager.register(this);
    // Reads the same key sendMsg writes, so the unread count survives a restart.
    unReadMsg = PreferenceUtil.getInt("msgCount");
    try {
      // send uses nm, so a failure here leaves later notifications without a manager.
      nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      EaseUI.getInstance().init(this);
      if (EMChatManager.getInstance() != null) {
        // 注册一个监听新消息的listener
        EMChatManager.getInstance().registerEventListener(new EMEventListener() {
          @Override
          public void onEvent(EMNotifierEvent notifierEvent) {
            if (notifierEvent.getEvent().equals(EMNotifierEvent.Event.EventNewMessage)) {
              if (notifierEvent.getData() instanceof EMMessage) {
                EMMessage em = (EMMessage) notifierEvent.getData();
                // Kept in a static field and read later by send as the chat partner; each new
                // message overwrites it.
                formUserName = em.getFrom();
              }
              LogUtils.i("营养师[" + formUserName + "]发来消息：" + notifierEvent.getData().toString());
              // Type 0 marks a chat message, which counts as unread and opens ChatActivity.
              send("您有一条来自营养师的未读消息！", 0);
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void regisTimeChange() {
    // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, so
    // TimeServer is started every minute from here.
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
    BroadcastReceiver timeBroadcast = new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent i) {
        Intent in = new Intent(c, TimeServer.class);
        in.setAction(ACTION_Service);
        c.startService(in);
      }
    };
    registerReceiver(timeBroadcast, intentFilter);
  }

  public static final String ACTION_Service = "com.lorvatro.tang.timeService";

  private NotificationManager     nm;
  private static final int NOTIFICATION_ID = 291;
  public static String   formUserName      = ""; // 发送消息用户用户名，用户点击通知启动聊天界面

  private void sendMsg(int msgCount) {
    // Local receivers must filter on this exact action; the "data" extra carries the total unread
    // count, not an increment.
    Intent i = new Intent("com.lorvatro.jn100.tang.newmessage"); // 需要注册的BroadcastReceiver的action
    i.putExtra("data", msgCount);
    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    PreferenceUtil.putInt("msgCount", msgCount);
  }

  public void send(String message, int type) {
    // While the chat screen is in the foreground nothing is counted or notified.
    if (!(LsAppManager.currentActivity() instanceof ChatActivity)) {
      if (type == 0) {
        unReadMsg++;
        sendMsg(unReadMsg);
      }
      // When this preference is true the count still updates but no notification is posted.
      if (PreferenceUtil.getBoolean("ems_new_message_notifier", false)) {
        return;
      }
      String title = "一条新通知";
      String ticker = "有新消息";
      if (message.contains("")) {

      }
      // Type 0 opens ChatActivity with the sender in "userId"; any other type opens MainActivity.
      Intent in = new Intent(appContext, type == 0 ? ChatActivity.class : MainActivity.class);
      in.putExtra("userId", formUserName);
      LogUtils.i("intent EaseConstant.EXTRA_USER_ID = " + formUserName);
      // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the extras always name the
      // latest sender.
      PendingIntent pi = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
      Notification       n  = new Notification.Builder(this).setAutoCancel(true).setTicker(ticker).setSmallIcon(R.drawable.ic_launcher_sm).setContentTitle(title).setContentText(message).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setWhen(System.currentTimeMillis()).setContentIntent(pi).getNotification();
      // The fixed id makes each new notification replace the previous one instead of stacking.
      nm.notify(NOTIFICATION_ID, n);
    }
  }

  //删除消息通知
  public void del(View v) {
    // Cancels that single notification; the view argument is not used.
    nm.cancel(NOTIFICATION_ID);
  }

  public synchronized static LsApplication getInstance() {
    return appContext;
  }

  public RequestQueue getRequestQueue() {
    // Fetched again on every call, so mRequestQueue always follows RequestManager's current queue.
    mRequestQueue = RequestManager.getInstance().getRequestQueue();
    return mRequestQueue;
  }

  public ImageLoader getImageLoader() {
    // Called to fill mRequestQueue before the loader is built; the loader is created once and
    // keeps that queue.
    getRequestQueue();
    if (mImageLoader == null) {
      mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
    }
    return this.mImageLoader;
  }

  public <T> void addToRequestQueue(Request<T> req, String tag) {
    // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also reaches these
    // requests.
    req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
    getRequestQueue().add(req);
  }

  public <T> void addToRequestQueue(Request<T> req) {
    req.setTag(TAG);
    getRequestQueue().add(req);
  }

  public void cancelPendingRequests(Object tag) {
    // Does nothing until some method has fetched the queue.
    if (mRequestQueue != null) {
      mRequestQueue.cancelAll(tag);
    }
  }

}
