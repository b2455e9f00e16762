// Stand-in for the Pgyer crash report SDK: logs only.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {
	public static void register(Context context) {
		Log.d("PgyCrashManager", "register");
	}

	public static void reportCaughtException(Context context, Exception e) {
		Log.w("PgyCrashManager", "reportCaughtException", e);
	}
}
