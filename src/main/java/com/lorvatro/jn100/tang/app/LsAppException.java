/*
 * Uncaught-exception handler kept as one shared instance. It logs the stack trace under the tag
 * crash, then passes the exception on to the handler that was the default when the instance was
 * built.
 */
package com.lorvatro.jn100.tang.app;

import android.content.Context;

import com.lorvatro.jn100.tang.utils.LogUtils;

/**
 * 未捕获异常的处理：记录日志后交给系统原有的处理
 */
public class LsAppException implements Thread.UncaughtExceptionHandler {
	private static LsAppException instance;
	/**
	 * Captured at construction, before this object can have been installed, so it holds the
	 * previous handler. It is null when there was none, and then the exception is only logged.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public static synchronized Thread.UncaughtExceptionHandler getAppExctptionCaught(Context context) {
		if (instance == null) {
			instance = new LsAppException();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtils.i("crash", android.util.Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
