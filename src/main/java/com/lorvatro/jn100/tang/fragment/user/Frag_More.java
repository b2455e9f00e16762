/*
 * Shows the More settings page, whose rows open web pages in WebViewActivity, check the server for
 * a newer app version, or sign the user out. The back button and the row clicks arrive at onClick,
 * which dispatches by view id. The update check posts a request and builds a description marked up
 * with bold and line-break tags from the reply. It then asks before opening the download address
 * through a view intent.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.LsAppConfig;
import com.lorvatro.jn100.tang.app.LsAppManager;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;

import roboguice.inject.InjectView;

/**
 * 更多设置页面
 */
public class Frag_More extends BaseFragment {
	@InjectView(R.id.app_back)		private ImageView appBack;
	@InjectView(R.id.app_title)		private LsTextView title;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_more, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}
	
	private void initView() {
		title.setText("更多");
		appBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBack();
			break;
		case R.id.frag_more_feedback:
			mContext.startActivity(new Intent(mContext, WebViewActivity.class)
					.putExtra("title", "用户反馈")
					.putExtra("url", LsAppConfig.URL_FEEDBACK + "?token=" + UserManager.token.getToken()));
			break;
		case R.id.frag_more_agreement:
			mContext.startActivity(new Intent(mContext, WebViewActivity.class)
			.putExtra("title", "使用条款")
			.putExtra("url", LsAppConfig.URL_AGREEMENT));
			break;
		case R.id.frag_more_update:
			update();
			break;
		case R.id.frag_more_aboutus:
			mContext.startActivity(new Intent(mContext, WebViewActivity.class)
			.putExtra("title", "关于我们")
			.putExtra("url", LsAppConfig.URL_ABOUTUS));
			break;
		case R.id.frag_more_exit:
			reLogin(mContext);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 清理用户信息，重新启动程序
	 */
	public static void reLogin(Context context) {
		try {
			// Preferences are wiped first, and the login_first_time flag is then written back as
			// false so that it survives the wipe.
			PreferenceUtil.clear();
			PreferenceUtil.putBoolean("login_first_time", false);
			EMChatManager.getInstance().logout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		UserManager.getManager(context).clearUserData();		// 退出程序，清除数据
		LsAppManager.reStartApp(context);
	}
	
	
	/**
	 * 检测更新
	 */
	private void update() {
		RequestParams params = new RequestParams();
		params.put("platform", "1");
		
		showProgressDialog();
		
		HttpUtil.post(params, RequestCommand.REQUEST_APP_GETLATESTVERSION, new BaseListener() {
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}
			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					JsonObject jo = gson.fromJson(context, JsonObject.class);
					// A missing version_code throws, and the catch below turns that into the error
					// toast. Whether an update is offered is left to LsUtil.isUpdateApp.
					if (LsUtil.isUpdateApp(jo.get("version_code").getAsInt())) {
						// Each of the four optional fields is added only when it is present and
						// non-empty, with a bold label and a trailing line break. The
						// version_number field has no break after it.
						String dsc = "";
						if (jo.has("feature") && !StringUtil.isEmpty(jo.get("feature").getAsString())) {
							dsc += "<b>新特性：</b>";
							dsc += jo.get("feature").getAsString();
							dsc += "<br/>";
						}
						if (jo.has("description") && !StringUtil.isEmpty(jo.get("description").getAsString())) {
							dsc += "<b>描述：</b>";
							dsc += jo.get("description").getAsString();
							dsc += "<br/>";
						}
						if (jo.has("version_name") && !StringUtil.isEmpty(jo.get("version_name").getAsString())) {
							dsc += "<b>版本名称：</b>";
							dsc += jo.get("version_name").getAsString();
							dsc += "<br/>";
						}
						if (jo.has("version_number") && !StringUtil.isEmpty(jo.get("version_number").getAsString())) {
							dsc += "<b>版本号：</b>";
							dsc += jo.get("version_number").getAsString();
						}
						
						LsJudgeDialog dialog = new LsJudgeDialog(mContext, new LsJudgeDialog.JudgeListener() {
							@Override
							public void onclick(View v, boolean isConfirm) {
								if (isConfirm) {
									// 确认下载
									if (jo.has("download_url") && !StringUtil.isEmpty(jo.get("download_url").getAsString())) {
										String url = jo.get("download_url").getAsString();
										Intent intent = new Intent();       
										intent.setAction(Intent.ACTION_VIEW);    
										Uri content_url = Uri.parse(url);   
										intent.setData(content_url);  
										startActivity(intent);
									}else {
										LsToast.show(mContext, "版本更新网址不可用！");
									}
								}
							}
						});
						dialog.setTitle("更新提示");
						dialog.setBtnText("取消", "确定");
						dialog.setContextText(dsc);
						dialog.show();
					}else {
						// Reached when isUpdateApp does not accept the returned version code.
						LsToast.show(mContext, "您安装的已经是最新版本了");
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
					LsToast.show(getActivity(), "系统异常，请重试");
				}
			}
		});
	}
}
