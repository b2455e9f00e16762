/*
 * Opens a chat screen built on EaseUI's ChatFragment, with the chat partner's id resolved in
 * onCreate. The id is taken from the intent, then a static fallback, then a stored preference, and
 * finally "admin". It is written to UserManager.dietEMAccount and passed to the fragment as
 * "userId". On each resume the activity asks the server for the user's VIP status, stores it on
 * UserManager.userInfo and uses it to show or hide a service panel that opens a web page. The
 * activity registers with LsAppManager's activity stack, and on finish it reopens MainActivity
 * when that screen is no longer in the stack.
 */
package com.lorvatro.jn100.tang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.easemob.easeui.ui.EaseBaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.LsAppConfig;
import com.lorvatro.jn100.tang.app.LsAppManager;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.database.ManagerFactory;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.fragment.chat.ChatFragment;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;

public class ChatActivity extends EaseBaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live chat screen. It is set in onCreate and cleared in onDestroy, so it
     * is null whenever no chat screen exists.
     */
    public static ChatActivity activityInstance;
    private LinearLayout addServerBtn;
    private ImageView appLeftBtn;
    private ImageView appRightBtn;
    private ChatFragment chatFragment;
    String toChatUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activityInstance = this;
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle. When "userId" is present but empty, a non-empty LsApplication.formUserName is
        // used first and the "diet_account" preference second.
        if (getIntent().getExtras().containsKey("userId")) {
            this.toChatUsername = getIntent().getExtras().getString("userId");
            if (StringUtil.isEmpty(this.toChatUsername) && !StringUtil.isEmpty(LsApplication.formUserName)) {
                this.toChatUsername = LsApplication.formUserName;
            } else if (StringUtil.isEmpty(this.toChatUsername)) {
                this.toChatUsername = PreferenceUtil.getString("diet_account");
            }
        } else {
            this.toChatUsername = PreferenceUtil.getString("diet_account");
        }
        // Whichever source was used, an empty result ends up as "admin", so the fragment never
        // receives an empty id.
        if (StringUtil.isEmpty(this.toChatUsername)) {
            this.toChatUsername = "admin";
        }
        LogUtils.i("intent get EaseConstant.EXTRA_USER_ID = " + this.toChatUsername);
        UserManager.dietEMAccount = this.toChatUsername;
        this.chatFragment = new ChatFragment();
        // The Intent serves only to build the extras Bundle that becomes the fragment's arguments.
        Intent intent = new Intent();
        intent.putExtra("userId", this.toChatUsername);
        this.chatFragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, this.chatFragment).commit();
        initView();
        LsAppManager.addActivity(this);
    }

    private void initView() {
        this.appLeftBtn = (ImageView) findViewById(R.id.app_left);
        this.appRightBtn = (ImageView) findViewById(R.id.app_right);
        this.addServerBtn = (LinearLayout) findViewById(R.id.activity_chat_server_panel);
        this.appLeftBtn.setOnClickListener(this);
        this.appRightBtn.setOnClickListener(this);
        this.addServerBtn.setOnClickListener(this);
        if (UserManager.userInfo != null) {
            // Only statuses 2 and 4 show the panel. Any other value hides it, and with no userInfo
            // the layout's own visibility is kept.
            if (UserManager.userInfo.getVipstatus() == 2 || UserManager.userInfo.getVipstatus() == 4) {
                this.addServerBtn.setVisibility(View.VISIBLE);
            } else {
                this.addServerBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String username = intent.getStringExtra("userId");
        // Equals is called on toChatUsername, which onCreate never leaves empty. For the same
        // partner the intent is handled normally. For a different partner this screen closes and
        // the intent is started again, so that a new fragment is built for the new partner.
        if (this.toChatUsername.equals(username)) {
            super.onNewIntent(intent);
            return;
        }
        finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back presses.
        this.chatFragment.onBackPressed();
    }

    @Override
    public void finish() {
        // Both branches finish this activity. When MainActivity is not in LsAppManager's stack,
        // user data is reinitialised and MainActivity is started, so that closing the chat still
        // leaves a main screen.
        if (LsAppManager.getActivity(MainActivity.class) != null) {
            super.finish();
        } else {
            super.finish();
            ManagerFactory.getUserManager(this).initUserData();
            startActivity(new Intent(this, MainActivity.class));
        }
        // Undoes the addActivity call made in onCreate.
        LsAppManager.getActivityStack().remove(this);
    }

    public String getToChatUsername() {
        return this.toChatUsername;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                finish();
                return;
            case R.id.app_right:
                startActivity(new Intent(this, ChatSettingActivity.class));
                return;
            case R.id.activity_chat_server_panel:
                // The URL is the "web" server address plus a fixed login path.
                // WebViewActivity.loginPost() supplies the body to post, and both are passed to
                // WebViewActivity as extras.
                String url = LsAppConfig.getServicerAddress("web") + "mobile/login.do?type=server&category=12";
                Intent toWebIntent = new Intent(this, WebViewActivity.class);
                toWebIntent.putExtra("url", url);
                toWebIntent.putExtra("post", WebViewActivity.loginPost());
                startActivity(toWebIntent);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.chatFragment != null) {
            this.chatFragment.refreshView();
        }
        // The status is refreshed on every resume, so changes made elsewhere, such as on the web
        // page, show up when the user returns.
        checkUserVipStatus();
    }

    private void checkUserVipStatus() {
        RequestParams params = new RequestParams();
        // The request goes out with empty params. Errors are ignored, which leaves the panel as it
        // was.
        HttpUtil.post(params, RequestCommand.REQUEST_USER_GETSTATUS, new BaseListener() {
            @Override
            public void onError(String errorCode) {
            }

            @Override
            public void onComplete(String response) {
                try {
                    Gson gson = new Gson();
                    JsonObject json = gson.fromJson(response, JsonObject.class);
                    // Reads the integer field "vipstatus" from the response. A missing field or
                    // invalid JSON throws, and that is caught and logged below.
                    int vipStatus = json.get("vipstatus").getAsInt();
                    if (UserManager.userInfo != null) {
                        UserManager.userInfo.setVipstatus(vipStatus);
                    }
                    if (UserManager.userInfo == null) {
                        return;
                    }
                    if (UserManager.userInfo.getVipstatus() == 2 || UserManager.userInfo.getVipstatus() == 4) {
                        ChatActivity.this.addServerBtn.setVisibility(View.VISIBLE);
                    } else {
                        ChatActivity.this.addServerBtn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
                }
            }
        });
    }
}
