package com.lorvatro.jn100.tang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.ChatActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.fragment.home.Frag_BuyBox;
import com.lorvatro.jn100.tang.fragment.home.Frag_Dining;
import com.lorvatro.jn100.tang.fragment.home.Frag_EveryDayScheme;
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
import com.lorvatro.jn100.tang.widget.ScrollLayout;
import com.lorvatro.jn100.tang.widget.TopTabLightView;
import com.pgyersdk.crash.PgyCrashManager;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * 软件首页的总Fragment
 * <p>
 * 负责A,B,C三个子Fragment的切换,以及其他的初始化操作
 * <p>
 * 子Fragment A,B,C分别为 Frag_Dining在此类的一种实现.分别是早餐,午餐,晚餐
 */
public class Frag_Home extends BaseFragment implements View.OnClickListener {
	private static final int EM_STATUS_REGIS_OK = 100;
	private static final int EM_STATUS_REGIS_ERR = 101;
	private static final int EM_STATUS_LOGIN_OK = 200;
	private static final int EM_STATUS_LOGIN_ERR = 201;
	private static final int BING_2_LS_OK = 300;
	private static final int BING_2_LS_ERR = 301;
	LocalBroadcastManager mBroadcastManager;
	BroadcastReceiver newMessageReceiver;
	@InjectView(R.id.top_tab_lightview)
	private TopTabLightView lineView;
	@InjectView(R.id.home_tab_breakfast)
	private LsTextView tabBreakfast;
	@InjectView(R.id.home_tab_lunch)
	private LsTextView tabLunch;
	@InjectView(R.id.home_tab_supper)
	private LsTextView tabSupper;
	@InjectView(R.id.app_left)
	private ImageView appLeft;
	@InjectView(R.id.frag_home_message_count)
	private LsTextView messageCount;

	@InjectView(R.id.farg_home_scrolllayout)
	private ScrollLayout scrollLayout;

