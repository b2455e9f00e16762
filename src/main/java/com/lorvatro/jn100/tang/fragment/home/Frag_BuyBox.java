/*
 * Shows a buy screen with a title and a back arrow; initView wires the back arrow to onBack, and a
 * click reported with the frag_buy_box_btn id opens WebViewActivity on a goods page built from the
 * configured web server address, passing the login post data along.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.LsAppConfig;
import com.lorvatro.jn100.tang.widget.LsTextView;

import roboguice.inject.InjectView;

/**
 * 购买饭盒
 */
public class Frag_BuyBox extends BaseFragment {
    @InjectView(R.id.app_back)
    private ImageView appBack;
    @InjectView(R.id.app_title)
    private LsTextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_buy_box, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        title.setText("控糖宝");
        appBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                onBack();
                break;
            case R.id.frag_buy_box_btn:
                // The page is the address that LsAppConfig returns for the web key, followed by a
                // login request path whose query selects the goods type and category 12.
                // WebViewActivity.loginPost() supplies the post data sent with it.
                String urlGoods = LsAppConfig.getServicerAddress("web") + "mobile/login.do?"
                        + "type=goods&category=12";
                mContext.startActivity(new Intent(mContext, WebViewActivity.class)
                        .putExtra("url", urlGoods).putExtra("post", WebViewActivity.loginPost()));
                break;
        }
    }
}
