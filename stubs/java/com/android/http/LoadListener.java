// Stand-in for the listener of the Volley request-manager library (com.android.http): byte answers of sendRequest.
package com.android.http;

import java.util.Map;

public interface LoadListener {
	void onStart();

	void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId);

	void onError(String errorMsg, String url, int actionId);
}
