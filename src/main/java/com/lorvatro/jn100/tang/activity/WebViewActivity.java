/*
 * Shows a web page in a WebView using the intent extras title, url and post. It sends a POST with
 * post as the body when that extra is present, and a plain GET otherwise.
 */
package com.lorvatro.jn100.tang.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseActivity;
import com.lorvatro.jn100.tang.database.manager.UserManager;

import roboguice.inject.InjectView;

/*
 * 网页界面：显示标题title，加载地址url，有post时以它为请求体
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
		// Without a WebViewClient, links clicked in the page would be handed to another app
		// instead of loading in this view.
		webView.setWebViewClient(new WebViewClient());
		String post = getIntent().getStringExtra("post");
		if (post == null) {
			webView.loadUrl(getIntent().getStringExtra("url"));
		} else {
			webView.postUrl(getIntent().getStringExtra("url"), post.getBytes());
		}
	}

	/**
	 * 登录网页的参数：帐号和密码编码后放在请求体中，不进网址
	 */
	public static String loginPost() {
		// Uri.encode percent-encodes each value, so an & or = inside the name or password cannot
		// split the form fields. UserManager.user must already be set.
		return "username=" + Uri.encode(UserManager.user.getUsername()) + "&password=" + Uri.encode(UserManager.user.getPassword());
	}
}
