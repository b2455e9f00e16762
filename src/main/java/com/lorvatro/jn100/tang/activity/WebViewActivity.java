package com.lorvatro.jn100.tang.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseActivity;

import roboguice.inject.InjectView;

/*
 * 网页界面：显示标题title，加载地址url
 */
public class WebViewActivity extends BaseActivity {
	@InjectView(R.id.webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
