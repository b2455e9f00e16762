/*
 * Keeps a static list of live activities, newest last. BaseActivity adds itself on create and
 * removes itself on destroy. The finish methods remove and finish activities, which is how the app
 * exits and restarts.
 */
package com.lorvatro.jn100.tang.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开的Activity栈：添加、查找、结束，退出和重启应用
 */
public class LsAppManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();

	public static void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 栈顶的Activity，栈为空时为null */
	public static Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 栈中该类的Activity，没有时为null */
	public static Activity getActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			// The class must match exactly, so a subclass of cls is not found. With two activities
			// of the same class, the oldest is returned.
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	public static Stack<Activity> getActivityStack() {
		// Returns the live stack itself, so any change a caller makes changes what the manager
		// holds.
		return activityStack;
	}

	public static void finishActivity(Activity activity) {
		activityStack.remove(activity);
		activity.finish();
	}

	public static void finishAllActivity() {
		// Iterates over a copy because finishActivity removes from the stack, which would break a
		// loop over the stack itself.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
	}

	public static void finishAllActivityExceptCurActivity() {
		// The activity kept is the one added last.
		Activity cur = currentActivity();
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != cur) {
				finishActivity(activity);
			}
		}
	}

	/** 退出应用：结束所有Activity */
	public static void AppExit(Context context) {
		finishAllActivity();
	}

	/** 重启应用：结束所有Activity，从启动页重新进入 */
	public static void reStartApp(Context context) {
		finishAllActivity();
		Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// NEW_TASK lets a non-activity context start the launcher activity. CLEAR_TASK clears any
		// remaining activities of the task before it starts.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(i);
	}
}
