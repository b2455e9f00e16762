/*
 * Chat settings page that fetches the dietitian's details on its first resume and fills in the
 * name, level, specialty, scores, served-user count and days left on the service. Clicks lead to
 * going back, opening the renewal page in WebViewActivity, or passing the loaded name, level and
 * specialty to Frag_DeticianEval inside ChatSettingActivity. Two confirm dialogs either clear the
 * chat with the dietitian's chat account or flip the stored do-not-disturb flag. The fields
 * nickname, level and special are written by the network callback and read by the evaluation
 * button.
 */
package com.lorvatro.jn100.tang.fragment.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.ChatSettingActivity;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.LsAppConfig;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsJudgeBottomDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;

public class Frag_ChatSetting extends BaseFragment implements View.OnClickListener{

	Button btn_Eval;//评价营养师
	ImageView iv_Back;//返回
	LsTextView tv_Title;//标题
	LsTextView tv_NickName;//昵称
	LsTextView tv_Level;//级别
	LsTextView tv_Special;//营养师专长
	LsTextView tv_ScoreEffect;//影响效果评分
	LsTextView tv_ScoreService;//服务态度评分
	LsTextView tv_GuideNum;//营养师服务人数
	LsTextView tv_ServeDay;
	/**
	 * Makes onResume request the details only once per fragment instance; later resumes do not
	 * refetch.
	 */
	boolean isFirst = true;
	/**
	 * Stays 0, and the two strings stay null, until requestDieticianDetail succeeds.
	 */
	int level; //营养师级别
	String special; //专长
	String nickname; //昵称
	public Frag_ChatSetting() {
	}
	
