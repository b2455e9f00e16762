// Stand-in for the Volley request-manager library (com.android.http): the calls the app makes, sent through Volley.
package com.android.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class RequestManager {
	private static final RequestManager INSTANCE = new RequestManager();
	private RequestQueue queue;

	public interface RequestListener {
		void onRequest();

		void onSuccess(String response, Map<String, String> headers, String url, int actionId);

		void onError(String errorMsg, String url, int actionId);
	}

	public static RequestManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		queue = Volley.newRequestQueue(context);
	}

	public RequestQueue getRequestQueue() {
		return queue;
	}

	public LoadControler post(String url, Object data, final RequestListener l, int actionId) {
		return sendRequest(Request.Method.POST, url, data, null, adapt(l), false, 3000, 2, actionId);
	}

	public LoadControler get(String url, RequestListener l, int actionId) {
		return sendRequest(Request.Method.GET, url, null, null, adapt(l), false, 3000, 2, actionId);
	}

	private static LoadListener adapt(final RequestListener l) {
		return new LoadListener() {
			public void onStart() {
				l.onRequest();
			}

			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				try {
					l.onSuccess(new String(data, "utf-8"), headers, url, actionId);
				} catch (UnsupportedEncodingException e) {
					l.onError(e.getMessage(), url, actionId);
				}
			}

			public void onError(String errorMsg, String url, int actionId) {
				l.onError(errorMsg, url, actionId);
			}
		};
	}

	/** data: a Map sent as form fields, or any other object sent as the text body. */
	public LoadControler sendRequest(int method, final String url, final Object data,
			final Map<String, String> headers, final LoadListener l, boolean shouldCache,
			int timeoutCount, int retryTimes, final int actionId) {
		Request<NetworkResponse> request = new Request<NetworkResponse>(method, url,
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						l.onError(error.getMessage() != null ? error.getMessage() : error.toString(), url, actionId);
					}
				}) {
			@Override
			protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
				return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			protected void deliverResponse(NetworkResponse response) {
				l.onSuccess(response.data, response.headers, url, actionId);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers == null || headers.isEmpty() ? super.getHeaders() : headers;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected Map<String, String> getParams() {
				return data instanceof Map ? (Map<String, String>) data : null;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				if (data == null || data instanceof Map) {
					return super.getBody();
				}
				try {
					return data.toString().getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}

			@Override
			public String getBodyContentType() {
				return data == null || data instanceof Map ? super.getBodyContentType() : "application/json; charset=utf-8";
			}
		};
		request.setShouldCache(shouldCache);
		request.setRetryPolicy(new DefaultRetryPolicy(timeoutCount, retryTimes, 1f));
		l.onStart();
		queue.add(request);
		return new LoadControler(request);
	}
}
