/*
 * Shows the user's profile page: name, gender picture, age, membership status and how complete the
 * health record is, all fetched by one REQUEST_USER_MYPAGE post. The fetch runs when the view is
 * created and again on every refreshView, which Frag_Main calls when this tab is selected again.
 * Clicks passed on by Frag_Main open a rename dialog, sub-pages through showFrag, or web pages in
 * WebViewActivity. A confirmed rename is posted to the server, stored in UserManager and then
 * triggers a full reload.
 */
package com.lorvatro.jn100.tang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.BindDeviceActivity;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.LsAppConfig;
import com.lorvatro.jn100.tang.database.bean.DeviceInfo;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsChangeNameDialog;
import com.lorvatro.jn100.tang.fragment.user.Frag_Health;
import com.lorvatro.jn100.tang.fragment.user.Frag_More;
import com.lorvatro.jn100.tang.fragment.user.Frag_MyDevice;
import com.lorvatro.jn100.tang.fragment.user.Frag_Remind;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.widget.LsTextView;

import roboguice.inject.InjectView;

public class Frag_User extends BaseFragment {
	
	@InjectView(R.id.app_back)
	private ImageView appBack;			// 返回按钮
	@InjectView(R.id.app_title)
	private LsTextView title;			// 标题
	@InjectView(R.id.frag_user_heard_img)
	private ImageView userHeard;		// 用户头像
	@InjectView(R.id.frag_user_sex_img)
	private ImageView userSex;			// 用户性别
	@InjectView(R.id.user_fragment_username)
	private LsTextView userName;		// 用户名
	@InjectView(R.id.user_fragment_username_change)
	private LsTextView changeName;		// 修改用户名
	@InjectView(R.id.user_fragment_user_vip)
	private LsTextView userVip;			// 用户类型
	@InjectView(R.id.user_fragment_user_age)
	private LsTextView userAge;			// 用户年龄
	@InjectView(R.id.user_fragment_user_complete_text)
	private LsTextView completeText;	// 档案完善提示
	@InjectView(R.id.user_fragment_complete)
	private LsTextView complete;		// 档案完善百分比
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_user, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}
	
	private void initView(){
		// This is a top-level tab, so the back button is hidden, while INVISIBLE keeps its space
		// in the title bar.
		appBack.setVisibility(View.INVISIBLE);
		title.setText("我的");
		this.initViewData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_fragment_username_change:	// 修改用户名
			// The dialog is final so the confirm callback can dismiss it before starting the
			// rename request.
			final LsChangeNameDialog dialog = new LsChangeNameDialog(mContext);
			dialog.setListener(new LsChangeNameDialog.ChangeNameConfirm() {
				@Override
				public void confirm(String name) {
					dialog.dismiss();
					Frag_User.this.ChangeName(name);
				}
			});
			dialog.show();
			break;
		case R.id.user_fragment_healpth:		// 健康档案
			this.showFrag(new Frag_Health());
			break;
		case R.id.frag_user_remind:		// 提醒设置
			this.showFrag(new Frag_Remind());
			break;
		case R.id.frag_user_order:			// 我的预约
            // Both web entries load the same login.do path with a different type value and send
            // WebViewActivity.loginPost() as post data.
            String urlOrder = LsAppConfig.getServicerAddress("web")+"mobile/login.do?type=order&category=12";
            mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("url",urlOrder).putExtra("post", WebViewActivity.loginPost()));
            break;
		case R.id.frag_user_mydevice:			// 我的设备
			/**
			 * 如果设备为空，则跳转到绑定界面
			 */
			DeviceInfo device = UserManager.deviceInfo;
		
			// Without a bound device the bind screen opens instead; the break stops Frag_MyDevice
			// from also being shown.
			if (device == null){
				Intent intent = new Intent();
				intent.setClass(mContext, BindDeviceActivity.class);
				startActivity(intent);
				break;
			}
			
			this.showFrag(new Frag_MyDevice());
			break;
		case R.id.frag_user_more:			// 更多
			this.showFrag(new Frag_More());
			break;
		case R.id.frag_user_buy:			// 购买中心
			String urlGoods = LsAppConfig.getServicerAddress("web")+"mobile/login.do?" +
							"type=goods&category=12";
			mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("url",urlGoods).putExtra("post", WebViewActivity.loginPost()));
		}
	}
	
	@Override
	public void refreshView() {
		super.refreshView();
		// Reloads every field from the server rather than redrawing cached values.
		this.initViewData();
	}
	
	/**
	 * 初始化页面数据
	 */
	private void initViewData(){
		// The progress dialog stays up until one of the two callbacks closes it, so each path must
		// call closeProgressDialog.
		this.showProgressDialog();
		RequestParams params = new RequestParams();
    	HttpUtil.post(params, RequestCommand.REQUEST_USER_MYPAGE, new BaseListener() {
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
		    		// A missing key makes jo.get return null and the next getAs call throw; the
		    		// catch then shows a generic error toast, while fields already set keep their
		    		// new values.
		    		JsonObject jo = gson.fromJson(context, JsonObject.class);
					userName.setText(jo.get("username").getAsString());
					// Any flag_name other than 0 hides the rename link; INVISIBLE keeps its space
					// so the header layout does not shift.
					if (jo.get("flag_name").getAsInt()==0) {
						changeName.setVisibility(View.VISIBLE);
					} else {
						changeName.setVisibility(View.INVISIBLE);
					}
					// Only gender 2 selects the female pictures; 1, 0 or any other value falls
					// back to the male ones.
					if (jo.get("gender").getAsInt()==2) {
						userHeard.setImageResource(R.drawable.user_heard_woman);
						userSex.setImageResource(R.drawable.user_sex_woman);
					} else {
						userHeard.setImageResource(R.drawable.user_heard_man);
						userSex.setImageResource(R.drawable.user_sex_man);
					}
					userAge.setText("" +jo.get("age").getAsInt());
					// The key is read as spelled, vipstauts; codes 0 to 4 map to fixed labels and
					// anything else, for example 7, shows 身份未知.
					switch (jo.get("vipstauts").getAsInt()) {
					case 0:
						userVip.setText("非会员");
						break;
					case 1:
						userVip.setText("会员");
						break;
					case 2:
						userVip.setText("服务到期");
						break;
					case 3:
						userVip.setText("试用期");
						break;
					case 4:
						userVip.setText("试用到期");
						break;

					default:
						userVip.setText("身份未知");
						break;
					}
					// Both branches print the percent, for example 80 gives "80%"; only the prompt
					// differs, asking to complete the record below 100 and to view it at 100 or
					// more.
					if (jo.get("percent").getAsInt()<100) {
						complete.setText(jo.get("percent").getAsInt() + "%");
						completeText.setText("点击完善档案");
					} else {
						complete.setText(jo.get("percent").getAsInt() + "%");
						completeText.setText("点击查看档案");
					}
				} catch (Exception e) {
					LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
					LsToast.show(getActivity(), "系统异常，请重试");
				}
			}});
	}
	
	/**
	 * 修改用户名
	 */
	private void ChangeName(final String name){
		// The server is asked first; the local user name changes only after it succeeds, and an
		// error leaves UserManager.user untouched.
		this.showProgressDialog();
		RequestParams params = new RequestParams();
    	params.put("username", name);
		HttpUtil.post(params, RequestCommand.REQUEST_USER_CHANGEMYID, new BaseListener() {
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}
			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				try {
					// The cached user is updated and saved, then refreshView reloads the whole
					// page from the server; an exception in these local steps shows the retry
					// toast.
					UserManager.user.setUsername(name);
					UserManager.getManager(mContext).saveUserNameChanged(UserManager.user);
					refreshView();
				} catch (Exception e) {
					e.printStackTrace();
					LsToast.show(mContext, "用户名更改失败请重试");
				}
			}});
	}
}
