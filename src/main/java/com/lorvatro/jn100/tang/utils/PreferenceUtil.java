/*
 * Reads and writes values in the private preferences file tang, opened from the application
 * context on each call.
 */
package com.lorvatro.jn100.tang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvatro.jn100.tang.app.LsApplication;

/**
 * 应用的SharedPreferences存取
 */
public class PreferenceUtil {

	private static SharedPreferences sp() {
		return LsApplication.appContext.getSharedPreferences("tang", Context.MODE_PRIVATE);
	}

	public static int getInt(String key) {
		return sp().getInt(key, 0);
	}

	public static void putInt(String key, int value) {
		// commit() writes synchronously on the calling thread before returning.
		sp().edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static String getString(String key) {
		// A missing key reads as an empty string, never null.
		return sp().getString(key, "");
	}

	public static void putString(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static void clear() {
		// Removes every key in the file, not only the keys written here.
		sp().edit().clear().commit();
	}
}
