/*
 * Hosts two child pages, the record page and the report page, in the frag_health_root container
 * and shows one while hiding the other. Each page is added once under its tag, and later switches
 * only show or hide it. currentFragment tracks the visible page, so clicks and back presses are
 * forwarded to it.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;

/**
 * 健康信息页面
 *
 */
public class Frag_Health extends BaseFragment {
	/**
	 * Set by each switch method. It is null only before the first switch, and then onClick ignores
	 * clicks and onBack falls back to the base handling.
	 */
	private BaseFragment currentFragment;	// 当前页面
	private Frag_Health_Record fragRecord;	// 血糖记录
	private Frag_Health_Report fragReport;	// 检测报告
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_health, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		// 页面重建时（如屏幕旋转）子页面已由FragmentManager恢复
		fragRecord = (Frag_Health_Record) getChildFragmentManager().findFragmentByTag("record");
		// Both lookups return null on a first start, so the switch methods create the pages; after
		// a recreation the record page is still shown first.
		fragReport = (Frag_Health_Report) getChildFragmentManager().findFragmentByTag("report");
		showHealthRecord();
	}
	
	
	/**
	 * 显示血糖记录
	 */
	public void showHealthRecord() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transation = fragmentManager.beginTransaction();
		// Only the first call adds the page; later calls reuse the same instance and just show it.
		if (fragRecord == null) {
			fragRecord = new Frag_Health_Record();
			transation.add(R.id.frag_health_root, fragRecord, "record");
		}else {
			transation.show(fragRecord);
		}
		// The other page may not have been created yet, so it is hidden only if it exists.
		if (fragReport != null) {
			transation.hide(fragReport);
		}
		currentFragment = fragRecord;
		transation.commit();
	}
	
	
	/**
	 * 显示检测报告
	 */
	public void showHealthReport() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transation = fragmentManager.beginTransaction();
		if (fragReport == null) {
			fragReport = new Frag_Health_Report();
			transation.add(R.id.frag_health_root, fragReport, "report");
		}else {
			transation.show(fragReport);
		}
		if (fragRecord != null) {
			transation.hide(fragRecord);
		}
		currentFragment = fragReport;
		transation.commit();
	}
	
	@Override
	public void onClick(View v) {
		if (currentFragment != null) {
			currentFragment.onClick(v);
		}
	}
	@Override
	public boolean onBack() {
		// Returns the visible page's answer, so that page decides whether the press was consumed.
		return (currentFragment != null)?currentFragment.onBack():super.onBack();
	}
}
