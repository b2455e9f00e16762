/*
 * Wraps the Volley-based RequestManager for form posts, with GET and JSON-body helpers alongside.
 * post() is the entry point: it fails fast when the network is down, then checks the stored
 * token's age with checkToken, and if the token is stale it runs refreshToken before calling
 * postMethod. postMethod decodes each response as a ResponseBean and passes only its data,
 * re-serialized as JSON, to the caller's BaseListener. Error code 20001 sends the user to the
 * login screen, and 20002 triggers a token refresh and a retry. Token and user state live in
 * static fields of UserManager, and refreshToken saves new tokens through the user manager.
 */
package com.lorvatro.jn100.tang.net;

import android.content.Intent;
import android.net.Uri;

import com.android.http.LoadControler;
import com.android.http.LoadListener;
import com.android.http.RequestManager;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.lorvatro.jn100.tang.activity.LoginActivity;
import com.lorvatro.jn100.tang.app.LsAppManager;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.database.ManagerFactory;
import com.lorvatro.jn100.tang.database.bean.TokenBean;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtil {
	public static boolean status = false;

	public static LoadControler putMethod(RequestParams param, String baseUrl,
			final BaseListener listener) {

		// Action ids run from 0 to 99 and only tag requests in callbacks and logs, so two requests
		// can share one.
		final int actionId = (int) (Math.random() * 100);

		Gson gson = new Gson();
		// The whole RequestParams object is serialized as the JSON body.
		String postJson = gson.toJson(param);
		return RequestManager.getInstance().post(baseUrl, postJson, listener,
				actionId);
	}

	public static LoadControler getMethod(RequestParams param, String baseUrl,
			final BaseListener listener) {

		final int actionId = (int) (Math.random() * 100);

		// Every pair is followed by "&", so a built url looks like base?a=1&b=2& and ends in "?"
		// when there are no params.
		String url = baseUrl + "?";
		Iterator<String> it = param.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			System.out.println("key= " + key + " and value= " + param.get(key));
			// Uri.encode percent-escapes each value; keys are appended without encoding.
			url += key + "=" + Uri.encode(param.get(key));
			url += "&";
		}
		return RequestManager.getInstance().get(url, listener, actionId);
	}

	/**
	 * 发送POST请求<br>
	 * 
	 * 返回码20001时跳转登录页，20002时刷新token后重新请求
	 * 
	 * @param params
	 * @param baseUrl
	 * @param listener
	 * @return
	 */
	public static LoadControler postMethod(final RequestParams params, final String baseUrl,
			final BaseListener listener) {
		Map<String, String> headers = new HashMap<>();
		boolean shouldCache = false;
		// A 3000 timeout with two retries, both passed to sendRequest below.
		int timeoutCount = 3000;
		int retryTimes = 2;
		final int actionId = (int) (Math.random() * 100);

		final LoadListener requestListener = new LoadListener() {

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers,
					final String url, final int actionId) {

				String json;
				try {
					// Decoded as UTF-8, then passed through StringUtil.convert before JSON
					// parsing.
					json = new String(data, "utf-8");

					json = StringUtil.convert(json);
					LogUtils.i("http", "***********************网络访问返回数据["
							+ actionId + "]************************");
					LogUtils.i("http", json);
					LogUtils.i("http", "***********************网络访问返回数据["
							+ actionId + "]************************");

					Gson gson = new Gson();
					ResponseBean rs = gson.fromJson(json, ResponseBean.class);
					// Only the data part is forwarded, re-serialized, so callers such as
					// Frag_Remind_Set parse their bean from that JSON rather than from the whole
					// response.
					if (rs.OK()) {
						listener.onComplete(gson.toJson(rs.getData()));
					} else {

						// Only the first code is checked; 20001 goes straight to logout with no
						// refresh attempt.
						if (rs.getCodes() != null && rs.getCodes().length > 0
								&& rs.getCodes()[0] == 20001) {
							// The caller hears the error first; then the login screen opens, user
							// data is cleared and every activity except the current one is
							// finished.
							listener.onError("token失效需要重新登录");
							Intent i = new Intent();
							i.setClass(LsApplication.appContext,
									LoginActivity.class);
							LsAppManager.currentActivity()
									.startActivity(i);
							UserManager.getManager(LsApplication.appContext)
									.clearUserData();
							LsToast.show(LsApplication.appContext,
									"token刷新失败，请重新登录");
							LsAppManager
									.finishAllActivityExceptCurActivity();
						} else if (rs.getCodes() != null
								&& rs.getCodes().length > 0
								&& rs.getCodes()[0] == 20002) {
							refreshToken(new BaseListener() {

								@Override
								public void onError(String err) {
									Intent i = new Intent();
									i.setClass(LsApplication.appContext,
											LoginActivity.class);
									LsAppManager.currentActivity()
											.startActivity(i);
									UserManager.getManager(
											LsApplication.appContext)
											.clearUserData();
									LsToast.show(LsApplication.appContext,
											"token刷新失败，请重新登录");
									LsAppManager
											.finishAllActivityExceptCurActivity();
								}

								@Override
								public void onComplete(String context) {
									// The retry sends the same params with the new token added,
									// and each further 20002 response leads to another refresh and
									// retry.
									params.put("token",
											UserManager.token.getToken());
									// Uses the url of the finished request, the same address the
									// original call posted to.
									postMethod(params, url, listener);
								}
							});
						} else {
							listener.onError(rs.messagesInfo());
						}

					}

				} catch (UnsupportedEncodingException e) {
					listener.onError(e.getLocalizedMessage());
					e.printStackTrace();
				} catch (IllegalStateException e) {
					listener.onError(e.getLocalizedMessage());
					e.printStackTrace();
				} catch (Exception e) {
					listener.onError(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onError(String errorMsg, String url, final int actionId) {

				// Transport errors reach the caller unchanged, before they are logged.
				listener.onError(errorMsg);

				LogUtils.i("http", "***********************网络访问request数据["
						+ actionId + "]************************");
				LogUtils.i("http", errorMsg);
				LogUtils.i("http", "***********************网络访问request数据["
						+ actionId + "]************************");

			}

		};

		LogUtils.i("http", "***********************网络访问request数据["
				+ actionId + "]************************");
		// params may hold the user's password, so only the url is logged
		LogUtils.i("http", baseUrl);
		LogUtils.i("http", "***********************网络访问request数据["
				+ actionId + "]************************");

		return RequestManager.getInstance().sendRequest(Request.Method.POST,
				baseUrl, params, headers, requestListener, shouldCache,
				timeoutCount, retryTimes, actionId);
	}

	/**
	 * 提供对外访问的post方法<br>
	 * 网络未连接时通过listener反馈错误，token需要刷新时先刷新再请求<br>
	 * 
	 * @param params
	 * @param baseUrl
	 * @param listener
	 * @return
	 */
	public static LoadControler post(final RequestParams params, final String baseUrl,
			final BaseListener listener) {

		// Offline calls report 网络未连接 synchronously and return null without sending anything.
		if (!LsUtil.isNetworkAvailable(LsApplication.appContext)) {
			listener.onError("网络未连接");
			return null;
		} else {
			if (checkToken()) {
				// Only this path returns a LoadControler; when a refresh is needed the request is
				// sent later from the callback, and the caller gets null.
				return postMethod(params, baseUrl, listener);
			} else {
				refreshToken(new BaseListener() {

					@Override
					public void onError(String err) {
						Intent i = new Intent();
						i.setClass(LsApplication.appContext, LoginActivity.class);
						LsAppManager.currentActivity()
								.startActivity(i);
						UserManager.getManager(
								LsApplication.appContext)
								.clearUserData();
						LsToast.show(LsApplication.appContext,
								"token刷新失败，请重新登录");
						LsAppManager
								.finishAllActivityExceptCurActivity();
					}

					@Override
					public void onComplete(String context) {
						// The token can still be null when refreshToken completed without a
						// logged-in user, and then the params go out unchanged.
						if (UserManager.token != null)
							params.put("token",
									UserManager.token.getToken());
						postMethod(params, baseUrl, listener);
					}
				});
			}
		}
		return null;
	}

	/**
	 * 刷新token<br>
	 * 
	 * @param listener
	 */
	public static void refreshToken(final BaseListener listener) {
		// With no logged-in user there is nothing to refresh, so it completes at once with an
		// empty string.
		if (UserManager.user == null) {
			listener.onComplete("");
		} else {
			RequestParams params = new RequestParams();
			params.put("uid", UserManager.user.getUserid() + "");
			// The stored user id and password are posted to the token endpoint to get a new token.
			params.put("password", UserManager.user.getPassword());
			String url = RequestCommand.REQUEST_APP_TOKEN;
			postMethod(params, url, new BaseListener() {

				@Override
				public void onError(String err) {
					listener.onError(err);
				}

				@Override
				public void onComplete(String context) {
					try {
						Gson gson = new Gson();
						TokenBean tokenBean = gson.fromJson(context, TokenBean.class);
						// The user id and a fresh creation time are added to the parsed bean so
						// checkToken can later measure the token's age.
						tokenBean.setUserid(UserManager.user.getUserid());
						tokenBean.setCreateTime(StringUtil.getCurrentTimestamp());

						ManagerFactory.getUserManager(LsApplication.appContext)
								.updateToken(tokenBean);
						// The caller is told of success only after the token has been saved
						// through the user manager; a parse or save failure is reported as an
						// error.
						listener.onComplete(context);
					} catch (Exception e) {
						e.printStackTrace();
						listener.onError(e.getLocalizedMessage());
					}
				}
			});
		}
	}

	/**
	 * 验证Token<br>
	 * 
	 * true -> 没有token或token在有效期内<br>
	 * false -> token需要刷新<br>
	 * 
	 * @return
	 */
	public static boolean checkToken() {
		// Having no token counts as valid, so requests then go out without one.
		boolean valid = true;
		if (UserManager.token == null
				|| StringUtil.isEmpty(UserManager.token.getToken())) {
			LogUtils.i("http", "没有token直接请求");
			valid = true;
		} else {
			// 已有token，如果在有效期内则返回true
			if (UserManager.token.getDuration() * 0.8f < StringUtil
					.getCurrentTimestamp()
					- UserManager.token.getCreateTime()) {
				// A refresh is due once more than 80% of the duration has passed since creation:
				// with duration 7200 and createTime 1000, a current timestamp of 6761 gives 5761 >
				// 5760 and returns false. Duration and creation time must be in the unit used by
				// getCurrentTimestamp.
				LogUtils.i("http", "刷新token后重新发起请求");
				valid = false;
			} else {
				LogUtils.i("http", "不用刷新直接使用原有token请求");
			}
		}
		return valid;
	}
}
