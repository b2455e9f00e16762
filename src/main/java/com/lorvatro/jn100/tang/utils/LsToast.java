/*
 * Shows a short toast from either a string or a string resource id.
 */
package com.lorvatro.jn100.tang.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class LsToast {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
