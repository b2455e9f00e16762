/*
 * Hosts the chat settings pages in one fragment container, starting with Frag_ChatSetting. New
 * pages are stacked on top with back-stack entries, and currentFragment follows the top page. Back
 * presses and "back to last" requests pop one page, and the activity finishes once nothing remains
 * to pop.
 */
package com.lorvatro.jn100.tang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.BaseFragmentActivity;
import com.lorvatro.jn100.tang.app.LsAppManager;
import com.lorvatro.jn100.tang.fragment.chat.Frag_ChatSetting;

public class ChatSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;
    private boolean isBack2Finlish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatsetting);
        this.fragmentManager = getSupportFragmentManager();
        init();
    }

    private void init() {
        addFrag(Frag_ChatSetting.NewInstance(), "chatsetting");
    }

    public void addFrag(BaseFragment frag, String tag) {
        if (frag != null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.add(R.id.fl_chatsetting_content, frag, tag);
            transaction.commit();
            this.currentFragment = frag;
        }
    }

    @Override
    public void showFragPage(BaseFragment frag) {
        if (frag != null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            // Add, not replace, keeps the earlier page underneath. Each push records one
            // back-stack entry for back2LastFrag to pop.
            transaction.add(R.id.fl_chatsetting_content, frag).addToBackStack(null);
            transaction.commit();
            this.currentFragment = frag;
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment can take the press. Otherwise the whole settings screen closes,
        // with no press-twice rule as in the bind screen.
        if (this.currentFragment == null || !this.currentFragment.isAdded() || !this.currentFragment.onBack()) {
            onBack();
        }
    }

    private void onBack() {
        finish();
    }

    private void exitApplication() {
        LsAppManager.AppExit(getApplicationContext());
    }

    @Override
    public void back2LastFrag(Bundle args) {
        if (this.fragmentManager.getBackStackEntryCount() > 0) {
            // The pop runs right away so that findFragmentById, which returns the fragment now on
            // top in the container, gives the page that back2LastFrag should track.
            this.fragmentManager.popBackStackImmediate();
            this.currentFragment = (BaseFragment) this.fragmentManager.findFragmentById(R.id.fl_chatsetting_content);
            return;
        }
        onBack();
    }

    public void back2MainFrag(Bundle args) {
    }

    @Override
    public void onClick(View view) {
        if (this.currentFragment != null) {
            this.currentFragment.onClick(view);
        }
    }
}