	public static Frag_ChatSetting NewInstance(){
		Frag_ChatSetting frag = new Frag_ChatSetting();
		return frag;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_chatsetting, null);
		tv_NickName = (LsTextView)view.findViewById(R.id.tv_chatsetting_nickname);
		tv_Level = (LsTextView)view.findViewById(R.id.tv_chatsetting_level);
		tv_Special = (LsTextView)view.findViewById(R.id.tv_chatsetting_special);
		tv_ScoreEffect = (LsTextView)view.findViewById(R.id.tv_chatsetting_affect);
		tv_ScoreService = (LsTextView)view.findViewById(R.id.tv_chatsetting_serve);
		tv_GuideNum = (LsTextView)view.findViewById(R.id.tv_chatsetting_all);
		tv_ServeDay = (LsTextView)view.findViewById(R.id.tv_chatsetting_servedays);
		iv_Back = (ImageView)view.findViewById(R.id.app_back);
		iv_Back.setOnClickListener(this);
		tv_Title = (LsTextView)view.findViewById(R.id.app_title);
		tv_Title.setText("聊天设置");
		btn_Eval = (Button)view.findViewById(R.id.bt_chatsetting_eval);
		btn_Eval.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(isFirst){
			// The flag is cleared when the call is made, not when it succeeds, so a failed request
			// is not retried on a later resume.
			requestDieticianDetail();
			isFirst = false;
		}
	}
	
	@Override
	public boolean onBack() {
		return super.onBack();
	}
	
	
	 /**
	  * 请求营养师信息  更新界面 
	  */
	private void requestDieticianDetail(){
			RequestParams params = new RequestParams();
			HttpUtil.post(params, RequestCommand.REQUEST_DIETICIAN_DETAIL, new BaseListener() {
				@Override
				public void onError(String err) {
					closeProgressDialog();
					LsToast.show(mContext, err);
				}
				@Override
				public void onComplete(String context) {
					// The reply must be a JSON object. If it has "id", every other member read
					// here except "interval" is required: JsonObject.get returns null for an
					// absent member, and the following getAs call then throws, which lands in the
					// catch and shows the exception message.
					closeProgressDialog();
					try {
						Gson gson = new Gson();
						JsonObject jo = gson.fromJson(context, JsonObject.class);
						if(jo.has("id")){
							jo.get("id").getAsInt();
							nickname = jo.get("diet_name").getAsString();
							level = jo.get("diet_level").getAsInt();
							special = jo.get("good_at").getAsString();
							float scoreService = jo.get("score_service").getAsFloat();
							float scoreEffect = jo.get("score_effect").getAsFloat();
							int guideNum = jo.get("guide_num").getAsInt();
							if(jo.has("interval")){
								// interval is the number of days left: 5 shows "距离服务到期还有5天", while
								// 0, a negative value or an absent member all show the expired
								// message.
								int lastDay = jo.get("interval").getAsInt();
								if(lastDay>0){
									tv_ServeDay.setText("距离服务到期还有"+lastDay+"天");
								}else{
									tv_ServeDay.setText("您的服务已到期请续约");
								}
							}else{
								tv_ServeDay.setText("您的服务已到期请续约");
							}
							tv_NickName.setText(nickname);
							// Only 1 and 0 are mapped; any other level leaves the text as the
							// layout set it.
							if(level == 1){
								tv_Level.setText("高级营养师");
								
							}else if(level == 0){
								tv_Level.setText("普通营养师");
							}
							tv_Special.setText(special);
							// Scores are floats, so 4.5 prints as "4.5分" and a whole 5 prints as
							// "5.0分".
							tv_ScoreEffect.setText(scoreEffect+"分");
							tv_ScoreService.setText(scoreService+"分");
							tv_GuideNum.setText(guideNum+"人");
						}else{
							// A reply without "id" updates none of the views or fields; only the
							// no-dietitian toast appears.
							LsToast.show(mContext, "该用户没有营养师");
						}
					} catch (Exception e) {
						e.printStackTrace();
						LsToast.show(mContext, e.getLocalizedMessage());
					}
				}
			});
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_back:
			getActivity().finish();
			break;
		case R.id.ll_chatsetting_serve://续约服务
			// Built from the web server address in LsAppConfig plus a fixed login path.
			// WebViewActivity also receives WebViewActivity.loginPost() as the "post" extra.
			String urlServer = LsAppConfig.getServicerAddress("web") + "mobile/login.do?"
					+ "type=server&category=12";
			startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", urlServer).putExtra("post", WebViewActivity.loginPost()));
			break;
		case R.id.bt_chatsetting_eval:
			// Passes whatever nickname, level and special hold at click time, so before the detail
			// request succeeds the evaluation page gets null strings and level 0. Outside
			// ChatSettingActivity the click does nothing.
			if(getActivity() instanceof ChatSettingActivity){
				((ChatSettingActivity) getActivity()).showFragPage(Frag_DeticianEval.NewInstance(nickname,level,special));
			}
			break;
		case R.id.ll_chatsetting_clear://清空聊天记录
			// When StringUtil.isEmpty reports the dietitian's chat account empty, only a toast is
			// shown and no dialog opens.
			if(StringUtil.isEmpty(UserManager.dietEMAccount)){
				LsToast.show(mContext, "未获取到营养师环信帐号");
			}else{
				LsJudgeBottomDialog delMessageDialog = new LsJudgeBottomDialog(getActivity(), new LsJudgeBottomDialog.JudgeListener() {
					/**
					 * 点击对话框按钮
					 * @param v 被点击的按钮
					 * @param isConfirm 是否点击的是确认按钮  true-确定按钮   false-取消按钮
					 */
					@Override
					public void onclick(View v, boolean isConfirm) {
						if(isConfirm){
							// Runs only for the confirm button, and reads
							// UserManager.dietEMAccount again at that moment.
							EMChatManager.getInstance().clearConversation(UserManager.dietEMAccount);
							LsToast.show(mContext, "与营养师的对话信息已清空！");
						}
					}
				});
				String msg = getResources().getString(R.string.Whether_to_empty_all_chats);
				delMessageDialog.setContextText(msg);
				delMessageDialog.setTitle("清空聊天记录");
				delMessageDialog.setBtnText("取消", "确定");
				delMessageDialog.show();
			}
			break;
		case R.id.ll_chatsetting_dnd://消息免打扰模式
			/**
			 * true开启免打扰模式 false 关闭免打扰模式
			 */
			final boolean newMessageNotifier = PreferenceUtil.getBoolean("ems_new_message_notifier", false);
			// newMessageNotifier is read once per click and captured by the dialog, so confirming
			// stores its opposite. For example, true (do-not-disturb on) becomes false, and the
			// toast says it was turned off.
			LsJudgeBottomDialog notifierDialog = new LsJudgeBottomDialog(getActivity(), new LsJudgeBottomDialog.JudgeListener() {
				/**
				 * 点击对话框按钮
				 * @param v 被点击的按钮
				 * @param isConfirm 是否点击的是确认按钮  true-确定按钮   false-取消按钮
				 */
				@Override
				public void onclick(View v, boolean isConfirm) {
					if(isConfirm){
						// 改变状态后存入本地
						PreferenceUtil.putBoolean("ems_new_message_notifier", !newMessageNotifier);
						LsToast.show(mContext, "消息免打扰模式已"+(newMessageNotifier?"关闭":"开启")+"！");
					}
				}
			});
			// The dialog text names the action that confirming will take, which is the opposite of
			// the current state.
			String msg = newMessageNotifier?"关闭消息免打扰":"开启消息免打扰";
			notifierDialog.setContextText(msg);
			notifierDialog.setTitle("消息免打扰");
			notifierDialog.setBtnText("取消", "确定");
			notifierDialog.show();
			break;
		}
	}
}
