/*
 * Base for pages shown by a BaseFragmentActivity. Navigation and the progress dialog are forwarded
 * to the host, and each forward does nothing when the fragment is detached or its host is another
 * kind of activity. The host calls onBack, refreshView and onClick on whichever page is on top.
 */
package com.lorvatro.jn100.tang.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import roboguice.fragment.RoboFragment;

/**
 * Fragment基类：注入控件，页面跳转、返回与进度对话框交给宿主Activity
 */
public class BaseFragment extends RoboFragment implements View.OnClickListener {
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onClick(View v) {
	}

	/** 返回键或返回按钮：默认回到上一个页面，返回true表示已处理 */
	public boolean onBack() {
		// Back is routed through the host so the stack is popped there. Returning true tells
		// MainActivity.onBackPressed not to pop again.
		back2LastFrag(null);
		return true;
	}

	/** 页面重新显示时刷新 */
	public void refreshView() {
	}

	public boolean isAttached() {
		return isAdded();
	}

	public void showFrag(BaseFragment frag) {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showFragPage(frag);
		}
	}

	public void back2LastFrag(Bundle bundle) {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).back2LastFrag(bundle);
		}
	}

	public void showProgressDialog() {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showProgressDialog();
		}
	}

	public void closeProgressDialog() {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).closeProgressDialog();
		}
	}
}
