/*
 * Hosts a three-tab bottom navigation: a tab click selects a page, creates that page's child
 * fragment in its own container the first time, and flips the ViewFlipper to the matching child.
 * The selected fragment is kept in currentFragment, which receives every click and every
 * refreshView call passed through this host. Setup runs once from onViewCreated and selects the
 * home page first.
 */
package com.lorvatro.jn100.tang.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.LsAppManager;

import roboguice.inject.InjectView;

public class Frag_Main extends BaseFragment implements View.OnClickListener{
	
	/**
	 * The page constants double as ViewFlipper child indices, because changeBottomTab passes them
	 * straight to setDisplayedChild, so the flipper's children must stay in this order.
	 */
	public static final int PAGE_HOME = 0;
	public static final int PAGE_RECORD = 1;
	public static final int PAGE_USER_CENTRE = 2;
	
	@InjectView(R.id.main_frag_flipper)
	public ViewFlipper mainFlipper;
	@InjectView(R.id.bottom_tab_home)
	private RelativeLayout tabHome;
	@InjectView(R.id.bottom_tab_record)
	private RelativeLayout tabRecord;
	@InjectView(R.id.bottom_tab_user)
	private RelativeLayout tabUser;
	
	private Frag_Home homeFrag;
	private Frag_Records recordFrag;
	private Frag_User userFrag;

	private int currPageIndex = 0;
	
	private BaseFragment currentFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any exception while wiring the tabs restarts the app through LsAppManager instead of
		// leaving a half-built screen.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			LsAppManager.reStartApp(mContext);
		}
	}
	
	private void initView() {
		tabHome.setOnClickListener(this);
		tabRecord.setOnClickListener(this);
		tabUser.setOnClickListener(this);
		this.changeBottomTab(PAGE_HOME);
	}

	/**
	 * 刷新按钮点击状态
	 */
	private void refreshTabBottom() {
		tabHome.setSelected(currPageIndex == PAGE_HOME);
		tabRecord.setSelected(currPageIndex == PAGE_RECORD);
		tabUser.setSelected(currPageIndex == PAGE_USER_CENTRE);
	}
	
	@Override
	public void onClick(View v) {
		// 优先处理fragment点击事件
		if(currentFragment!=null){
			currentFragment.onClick(v);
		}
		
		switch (v.getId()) {
		case R.id.bottom_tab_home:
			changeBottomTab(PAGE_HOME);
			break;
		case R.id.bottom_tab_record:
			changeBottomTab(PAGE_RECORD);
			break;
		case R.id.bottom_tab_user:
			changeBottomTab(PAGE_USER_CENTRE);
			break;
		}
	}


	@Override
	public void refreshView() {
		super.refreshView();
		if(currentFragment!=null){
			currentFragment.refreshView();
		}
	}

	/**
	 * page must be one of the PAGE_ constants. Each page fragment is created and committed only on
	 * its first selection; later selections reuse the same instance and only flip the view.
	 */
	public void changeBottomTab(int page) {
		BaseFragment frag = null;
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transation = fragmentManager.beginTransaction();
		
		switch (page) {
		case PAGE_HOME: //首页
			if(homeFrag==null){
				homeFrag = new Frag_Home();
				transation.replace(R.id.home_tab_page, homeFrag).commit();
			}
			frag = homeFrag;
			currPageIndex = PAGE_HOME;
			break;
		case PAGE_RECORD: //记录
			if(recordFrag==null){
				recordFrag = new Frag_Records();
				transation.replace(R.id.record_tab_page, recordFrag).commit();
			}
			frag = recordFrag;
			currPageIndex = PAGE_RECORD;
			break;
		case PAGE_USER_CENTRE: //个人中心
			if(userFrag==null){
				userFrag = new Frag_User();
				transation.replace(R.id.user_tab_page, userFrag).commit();
			}
			frag = userFrag;
			currPageIndex = PAGE_USER_CENTRE;
			break;
		}
		
		currentFragment = frag;
		mainFlipper.setDisplayedChild(page);
		// commit() runs asynchronously, so a fragment created in this call may not be attached
		// yet; Frag_User, for example, loads its own data in onViewCreated.
		if(currentFragment.isAttached()){
			currentFragment.refreshView();
		}
		refreshTabBottom();
	}
	
	public BaseFragment getCurrentFragment(){
		return currentFragment;
	}

}
