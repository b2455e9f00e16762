/*
 * Shared helpers for network and version checks and dp to pixel conversion. They also map a clock
 * hour to a meal and a blood-sugar time slot, and pick the colour and icon for a reading.
 */
package com.lorvatro.jn100.tang.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.LsApplication;

import java.util.Calendar;

/**
 * 网络、版本、餐次和血糖的公共方法
 */
public class LsUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 服务器上的版本号是否比已安装的新 */
	public static boolean isUpdateApp(int versionCode) {
		Context c = LsApplication.appContext;
		try {
			// Compares with the installed versionCode. If the package info cannot be found, no
			// update is reported.
			return versionCode > c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5 instead of 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 当前时间所在的餐次：0早餐（11点前），1午餐（16点前），2晚餐 */
	public static int getMealTypeByTime(Calendar cal) {
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Hour 10 gives 0, hour 11 gives 1, and hour 16 or later gives 2.
		return hour < 11 ? 0 : hour < 16 ? 1 : 2;
	}

	/** 当前时间对应的血糖时段（R.array.bloodsugar_time的下标：早餐前…晚餐后，6睡前） */
	public static int getBloodSugarTime(Calendar cal) {
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int[] ends = {8, 11, 12, 16, 18, 21};
		for (int i = 0; i < ends.length; i++) {
			// Returns the first slot whose end hour is past the current hour, counting only hours
			// from 5 on. Hour 9 passes 8 and stops at 11, giving 1; hours before 5 or from 21 on
			// fall through to 6.
			if (hour >= 5 && hour < ends[i]) {
				return i;
			}
		}
		return 6;
	}

	/** 血糖时段的名称 */
	public static String getBloodSugarStrByType(int type) {
		return LsApplication.appContext.getResources().getStringArray(R.array.bloodsugar_time_text)[type];
	}

	/** 血糖值的颜色：偏低橙色，偏高红色（餐前>7.0，餐后>10.0），正常绿色 */
	public static int getBloodSugarColor(float value, boolean beforeMeal) {
		if (value < 4.4f) {
			return Color.rgb(245, 166, 35);
		}
		// A reading of exactly 4.4 is not low. A reading of 8.0 is high before a meal but normal
		// after one.
		return value > (beforeMeal ? 7.0f : 10.0f) ? Color.rgb(233, 75, 60) : Color.rgb(76, 175, 80);
	}

	/** 每日任务的图标：血糖（before/after/sleep），体重腰围，其它（血压、用药） */
	public static int getImgByType(String type) {
		// Null or unknown types fall through to the general record icon.
		if ("before".equals(type) || "after".equals(type) || "sleep".equals(type)) {
			return R.drawable.sugar_record;
		} else if ("weight".equals(type) || "waist".equals(type)) {
			return R.drawable.ic_weight;
		}
		return R.drawable.ic_record;
	}
}