	private Frag_Dining fragDiningBreakfast;
	private Frag_Dining fragDiningLunch;
	private Frag_Dining fragDiningSupper;
	private Frag_Dining curFragment;
	private  String diet_account = "";
	private String username = "";
	private String password = "";

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		initBroadcastListener();
	}

	/**
	 * 注册本地广播接收器
	 */
	private void initBroadcastListener() {
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorvatro.jn100.tang" + ".newmessage"); // 新消息广播
		newMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.lorvatro.jn100.tang.newmessage")) {// 未读消息广播
					int msgCount = intent.getIntExtra("data", 0);
					unReadMessageCount(msgCount);
				}
			}
		};
		mBroadcastManager.registerReceiver(newMessageReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_home, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		registerReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mBroadcastManager.unregisterReceiver(newMessageReceiver);
	}

	/**
	 * 初始化界面 和一些变量
	 */
	private void initView() {
		lineView.setCount(3);
		int index = LsUtil.getMealTypeByTime(Calendar.getInstance()); // 今日默认进入的Tab模块
																	// 默认早中晚餐的哪种
		lineView.setDefPos(index);
		changeTab(index);
		scrollLayout.setToScreen(index);// 切换到指定顺序的模块
		scrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			public void OnViewChange(int position) {
				changeTab(position);
			}
		});

		if (UserManager.user != null) {
			username = "lorvatro" + UserManager.user.getUserid();
			password = username;
		}

		if (UserManager.userInfo.getVipstatus() == 0) {
			appLeft.setImageResource(R.drawable.home_title_left_selector);
		} else {
			appLeft.setImageResource(R.drawable.home_title_left_selector);
		}
		loginEMchat();
	}

	/**
	 * 登录环信
	 */
	private void loginEMchat() {
		username = "lorvatro" + UserManager.user.getUserid();
		password = username;
		if (EMChat.getInstance().isLoggedIn()) { // 已经登录过会返回true
			LogUtils.i("已经登录环信");
		} else { // 登录环信
			EMChatManager.getInstance().login(username, password, new EMCallBack() {
				@Override
				public void onSuccess() {
					LogUtils.i("登录环信成功");
				}

				@Override
				public void onProgress(int progress, String status) { // 环信登录回调
					LogUtils.i("登录环信中progress =  " + progress + " status = " + status);
				}

				@Override
				public void onError(int code, String error) {// 环信登录失败回调
					LogUtils.i("登录环信失败code =  " + code + " error = " + error);
				}
			});
		}
	}

	/**
	 * 显示未读消息条数
	 * 
	 * @param msgCount
	 */
	public void unReadMessageCount(int msgCount) {
		if (messageCount != null) {
			if (msgCount > 0) {
				messageCount.setText(msgCount + "");
				messageCount.setVisibility(View.VISIBLE);
			} else {
				messageCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 改变顶部导航条的选中状态
	 * 
	 * @param pos
	 */
	public void changeTab(int pos) {
		lineView.selectTopTab(pos);
		tabBreakfast.setTextColor(getResources().getColor(R.color.text_color999));
		tabLunch.setTextColor(getResources().getColor(R.color.text_color999));
		tabSupper.setTextColor(getResources().getColor(R.color.text_color999));
		switch (pos) {
		case 0:
			tabBreakfast.setTextColor(getResources().getColor(R.color.blue));
			break;

		case 2:
			tabSupper.setTextColor(getResources().getColor(R.color.blue));
			break;

		case 1:
			tabLunch.setTextColor(getResources().getColor(R.color.blue));
			break;
		}
		changeTab4frag(pos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left: // 跳转至聊天界面
			initEMchat();
			break;
		case R.id.app_right: //跳转至每日方案
			Frag_EveryDayScheme frag = new Frag_EveryDayScheme();
			showFrag(frag);
			break;
		case R.id.home_tab_breakfast:
			changeTab(0);
			scrollLayout.scrollToScreen( 0);// 早餐滑到第一个屏幕
			break;
		case R.id.home_tab_lunch:
			changeTab(1);
			scrollLayout.scrollToScreen( 1);// 午餐滑到第二个屏幕
			break;
		case R.id.home_tab_supper:
			changeTab(2);
			scrollLayout.scrollToScreen( 2);// 晚餐滑到第三个屏幕
			break;
		default:
			getCurFragment().onClick(v); // 将点击事件扔给对应子控件
			break;
		}
	}

	/**
	 * 跳转至环信界面 chat
	 */
	private void initEMchat() {
		RequestParams params = new RequestParams();
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_USER_GETSTATUS, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String context) {
				try {
					Gson gson = new Gson();
					JsonObject jo = gson.fromJson(context, JsonObject.class);
					int vipStatus = jo.get("vipstatus").getAsInt();
					int dietId = jo.get("diet_id").getAsInt();
					String hxUsername = jo.get("hx_username").getAsString();
					String hxPassword = jo.get("hx_password").getAsString();
					String dietHxUsername = jo.get("diet_hx_username").getAsString();

					if (vipStatus == 1 || vipStatus == 2 || vipStatus == 3 || vipStatus == 4) {// 正式会员
						if (dietId != 0) {// 已经分配了营养师
							if (!StringUtil.isEmpty(dietHxUsername)) {
								diet_account = dietHxUsername;
								if (!StringUtil.isEmpty(hxUsername) && !StringUtil.isEmpty(hxPassword)) {
									loginEasemob(hxUsername, hxPassword);
								} else {
									registerEasemob(username, password);
								}
							} else {
								closeProgressDialog();
								PgyCrashManager.reportCaughtException(LsApplication.getInstance(), new Exception("userid=" + UserManager.user.getUserid() + " 营养师环信帐号为空，流程中断"));
								LsToast.show(mContext, "系统异常请重试");
							}
						} else { // 未分配营养师
							requestDietInfo();
						}
					} else if (vipStatus == 0) { // 不是正式会员
						closeProgressDialog();
						showFrag(new Frag_BuyBox());
					} else {
						closeProgressDialog();
						LsToast.show(mContext, "用户身份不明 vipStatus = " + vipStatus);
					}
				} catch (Exception e) {
					e.printStackTrace();
					closeProgressDialog();
					LsToast.show(mContext, "数据解析错误：" + e.getLocalizedMessage());
				}
			}
		});
	}
	
	/**
	 * 改变显示的子类Fragment<br>
	 */
	private void changeTab4frag(int type) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transation = fragmentManager.beginTransaction();
		BaseFragment frag;
		switch (type) {
		case Frag_Dining.DiningTypeBreakFast:
			if (fragDiningBreakfast == null) {
				fragDiningBreakfast = new Frag_Dining();
				frag = fragDiningBreakfast;
				Bundle bundle = new Bundle();
				bundle.putInt("type", Frag_Dining.DiningTypeBreakFast);
				frag.setArguments(bundle);
				transation.replace(R.id.home_root_view_breakfast, frag).commit();
			}
			break;
		case Frag_Dining.DiningTypeLunch:
			if (fragDiningLunch == null) {
				fragDiningLunch = new Frag_Dining();
				frag = fragDiningLunch;
				Bundle bundle = new Bundle();
				bundle.putInt("type", Frag_Dining.DiningTypeLunch);
				frag.setArguments(bundle);
				transation.replace(R.id.home_root_view_lunch, frag).commit();
			}
			break;
		case Frag_Dining.DiningTypeSupper:
			if (fragDiningSupper == null) {
				fragDiningSupper = new Frag_Dining();
				frag = fragDiningSupper;
				Bundle bundle = new Bundle();
				bundle.putInt("type", Frag_Dining.DiningTypeSupper);
				frag.setArguments(bundle);
				transation.replace(R.id.home_root_view_supper, frag).commit();
			}
			break;
		default:
			if (fragDiningBreakfast == null) {
				fragDiningBreakfast = new Frag_Dining();
				frag = fragDiningBreakfast;
				Bundle bundle = new Bundle();
				bundle.putInt("type", Frag_Dining.DiningTypeBreakFast);
				frag.setArguments(bundle);
				transation.replace(R.id.home_root_view_breakfast, frag).commit();
			}
			break;
		}
	}

	@Override
	public boolean onBack() {
		return super.onBack();
	}

	@Override
	public void refreshView() {
		getCurFragment().refreshView();
		unReadMessageCount(LsApplication.unReadMsg);
		if (UserManager.userInfo.getVipstatus() == 0) {
			appLeft.setImageResource(R.drawable.home_title_left_selector);
		} else {
			appLeft.setImageResource(R.drawable.home_title_left_selector);
		}
	}

	public Frag_Dining getCurFragment() {
		switch (scrollLayout.getCurScreen()) { // 当前屏幕对应的子模块
		case 0:
			curFragment = fragDiningBreakfast;
			break;
		case 1:
			curFragment = fragDiningLunch;
			break;
		case 2:
			curFragment = fragDiningSupper;
			break;
		}
		return curFragment;
	}
	
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			switch (msg.what) {
			case EM_STATUS_REGIS_OK: // 环信注册成功
				bingEasemob2Ls(username, password);
				break;
			case EM_STATUS_REGIS_ERR:// 环信注册失败
				System.out.println("at " + getClass().getName() + "环信帐号注册失败");
				PgyCrashManager.reportCaughtException(LsApplication.getInstance(), new Exception("at userid = " + UserManager.user.getUserid()+ "环信帐号注册失败"));
				LsToast.show(mContext, "系统异常，请重试");
				bingEasemob2Ls(username, password);
				break;
			case EM_STATUS_LOGIN_ERR:// 环信登录失败
				closeProgressDialog();
				break;
			case BING_2_LS_OK: // 绑定成功 登录环信
				loginEasemob(username, password);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 注册环信帐号
	 */
	private void registerEasemob(final String username, final String password) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(username, password);
					mHandler.sendEmptyMessage(EM_STATUS_REGIS_OK);
				} catch (Exception e) {
					String err = e.getLocalizedMessage();
					mHandler.sendEmptyMessage(EM_STATUS_REGIS_ERR);
					System.out.println("at " + getClass().getName() + "环信帐号注册失败： " + err);
					PgyCrashManager.reportCaughtException(LsApplication.getInstance(), new Exception("userid=" + UserManager.user.getUserid() + " 环信帐号注册失败"));
				}
			}
		}).start();
	}
	
	/**
	 * 登录环信
	 */
	private void loginEasemob(final String username, final String password) {
		if (StringUtil.isEmpty(username)) {
			closeProgressDialog();
			LogUtils.i("用户环信帐号不能为空！");
			LsToast.show(mContext, "系统异常，请重试");
		} else if (StringUtil.isEmpty(password)) {
			closeProgressDialog();
			LogUtils.i("用户环信密码不能为空！");
			LsToast.show(mContext, "系统异常，请重试");
		} else if (StringUtil.isEmpty(diet_account)) {
			closeProgressDialog();
			LogUtils.i("营养师环信帐号不能为空！");
			LsToast.show(mContext, "系统异常，请重试");
		} else {
			LogUtils.i("环信开始登录 " + " username = " + username + " diet_account = " + diet_account);
			UserManager.dietEMAccount = diet_account;
			PreferenceUtil.putString("diet_account", diet_account);
			EMChatManager.getInstance().login(username, password, new EMCallBack() {

				@Override
				public void onSuccess() {
					startActivity(new Intent(LsApplication.appContext, ChatActivity.class).putExtra("userId", diet_account));
					mHandler.sendEmptyMessage(EM_STATUS_LOGIN_OK);
					LogUtils.i("环信登录成功");
				}

				@Override
				public void onProgress(int progress, String status) {
					mHandler.sendEmptyMessage(EM_STATUS_LOGIN_ERR);
					LogUtils.i("环信登录中 status = " + status);
				}

				@Override
				public void onError(int code, String error) {
					LogUtils.i("环信登录错误：" + error);
					LsToast.show(mContext, "系统异常，请重试");
					PgyCrashManager.reportCaughtException(LsApplication.getInstance(), new Exception("at userid = " + UserManager.user.getUserid() + "环信登录错误：" + error));
					mHandler.sendEmptyMessage(EM_STATUS_LOGIN_ERR);
				}
			});
		}
	}
	
	/**
	 * 绑定环信帐号到我们自己的服务器
	 * @param username
	 * @param password
	 */
	private void bingEasemob2Ls(final String username , final String password){
		RequestParams params = new RequestParams();
		params.put("username", ""+username);
		params.put("password", ""+password);
		HttpUtil.post(params, RequestCommand.REQUEST_CHAT_BIND, new BaseListener() {
			@Override
			public void onError(String err) {
				mHandler.sendEmptyMessage(BING_2_LS_ERR);
				closeProgressDialog();
				LsToast.show(mContext, ""+err);
			}
			@Override
			public void onComplete(String context) {
				mHandler.sendEmptyMessage(BING_2_LS_OK);
			}
			
		});
	}
	
	/**
	 * 请求营养师和营养师的环信帐号
	 */
	public void requestDietInfo() {
		RequestParams params = new RequestParams();
		HttpUtil.post(params, RequestCommand.REQUEST_USER_ASSIGNDIETICIAN, new BaseListener() {
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, "未分配到营养师：" + err);
			}

			@Override
			public void onComplete(String context) {
				try {
					Gson gson = new Gson();
					JsonObject jo = gson.fromJson(context, JsonObject.class);
					if (jo.has("diet_hx_username")) {
						String dietHxUsername = jo.get("diet_hx_username").getAsString();
						if (!StringUtil.isEmpty(dietHxUsername)) {
							diet_account = dietHxUsername;
							registerEasemob(username, password);
						} else {
							closeProgressDialog();
							LogUtils.i("请求分配的营养师没有环信帐号，流程中断");
							LsToast.show(getActivity(), "系统异常，请重试");
						}
					} else {
						closeProgressDialog();
						LogUtils.i("请求分配的营养师没有环信帐号，流程中断");
						LsToast.show(getActivity(), "系统异常，请重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
					closeProgressDialog();
					LogUtils.i("请求分配营养师出错：" + e.getLocalizedMessage());
					LsToast.show(getActivity(), "系统异常，请重试");
				}
			}
		});
	}
}
