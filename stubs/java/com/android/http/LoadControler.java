// Stand-in for the request handle of the Volley request-manager library (com.android.http).
package com.android.http;

import com.android.volley.Request;

public class LoadControler {
	private final Request<?> request;

	LoadControler(Request<?> request) {
		this.request = request;
	}

	public void cancel() {
		request.cancel();
	}
}
