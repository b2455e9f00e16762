/*
 * Adapts RequestManager's listener to two abstract callbacks. onRequest calls the optional onStart
 * hook, a success hands the response text unchanged to onComplete, and a failure hands the message
 * to onError. Headers, url and actionId are dropped.
 */
package com.lorvatro.jn100.tang.net;

import com.android.http.RequestManager;

import java.util.Map;

/**
 * 网络请求回调：onComplete返回data的json，onError返回错误信息
 */
public abstract class BaseListener implements RequestManager.RequestListener {

	public abstract void onError(String err);

	public abstract void onComplete(String context);

	public void onStart() {
	}

	@Override
	public void onRequest() {
		onStart();
	}

	@Override
	public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
		onComplete(response);
	}

	@Override
	public void onError(String errorMsg, String url, int actionId) {
		onError(errorMsg);
	}
}
