/*
 * An Android service that, on each start, loads every stored clock whose status is 1 and fires
 * those whose hour, minute and weekday match now. A match sends the clock type's message through
 * the application object, shows a toast and opens AlarmActivity with the clock as JSON. onCreate
 * builds the clock manager that the check on start relies on. Binding returns null.
 */
package com.lorvatro.jn100.tang.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvatro.jn100.tang.activity.AlarmActivity;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.database.BaseManager;
import com.lorvatro.jn100.tang.database.bean.ClockBean;
import com.lorvatro.jn100.tang.fragment.user.Frag_Remind_Set;
import com.lorvatro.jn100.tang.utils.LsToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeServer extends Service {

    private BaseManager<ClockBean> clockManager;

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("onBind-------->");
        Toast.makeText(this, "OnBind(", Toast.LENGTH_SHORT).show();
        return null;
    }

    public void onCreate() {
        super.onCreate();
        System.out.println("oncreat-------->");
        clockManager = new BaseManager<ClockBean>(this,ClockBean.class);
    }

    public void onStart(Intent intent,int startid){
        super.onStart(intent, startid);
        checkClock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("onDesttroy-------->");
        Toast.makeText(this, "OnDestroy(", Toast.LENGTH_SHORT).show();

    }

    private void checkClock(){
        try {
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("status", 1);
            // Only clocks stored with status 1 are read; an empty list means nothing fires.
            List<ClockBean> listClock = clockManager.getListByParams(map);
            for (ClockBean clock : listClock){
                Calendar cal = Calendar.getInstance();
                int hourCal = cal.get(Calendar.HOUR_OF_DAY);
                int minutesCal = cal.get(Calendar.MINUTE);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7. After the decrement Sunday becomes 7, so
                // weekCal runs from 1 (Monday) to 7 (Sunday).
                int weekCal = cal.get(Calendar.DAY_OF_WEEK);
                if((--weekCal)<1){
                    weekCal=7;
                }
                // The time must be in "H:M" form. A missing part or non-number throws, and the
                // catch below then skips every remaining clock.
                String[] timeParts = clock.getTime().split(":");
                int hourClock = Integer.parseInt(timeParts[0]);
                int minutesClock = Integer.parseInt(timeParts[1]);
                String weekStr = clock.getWeek();

                if((hourCal)==hourClock && minutesCal==minutesClock){
                    // The day is tested as weekCal - 1, so Monday is "0" and Sunday "6". On
                    // Wednesday, DAY_OF_WEEK 4 becomes weekCal 3, and the code looks for "2".
                    // contains is a plain substring test.
                    if(weekStr.contains(""+(weekCal-1))){
                        // The type indexes the message array, so a type outside its range throws.
                        String message = Frag_Remind_Set.listMessage[clock.getType()];
                        LsApplication.getInstance().send(message,1);
                        LsToast.show(this,"响铃提示："+message);

                        Intent dialogIntent = new Intent(getBaseContext(), AlarmActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // service, not an activity.
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialogIntent.putExtra("clock",new Gson().toJson(clock));
                        getApplication().startActivity(dialogIntent);
                    }
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }
}
