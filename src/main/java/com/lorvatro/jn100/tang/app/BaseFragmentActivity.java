/*
 * Base for activities that host BaseFragment pages. The navigation and click hooks are empty here
 * and do nothing unless a subclass overrides them, as MainActivity does. The progress dialog is
 * shared by all of the activity's pages.
 */
package com.lorvatro.jn100.tang.app;

import android.os.Bundle;
import android.view.View;

import com.lorvatro.jn100.tang.dialog.LsProgressDialog;

import roboguice.activity.RoboFragmentActivity;

/**
 * 承载fragment页面的Activity基类：布局中的onClick交给当前页面，页面的显示与返回由子类实现
 */
public class BaseFragmentActivity extends RoboFragmentActivity {
	private LsProgressDialog baseProgressDialog;

	/** 布局中android:onClick="onClick"的控件点击，子类交给当前页面 */
	public void onClick(View v) {
	}

	/** 显示一个页面 */
	public void showFragPage(BaseFragment frag) {
	}

	/** 返回上一个页面 */
	public void back2LastFrag(Bundle bundle) {
	}

	public void showProgressDialog() {
		// There is one dialog per activity, built on first use and not cancelable, so every page
		// that shows progress shows the same dialog.
		if (baseProgressDialog == null) {
			baseProgressDialog = new LsProgressDialog(this);
			baseProgressDialog.setCancelable(false);
		}
		baseProgressDialog.show();
	}

	public void closeProgressDialog() {
		if (baseProgressDialog != null && baseProgressDialog.isShowing()) {
			baseProgressDialog.dismiss();
		}
	}
}
