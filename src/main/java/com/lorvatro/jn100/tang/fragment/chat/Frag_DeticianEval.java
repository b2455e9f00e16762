/*
 * Evaluation page for the dietitian. It shows the name, level and specialty it was created with,
 * collects a service rating and an effect rating from two MyRatingBar widgets plus an optional
 * comment, checks them and posts them to the server. The rating listeners write scoreService and
 * scoreEffect, which onClick reads on submit. A completed request shows a toast and calls onBack.
 */
package com.lorvatro.jn100.tang.fragment.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.ChatSettingActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.EditTextClear;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.MyRatingBar;

public class Frag_DeticianEval extends BaseFragment implements View.OnClickListener{

	private Button btn_Eval;//评价营养师
	private EditTextClear et_Adjust;//调整意见
	private ImageView iv_Back;//返回
	private LsTextView tv_Title;//标题
	private LsTextView tv_NickName;//昵称
	private LsTextView tv_Level;//级别
	private LsTextView tv_Special;//营养师专长
	MyRatingBar mrb_Service; //服务评级
	MyRatingBar mrb_Effect; //效果评级
	private int level; //营养师级别
	private String special = ""; //专长
	private String nickName = ""; //昵称
	
	public Frag_DeticianEval() {
	}
	
	/**
	 * The only place arguments are set. onAttach calls getArguments() without a null check, so the
	 * fragment must be created here rather than with the bare constructor.
	 */
	public static Frag_DeticianEval NewInstance(String nickName,int level, String special){
		Frag_DeticianEval frag = new Frag_DeticianEval();
		Bundle bundle = new Bundle();
		bundle.putInt("level", level);
		bundle.putString("nickName", nickName);
		bundle.putString("special", special);
		frag.setArguments(bundle);
		return frag;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Copies arguments into fields before onCreateView uses them to fill the header. Values
		// that StringUtil.isEmpty rejects leave the "" default in place.
		if(getArguments().containsKey("level")){
			this.level = getArguments().getInt("level");
		}
		if(getArguments().containsKey("special")){
			if(!StringUtil.isEmpty(getArguments().getString("special"))){
				this.special = getArguments().getString("special");
			} 
		}
		if(getArguments().containsKey("nickName")){
			if(!StringUtil.isEmpty(getArguments().getString("nickName"))){
				
				this.nickName = getArguments().getString("nickName");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_dieticianeval, null);
		tv_NickName = (LsTextView)view.findViewById(R.id.tv_eval_nickname);
		tv_Level = (LsTextView)view.findViewById(R.id.tv_eval_level);
		tv_Special = (LsTextView)view.findViewById(R.id.tv_eval_special);
		et_Adjust = (EditTextClear)view.findViewById(R.id.et_eval_adjust);
		// Same mapping as the settings page: 1 and 0 get a label, and any other level leaves the
		// text unchanged.
		if(level==1){
			tv_Level.setText("高级营养师");
		}
		else if (level==0) {
			tv_Level.setText("普通营养师");
		}
		tv_Special.setText(special);
		tv_NickName.setText(nickName);
		iv_Back = (ImageView)view.findViewById(R.id.app_back);
		iv_Back.setOnClickListener(this);
		tv_Title = (LsTextView)view.findViewById(R.id.app_title);
		tv_Title.setText("营养师评价");
		btn_Eval = (Button)view.findViewById(R.id.bt_eval_submit);
		btn_Eval.setOnClickListener(this);
		// Reset on every view creation so a rebuilt view starts unrated; 0 is the value that
		// submit treats as not rated.
		scoreService = 0;
		scoreEffect = 0;
		mrb_Service = (MyRatingBar)view.findViewById(R.id.rb_eval_rate1);
		mrb_Service.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(int RatingCount) {
				// RatingCount is stored as given; onClick only checks that it is not 0.
				scoreService = RatingCount;
			}
		});
		mrb_Effect = (MyRatingBar)view.findViewById(R.id.rb_eval_rate2);
		mrb_Effect.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(int RatingCount) {
				scoreEffect = RatingCount;
			}
		});
		
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public boolean onBack() {
		return super.onBack();
	}
	
	/**
	 * Ratings from the two bars, written by their listeners and read on submit.
	 */
	int scoreService;
	int scoreEffect;
	
	/**
	 * 请求营养师评价接口
	 * @param score_service
	 * @param score_effect
	 * @param detail
	 */
	private void requestDieticianEval(float score_service,float score_effect,String detail){
		RequestParams params = new RequestParams();
		// Ratings are doubled and sent as float text: a rating of 4 goes out as "8.0" and 3 as
		// "6.0".
		params.put("score_service", score_service * 2 + "");
		params.put("score_effect", score_effect * 2 + "");
		params.put("detail", detail);
			HttpUtil.post(params, RequestCommand.REQUEST_DIETICIAN_EVAL, new BaseListener() {
				@Override
				public void onError(String err) {
					closeProgressDialog();
					LsToast.show(mContext, err);
				}
				@Override
				public void onComplete(String context) {
					// The reply body is not read; any completed request counts as success, shows
					// the toast and calls onBack.
					closeProgressDialog();
					try {
						
						LsToast.show(mContext, "评价成功");
						onBack();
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
			// Back returns to the previous fragment only when hosted by ChatSettingActivity;
			// elsewhere the click does nothing.
			if(getActivity() instanceof ChatSettingActivity){
				((ChatSettingActivity) getActivity()).back2LastFrag(null);
			}
			break;
		case R.id.bt_eval_submit:
			float service = scoreService;
			float effect = scoreEffect;
			String detail = et_Adjust.getText().toString();
			// Checks run in order and stop at the first failure: service rating, then effect
			// rating, then comment length.
			if(service==0){
				LsToast.show(getActivity(), "请为服务评价进行打分");
			}else if(effect==0){
				LsToast.show(getActivity(), "请为效果评价进行打分");
			}else if((detail.length()<10 || detail.length()>140) && detail.length()!=0){
				LsToast.show(getActivity(), "描述字数10-140个字");
			}else{
				requestDieticianEval(service,effect,detail);
			}
			break;

		}
	}
}
