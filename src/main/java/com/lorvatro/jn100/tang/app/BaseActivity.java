/*
 * Base for plain activities. Each one registers with LsAppManager when created and leaves it when
 * destroyed, and gets one progress dialog that is built lazily and cannot be cancelled.
 */
package com.lorvatro.jn100.tang.app;

import android.content.Context;
import android.os.Bundle;

import com.lorvatro.jn100.tang.dialog.LsProgressDialog;

import roboguice.activity.RoboActivity;

/**
 * Activity基类：注入控件，记录到LsAppManager，提供进度对话框
 */
public class BaseActivity extends RoboActivity {
	protected Context mContext;
	public LsProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		LsAppManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LsAppManager.finishActivity(this);
	}

	public void showProgressDialog() {
		// The dialog is built once on first use and reused. It is not cancelable, so the back key
		// cannot dismiss it.
		if (progressDialog == null) {
			progressDialog = new LsProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	public void closeProgressDialog() {
		// Does nothing when the dialog was never shown or is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
