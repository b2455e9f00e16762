/*
 * Shows the report for one meal. It requests today's report for the meal type passed in the
 * fragment arguments, then fills several views from the JSON reply: a score ring, goal and eaten
 * energy, one bar per nutrient rate, a suggestion, and one item per main food. initView styles the
 * ring and starts the request, and all other work happens in the reply callback. That callback
 * sets height before drawing the bars, because setBarChartValue scales every bar against it. The
 * score and the bars are animated with ValueAnimator.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragmentBle;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsViewUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.FixGridLayout;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.RoundScoreView;
import com.nineoldandroids.animation.ValueAnimator;

import roboguice.inject.InjectView;

public class Frag_EatReport extends BaseFragmentBle {
	@InjectView(R.id.frag_eatreport_roundscoreview)
	private RoundScoreView roundScoreView;// 环形控件

	@InjectView(R.id.frag_eatreport_score)
	private LsTextView scoreValue;// 得分

	@InjectView(R.id.frag_eatreport_goal_kcal)
	private LsTextView goalEnergy;// 目标热量

	@InjectView(R.id.frag_eatreport_real_kcal)
	private LsTextView realEnergy;// 实际热量

	@InjectView(R.id.frag_eatreport_barchart_panel)
	private LinearLayout barChartPanel;// 容纳柱状图控件的布局

	@InjectView(R.id.frag_eatreport_eat_suggest_text)
	private LsTextView suggestText;// 建议语

	@InjectView(R.id.frag_eatreport_main_elements)
	private FixGridLayout fixGridLayout;// 本餐主要食材 流式布局

	private LayoutInflater inflater;
	/**
	 * Meal type read from the fragment arguments and sent to the server as meal_type.
	 */
	private int curType = 0;
	/**
	 * Full bar height in pixels (100dp); it stays 0 until the reply arrives.
	 */
	private int height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_eat_report, null);
		// getArguments() must be non-null here; if the bundle has no "curType" key, getInt gives
		// 0.
		curType = getArguments().getInt("curType");
		// Kept for the reply callback, which inflates one item view per food.
		this.inflater = inflater;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		roundScoreView.setCircleStrokeScale(0.4f);// 设置环形控件的宽度与背景
		roundScoreView.setOrgin_angle(270);// 起始角度
		roundScoreView.setBackColor(getResources().getColor(R.color.eat_report_color));
		roundScoreView.setFloatColor(getResources().getColor(R.color.white));
		initViewData();
	}

	private void initViewData() {
		RequestParams params = new RequestParams();
		params.put("date", StringUtil.getDateStr2Day(System.currentTimeMillis()));
		params.put("meal_type", curType + "");
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_APP_GETMEALREPORTACTION, new BaseListener() {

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
					// A missing key or a wrong type anywhere below throws, is caught at the end
					// and shown as a toast; views already filled before the failure keep their new
					// values.
					JsonObject jo = gson.fromJson(context, JsonObject.class);
					// 本餐评分
					setScoreValue(jo.get("mealScore").getAsInt());
					// 能量
					JsonObject joE = jo.get("energy").getAsJsonObject();
					goalEnergy.setText("目标热量：" + joE.get("recommend").getAsInt() + "kcal");
					realEnergy.setText("实际热量：" + joE.get("eaten").getAsInt() + "kcal");
					// 营养素占比
					JsonArray jaV = jo.get("composeRate").getAsJsonArray();
					// Set here, before the loop, because every setBarChartValue call scales
					// against it.
					height = LsViewUtil.dip2px(mContext, 100);
					// Rate i drives child i of barChartPanel, so the array must not be longer than
					// the panel's child count; a rate over 100 paints its bar red.
					for (int i = 0; i < jaV.size(); i++) {
						setBarChartValue(i, jaV.get(i).getAsInt(), jaV.get(i).getAsInt() > 100);
					}
					// 建议文本
					suggestText.setText(jo.get("comment").getAsString());
					// 本餐主要食材
					JsonArray jaF = jo.get("foods").getAsJsonArray();
					// Each food becomes one item appended to fixGridLayout, in the order of the
					// reply.
					for (JsonElement je : jaF) {
						JsonObject o = je.getAsJsonObject();
						View v = inflater.inflate(R.layout.item_eatreport, null);
						ImageView img = (ImageView) v.findViewById(R.id.item_eatreport_img);
						LsTextView text = (LsTextView) v.findViewById(R.id.item_eatreport_text);
						// gi values 0, 1 and 2 pick the green, yellow and red icons; any other
						// value falls back to green.
						switch (o.get("gi").getAsInt()) {
						case 0:
							img.setImageResource(R.drawable.ic_gi_green);
							break;
						case 1:
							img.setImageResource(R.drawable.ic_gi_yellow);
							break;
						case 2:
							img.setImageResource(R.drawable.ic_gi_red);
							break;
						default:
							img.setImageResource(R.drawable.ic_gi_green);
							break;
						}
						// For name "rice" and weight 150 the label reads "rice 150g".
						text.setText(o.get("name").getAsString() + " " + o.get("weight").getAsInt() + "g");
						fixGridLayout.addView(v);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LsToast.show(mContext, "服务器异常：" + e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * index picks one of barChartPanel's children and score is a percent. With height 300px, score 50
	 * grows the bar to 150px over 2s. Score 130 is capped at 300px, but the label still reads
	 * "130%".
	 */
	private void setBarChartValue(int index, int score, boolean isRed) {
		LinearLayout v = (LinearLayout) barChartPanel.getChildAt(index);
		LsTextView text = (LsTextView) v.findViewById(R.id.item_eatreport_value);
		View img = v.findViewById(R.id.item_eatreport_img);
		if (isRed)
			img.setBackgroundColor(getResources().getColor(R.color.eat_report_color_red));
		else
			img.setBackgroundColor(getResources().getColor(R.color.eat_report_color_green));
		int animatorDuration = 2000;
		ValueAnimator animator = ValueAnimator.ofInt(0, (height * score / 100 > height) ? height : (height * score / 100)).setDuration(animatorDuration);
		animator.start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int animatedHeight = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
				// The bar image must sit in a RelativeLayout, since its layout params are cast to
				// RelativeLayout.LayoutParams; each frame writes the new height back.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();
				lp.height = animatedHeight;
				img.setLayoutParams(lp);
			}
		});

		// The label is set at once to the uncapped percent while the bar is still growing.
		text.setText(score + "%");
	}

	private void setScoreValue(int value) {
		// The ring gets its final value against a maximum of 100 at once; only the number counts
		// up.
		roundScoreView.setScoreValue(value, 100);
		int animatorDuration = 1500;
		ValueAnimator animator = ValueAnimator.ofInt(0, value).setDuration(animatorDuration);
		animator.start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int animatedScore = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
				// The text shows a tenth of the animated count, so a score of 85 ends on 8.5
				// before it is passed through StringUtil.getNumberFloat with 1.
				float f = animatedScore * 0.1f;
				scoreValue.setText(String.valueOf(StringUtil.getNumberFloat(f, 1)));

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled here; it calls onBack.
		case R.id.app_back:
			onBack();
			break;

		default:
			break;
		}
	}
}
