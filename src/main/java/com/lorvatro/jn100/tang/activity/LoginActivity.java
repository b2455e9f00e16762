/*
 * Signs a user in with a phone number and an SMS code, then routes to the next screen according to
 * the account's state. recode asks the server for a code and starts a 120-second countdown on the
 * resend button, driven by messages queued on mHandler, which onDestroy clears. login sends the
 * number and code, saves the returned login data and opens the device-binding, health-profile or
 * main screen. Focus and the soft keyboard move between the two inputs after a short timer delay.
 */
package com.lorvatro.jn100.tang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseActivity;
import com.lorvatro.jn100.tang.app.LsAppConfig;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.database.ManagerFactory;
import com.lorvatro.jn100.tang.database.bean.DeviceInfo;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.EditTextClear;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.pgyersdk.crash.PgyCrashManager;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/** 用户登录界面 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Back navigation steps this flipper from its second child to its first.
	 */
	@InjectView(R.id.view_flipper_login)
	private ViewFlipper layoutFlipper;
	/** 手机号 */
	@InjectView(R.id.login_input_mobile)
	private EditTextClear mobileEdit;
	/** 验证码 */
	@InjectView(R.id.login_input_code)
	private EditTextClear codeEdit;
	/** 登录 */
	@InjectView(R.id.login_btn_login)
	private Button loginBtn;
	/** 重新获取验证 */
	@InjectView(R.id.login_btn_recode)
	private Button recodeBtn;
	/** 用户协议条款 */
	@InjectView(R.id.text_user_clauses)
	private LsTextView userClauses;
	/** 重新获取验证码的倒计时秒数 */
	private int timeOutRecode = 120;
	/**
	 * Seconds already counted down; reset to 0 on each resend request and raised by every
	 * countdown tick.
	 */
	private int timeCurRecode = 0;
	/**
	 * Message 0 shows the remaining seconds on the resend button, and message 1 restores the plain
	 * label and re-enables the button. The Handler is created with the activity, so these updates
	 * run on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Shows the value before incrementing it, so the first tick shows 120 and the next
				// 119.
				recodeBtn.setText("重新获取("+(timeOutRecode - timeCurRecode++)+")");
				break;
			case 1:
				recodeBtn.setText("重新获取");
				recodeBtn.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		requestMobileEditInput();
		userClauses.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		recodeBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	/** 请求输入框获得焦点 并弹出输入键盘 */
	private void requestMobileEditInput() {
		mobileEdit.requestFocus();
		// The 100 ms delay gives the window time to take focus before the keyboard is requested.
		// Each call starts a new Timer, cancelled once its task has run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mobileEdit, 0);
				timer.cancel();
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_recode:
			recode();
			break;
		case R.id.login_btn_login:
			login();
			break;
		case R.id.text_user_clauses:
			mContext.startActivity(new Intent(mContext, WebViewActivity.class)
					.putExtra("title", "使用条款").putExtra("url",
							LsAppConfig.URL_AGREEMENT));
			break;
		default:
			break;
		}
	}

	/** 重新获取验证码 */
	public void recode() {
		// Needs a non-empty number and an available network. All ticks are queued before the
		// request is sent: i from 0 to 118 posts message 0 after i seconds, showing 120 down to 2,
		// and i = 119 posts message 1 after 119 seconds to re-enable the button.
		if (StringUtil.isEmpty(mobileEdit)) {
			LsToast.show(mContext, "请输入手机号码！");
		} else if (LsUtil.isNetworkAvailable(LsApplication.appContext)) {
			recodeBtn.setEnabled(false);
			timeCurRecode = 0;
			for (int i = 0; i < timeOutRecode; i++) {
				if (i == timeOutRecode-1) {
					mHandler.sendEmptyMessageDelayed(1, 1000 * i);
				} else {
					mHandler.sendEmptyMessageDelayed(0, 1000 * i);
				}
			}
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("mobile", mobileEdit.getText().toString());
			HttpUtil.post(params, RequestCommand.REQUEST_GET_CODE,
					new BaseListener() {

						@Override
						public void onError(final String err) {
							closeProgressDialog();
							// For these two server messages the queued ticks are dropped and
							// message 1 is sent at once, so the button works again immediately;
							// the invalid-number case also clears the input. Any other error
							// leaves the countdown running.
							if (err.equals("手机号码格式不正确")) {
								LsToast.show(mContext, "请输入正确的手机号码");
								mHandler.removeMessages(1);
								mHandler.removeMessages(0);
								mHandler.sendEmptyMessage(1);
								mobileEdit.setText("");
							} else if (err.equals("超过短信最大发送次数")) {
								LsToast.show(mContext, "超过短信最大发送次数");
								mHandler.removeMessages(1);
								mHandler.removeMessages(0);
								mHandler.sendEmptyMessage(1);
							} else {
								LsToast.show(mContext, err);
							}
						}

						@Override
						public void onComplete(String context) {
							closeProgressDialog();
							LsToast.show(mContext, "成功");
							codeEdit.requestFocus();
							requestCodeEditInput();
						}
					});
		} else {
			LsToast.show(mContext, "网络未连接");
		}
	}

	/** 请求验证码输入框获得焦点 并弹出输入键盘 */
	private void requestCodeEditInput() {
		codeEdit.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(codeEdit, 0);
				timer.cancel();
			}
		}, 100);
	}

	/** 登录 */
	public void login() {
		// Both fields are checked only for emptiness before the request goes out.
		if (StringUtil.isEmpty(mobileEdit)) {
			LsToast.show(mContext, "请输入手机号码！");
		} else if (StringUtil.isEmpty(codeEdit)) {
			LsToast.show(mContext, "请输入验证码！");
		} else {
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("code", codeEdit.getText().toString());
			params.put("mobile", mobileEdit.getText().toString());
			HttpUtil.post(params, RequestCommand.REQUEST_APP_LOGIN,
					new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
						}

						@Override
						public void onComplete(String context) {
							closeProgressDialog();
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								// A failure here, for example no focused view, is reported,
								// and login continues.
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							} catch (Exception e) {
								e.printStackTrace();
								PgyCrashManager.reportCaughtException(
										LsApplication.getInstance(), e);
							}
							// If saving the server reply fails, the message is shown and the user
							// stays on this screen.
							try {
								ManagerFactory.getUserManager(mContext)
										.saveLoginInfos(context);
							} catch (Exception e) {
								e.printStackTrace();
								LsToast.show(mContext, e.getLocalizedMessage());
								return;
							}
							// The bind-device screen opens only on the first login without a bound
							// device, after which login_first_time is stored as false, so later
							// logins with no device go on to the health check. An incomplete
							// health profile opens HealthActivity and any other case opens
							// MainActivity, and this activity finishes in every branch.
							DeviceInfo deviceInfo = UserManager.deviceInfo;
							if (deviceInfo == null
									&& PreferenceUtil.getBoolean(
											"login_first_time", true)) {
								finish();

								Intent it = new Intent();
								it.setClass(mContext, BindDeviceActivity.class);
								startActivity(it);
								PreferenceUtil.putBoolean("login_first_time",
										false);
							} else if (!UserManager.isCompleteHealth()) {
								finish();

								Intent it = new Intent();
								it.setClass(mContext, HealthActivity.class);
								startActivity(it);
							} else {
								finish();
								Intent it = new Intent();
								it.setClass(mContext, MainActivity.class);
								startActivity(it);
							}
						}
					});
		}
	}

	/** 系统返回，显示第二页时切回上一页 */
	public void onBackPressed() {
		if (layoutFlipper.getDisplayedChild() == 1) {
			layoutFlipper.showPrevious();
		} else {
			super.onBackPressed();
		}
	}
}
