// Stand-in for the Easemob chat SDK: the answer of an asynchronous call.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
