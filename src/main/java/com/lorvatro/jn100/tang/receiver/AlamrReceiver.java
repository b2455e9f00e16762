/*
 * On each received broadcast, logs the event twice and shows a short toast; the intent's contents
 * are never read.
 */
package com.lorvatro.jn100.tang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class AlamrReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("info", "进入");
		System.out.println("at " + getClass().getName() + " 闹铃响了……");  		
		Toast.makeText(context, "闹钟响了", Toast.LENGTH_SHORT).show();  
	}

}
