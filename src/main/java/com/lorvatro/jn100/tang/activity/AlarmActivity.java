/*
 * Shows a full-screen alarm for a reminder that arrives as JSON in the "clock" intent extra. On
 * start it wakes the screen, turns off the keyguard and loops the system's default alarm sound.
 * The alarm stops in one of two ways: a five-minute Handler timeout, or the confirm button, which
 * calls finish(). Both paths go through closeAlarm(), which undoes what light() and music() set
 * up.
 */
package com.lorvatro.jn100.tang.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseActivity;
import com.lorvatro.jn100.tang.database.bean.ClockBean;
import com.lorvatro.jn100.tang.fragment.user.Frag_Remind_Set;

import roboguice.inject.InjectView;

public class AlarmActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.alarm_activity_confirm)
    private Button btn;
    private ClockBean clock;
    @InjectView(R.id.alarm_activity_content)
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is applied before setContentView so the layout is drawn without the status
        // bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.alarm_activity_layout);
        try {
            // If the extra is missing or the JSON can't be parsed, clock stays null, and initView
            // falls back to a generic message.
            String json = getIntent().getStringExtra("clock");
            Gson gson = new Gson();
            this.clock = gson.fromJson(json, ClockBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        this.btn.setOnClickListener(this);
        if (this.clock != null) {
            // The clock's type is used directly as an index into Frag_Remind_Set.listMessage, so
            // it must lie within that array's bounds.
            this.text.setText(Frag_Remind_Set.listMessage[this.clock.getType()]);
        } else {
            this.text.setText("提醒时间到了！");
        }
        // stop the alarm automatically after five minutes
        this.mHandler.sendEmptyMessageDelayed(0, 300000L);
        light();
    }

    private MediaPlayer mMediaPlayer;
    /**
     * Created on the UI thread when the field is initialised, so a delayed message 0 runs
     * closeAlarm on the UI thread. Any other message code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AlarmActivity.this.closeAlarm();
                    return;
                default:
                    return;
            }
        }
    };

    private void music() {
        try {
            Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // The player is created lazily and kept in a field so that closeAlarm can stop and
            // release it later.
            if (this.mMediaPlayer == null) {
                this.mMediaPlayer = new MediaPlayer();
            }
            this.mMediaPlayer.setDataSource(this, ringUri);
            this.mMediaPlayer.setLooping(true);
            this.mMediaPlayer.prepare();
            this.mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock kl;

    private void light() {
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is acquired. The lock
        // stays held until closeAlarm releases it.
        this.wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        this.wl.acquire();
        this.kl = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("unLock");
        this.kl.disableKeyguard();
        music();
    }

    private void closeAlarm() {
        // Removing the pending timeout keeps a manual close from being followed by a second
        // closeAlarm five minutes later. Any exception in the steps below is only printed.
        this.mHandler.removeMessages(0);
        try {
            this.mMediaPlayer.stop();
            this.mMediaPlayer.release();
            this.kl.reenableKeyguard();
            this.wl.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        closeAlarm();
        super.finish();
    }
}
