// Stand-in for the Bluetooth box library: the broadcast actions between the activities and LSBleService.
package com.lorvatro.blecon.broadcast.filter;

import android.content.IntentFilter;

public class LSIntentFilter {
	public static final String ACTION_ORDER = "com.lorvatro.blecon.ORDER";
	public static final String ACTION_RETURN = "com.lorvatro.blecon.RETURN";

	public static IntentFilter getReturnDataFilter() {
		return new IntentFilter(ACTION_RETURN);
	}
}
