/*
 * Thin wrappers over android.util.Log that use the tag tang when none is given.
 */
package com.lorvatro.jn100.tang.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {
	private static final String TAG = "tang";

	public static void i(String msg) {
		// String.valueOf turns a null message into the text null before logging.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
