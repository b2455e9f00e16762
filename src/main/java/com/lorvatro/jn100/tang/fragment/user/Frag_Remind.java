/*
 * Hosts two child pages in R.id.frag_health_root, the reminder list and the reminder editor, and
 * switches between them by showing one and hiding the other in a single transaction. Each child is
 * added once under a tag, "list" or "set", and afterwards shown and refreshed, which lets initView
 * pick them back up after re-creation. currentFragment tracks the visible child, and clicks and
 * back presses are forwarded to it. clock holds the reminder chosen in the list, or null when
 * adding one.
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
import com.lorvatro.jn100.tang.database.bean.ClockBean;

public class Frag_Remind extends BaseFragment {

    /** listRemindFragment */
    private Frag_Remind_List fragRemindList;

    /** RemindSetFragment */
    private Frag_Remind_Set fragRemindSet;

    /**
     * Null stands for a new reminder; the list writes it before calling showRemindSet.
     */
    private ClockBean clock;

    private BaseFragment currentFragment;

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

    private void initView() {
        // 页面重建时（如屏幕旋转）子页面已由FragmentManager恢复
        fragRemindList = (Frag_Remind_List) getChildFragmentManager().findFragmentByTag("list");
        fragRemindSet = (Frag_Remind_Set) getChildFragmentManager().findFragmentByTag("set");
        showRemindList();
    }

    /**
     * 提醒设置
     */
    public void showRemindSet() {

        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction transation = fragmentManager.beginTransaction();

        // First use adds the editor under the "set" tag; after that it is shown again and
        // refreshView is called on it instead of adding a second copy.
        if (fragRemindSet == null) {
            fragRemindSet = new Frag_Remind_Set();
            transation.add(R.id.frag_health_root, fragRemindSet, "set");
        } else {
            transation.show(fragRemindSet);
            fragRemindSet.refreshView();
        }
        if (fragRemindList != null) {
            transation.hide(fragRemindList);
        }
        // Set before commit, which runs later, so forwarded clicks reach the new page at once.
        currentFragment = fragRemindSet;
        transation.commit();
    }

    /**
     * 提醒列表
     */
    public void showRemindList() {

        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction transation = fragmentManager.beginTransaction();

        if (fragRemindList == null) {
            fragRemindList = new Frag_Remind_List();
            transation.add(R.id.frag_health_root, fragRemindList, "list");
        } else {
            transation.show(fragRemindList);
            fragRemindList.refreshView();
        }
        if (fragRemindSet != null) {
            transation.hide(fragRemindSet);
        }
        currentFragment = fragRemindList;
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
        // super.onBack is reached only while no child has been shown; once initView has run, the
        // visible child decides.
        return currentFragment != null ? currentFragment.onBack() : super
                .onBack();
    }

    public ClockBean getClock() {
        return clock;
    }

    public void setClock(ClockBean clock) {
        this.clock = clock;
    }

    /**
     * Does nothing until the list page exists.
     */
    public void setFragRemindList(boolean isFrist) {
        if (fragRemindList != null) {
            fragRemindList.isFrist = isFrist;
        }
    }

}
