// Stand-in for the Umeng analytics SDK: logs only.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
	public static void onPageStart(String page) {
		Log.d("MobclickAgent", "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d("MobclickAgent", "onPageEnd " + page);
	}
}
