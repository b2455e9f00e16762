/*
 * Shows a daily plan screen filled from one server response. Once the view exists, initView sets
 * the title and back button and sends a request. On success the JSON reply is parsed once, and its
 * sections are handed in a fixed order to six initViewPart methods. Each of those writes into its
 * own injected views or appends inflated rows to its own container. The LayoutInflater saved in
 * onCreateView is shared by the methods that build rows, and a progress dialog spans the request
 * until either callback closes it.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.utils.LsViewUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;

import roboguice.inject.InjectView;

public class Frag_EveryDayScheme extends BaseFragment {
	@InjectView(R.id.app_back)
	private ImageView appBack;// 返回按钮
	@InjectView(R.id.app_title)
	private LsTextView appTitle;// 标题

	// 更新日期
	@InjectView(R.id.frag_everyday_scheme_update_date)
	private LsTextView updateDate;

	// 血糖
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_type)
	private LsTextView bloodSugarType;
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_value)
	private LsTextView bloodSugarValue;
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_status)
	private ImageView bloodSugarStatus;

	// 体重
	@InjectView(R.id.frag_everyday_scheme_weight_value)
	private LsTextView weightValue;
	@InjectView(R.id.frag_everyday_scheme_weight_status)
	private ImageView weightStatus;

	// 血压
	@InjectView(R.id.frag_everyday_scheme_xueya_value)
	private LsTextView xueyaValue;
	@InjectView(R.id.frag_everyday_scheme_xueya_status)
	private ImageView xueyaStatus;

	// 糖化血红蛋白
	@InjectView(R.id.frag_everyday_scheme_thxhdb_value)
	private LsTextView thxhdbValue;
	@InjectView(R.id.frag_everyday_scheme_thxhdb_status)
	private ImageView thxhdbStatus;

	// 血糖控制目标
	// 空腹
	@InjectView(R.id.frag_everyday_scheme_xtkzmb_kf_value)
	private LsTextView xtkzmbKfValue;
	// 餐后
	@InjectView(R.id.frag_everyday_scheme_xtkzmb_ch_value)
	private LsTextView xtkzmbChValue;

	// 血糖检测项
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_item_layout)
	private LinearLayout layoutBloodSugar;
	/**
	 * Saved in onCreateView and reused to inflate the rows added in initViewPart2, 4, 5 and 6, so
	 * those methods depend on onCreateView having run first.
	 */
	private LayoutInflater inflater;

	// 饮食方案
	// 热量
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_kilocalorie)
	private LsTextView diningKcl;
	// 脂肪
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_fat)
	private LsTextView diningFat;
	// 蛋白质
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_protein)
	private LsTextView diningProtein;
	// 碳水
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_carbohydrate)
	private LsTextView diningCarbohydrate;

	// 并发症及其他症状用药
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_bfzjy_layout)
	private LinearLayout layoutBfzjy;
	// 营养补充
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_yybc_layout)
	private LinearLayout layoutYybc;
	// 运动方案
	@InjectView(R.id.frag_everyday_scheme_bloodsugar_ydfa_layout)
	private LinearLayout layoutYdfa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated with a null parent; the fragment framework attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.frag_everyday_scheme, null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView reads the @InjectView fields, so it is called after super.onViewCreated and not
		// from onCreateView.
		initView();
	}

	private void initView() {
		// The fragment itself is the click listener, and onClick dispatches on the view id.
		appBack.setOnClickListener(this);
		appTitle.setText("每日方案");

		getDataFormServer();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; a click from any other view matches no case and does
		// nothing.
		switch (v.getId()) {
		case R.id.app_back:
			onBack();
			break;
		}
	}

	private void getDataFormServer() {
		// The dialog opened here is closed as the first step of each callback, whether the request
		// fails or completes.
		showProgressDialog();

		// The request is sent with an empty parameter set.
		RequestParams params = new RequestParams();
		HttpUtil.post(params, RequestCommand.REQUEST_TREATMENT_GETPLAN,
				new BaseListener() {

					@Override
					public void onError(String err) {
						closeProgressDialog();
						// The error text passed to the callback is shown to the user as it is.
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String context) {
						closeProgressDialog();
						// Any missing key or wrong JSON type throws inside this block and lands in
						// the catch, which logs the message and shows a retry toast. Because the
						// parts run in order, a failure in the dining section leaves the date and
						// parts 1 and 2 already filled, while treatment, nutritional and sports
						// stay empty.
						try {
							Gson gson = new Gson();
							JsonObject jo = gson.fromJson(context,
									JsonObject.class);
							// The date is written before any part, so it shows even when a later
							// section fails to parse.
							updateDate.setText(jo.get("date").getAsString());

							initViewPart1(jo);
							initViewPart2(jo.get("suger_detect").getAsJsonArray());
							initViewPart3(jo.get("dining").getAsJsonObject());
							initViewPart4(jo.get("treatment")
									.getAsJsonArray());
							initViewPart5(jo.get("nutritional")
									.getAsJsonArray());
							initViewPart6(jo.get("sports").getAsJsonArray());
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.i("数据解析失败："
									+ e.getLocalizedMessage());
							LsToast.show(getActivity(),
									"系统异常，请重试");
						}
					}
				});
	}

	/**
	 * 第一部分
	 * @param jo
	 */
	private void initViewPart1(JsonObject jo) {
		// All four sections must be present as objects. For a missing key, get returns null and
		// the next call throws, which ends the whole update through the caller's catch.
		JsonObject joGlucose = jo.get("glucose").getAsJsonObject();
		JsonObject joWeight = jo.get("weight").getAsJsonObject();
		JsonObject joBlutdruck = jo.get("blutdruck").getAsJsonObject();
		JsonObject joHbalc = jo.get("hbalc").getAsJsonObject();

		// 血糖
		bloodSugarType.setText(LsUtil.getBloodSugarStrByType(joGlucose.get(
				"type").getAsInt()));
		// A negative level means there is no reading: the value shows a dash and the status icon
		// is hidden. Otherwise the amount is printed through float-to-string concatenation, so 6
		// becomes "6.0" and 6.5 stays "6.5".
		if (joGlucose.get("level").getAsInt() < 0) {
			bloodSugarValue.setText("—");
			bloodSugarStatus.setVisibility(View.INVISIBLE);
		} else {
			bloodSugarValue.setText(joGlucose.get("amount").getAsFloat() + "");
			bloodSugarStatus.setImageResource(getStatusByLevel(joGlucose.get(
					"level").getAsInt()));
		}

		// 体重
		if (joWeight.get("level").getAsInt() < 0) {
			weightValue.setText("—");
			weightStatus.setVisibility(View.INVISIBLE);
		} else {
			// Weight tolerates a missing or JSON-null amount. In that case the level icon is still
			// set, but the value text is left as it was.
			if (joWeight.has("amount")
					&& !joWeight.get("amount").isJsonNull()) {
				weightValue.setText(joWeight.get("amount").getAsFloat() + "");
			}
			weightStatus.setImageResource(getStatusByLevel(joWeight.get("level")
					.getAsInt()));
		}

		// 血压
		if (joBlutdruck.get("level").getAsInt() < 0) {
			xueyaValue.setText("—");
			xueyaStatus.setVisibility(View.INVISIBLE);
		} else {
			// Blood pressure is shown as two integers joined by a slash. For example, systolic 120
			// and diastolic 80 give "120/80".
			String xueya = joBlutdruck.get("systolic").getAsInt() + "/"
					+ joBlutdruck.get("diastolic").getAsInt();
			xueyaValue.setText(xueya + "");
			xueyaStatus.setImageResource(getStatusByLevel(joBlutdruck.get(
					"level").getAsInt()));
		}

		// 糖化血红蛋白
		if (joHbalc.get("level").getAsInt() < 0) {
			thxhdbValue.setText("—");
			thxhdbStatus.setVisibility(View.INVISIBLE);
		} else {
			// This amount is read as a string, so it appears exactly as sent, with no float
			// formatting.
			thxhdbValue.setText(joHbalc.get("amount").getAsString()+ "");
			thxhdbStatus.setImageResource(getStatusByLevel(joHbalc
					.get("level").getAsInt()));
		}
		

		// 血糖控制目标
		JsonObject joSugerTarget = jo.get("suger_target").getAsJsonObject();
		// 空腹
		xtkzmbKfValue.setText(joSugerTarget.get("before").getAsString() + "");
		// 餐后
		xtkzmbChValue.setText(joSugerTarget.get("after").getAsString() + "");
	}

	/**
	 * 血糖检测项
	 */
	private void initViewPart2(JsonArray jaSugerDetect) {
		// Builds two rows, for positions 0 and 1. Each row gets its time-type icon from
		// getTimeTypeByPos and is appended to the layout.
		for (int i = 0; i < 2; i++) {
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.item_everyday_scheme_bloodsugar, null);

			ImageView timeType = (ImageView) layout
					.findViewById(R.id.item_everyday_scheme_bloodsugar_timetype);
			ImageView today = (ImageView) layout
					.findViewById(R.id.item_everyday_scheme_bloodsugar_today);
			ImageView todayLine = (ImageView) layout
					.findViewById(R.id.item_everyday_scheme_bloodsugar_today_line);
			ImageView tomorrow = (ImageView) layout
					.findViewById(R.id.item_everyday_scheme_bloodsugar_tomorrow);
			ImageView tomorrowLine = (ImageView) layout
					.findViewById(R.id.item_everyday_scheme_bloodsugar_tomorrow_line);

			timeType
					.setImageResource(getTimeTypeByPos(i));

			int type = 3;
			if (type == 0) {
				today.setVisibility(View.INVISIBLE);
				todayLine.setVisibility(View.INVISIBLE);
				tomorrow.setVisibility(View.INVISIBLE);
				tomorrowLine.setVisibility(View.INVISIBLE);
			} else if (type == 1) {
				today.setVisibility(View.VISIBLE);
				todayLine.setVisibility(View.VISIBLE);
				tomorrow.setVisibility(View.INVISIBLE);
				tomorrowLine.setVisibility(View.INVISIBLE);
			} else if (type == 2) {
				today.setVisibility(View.VISIBLE);
				todayLine.setVisibility(View.VISIBLE);
				tomorrow.setVisibility(View.VISIBLE);
				tomorrowLine.setVisibility(View.VISIBLE);

				LsViewUtil.measureView(today);
				int w = today.getMeasuredWidth();
				today.getLayoutParams().width = w;
				today.getLayoutParams().height = LsViewUtil.dip2px(mContext, 1f);
				today.setImageResource(R.drawable.line);
				today.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				today.setVisibility(View.VISIBLE);
				todayLine.setVisibility(View.VISIBLE);
				tomorrow.setVisibility(View.VISIBLE);
				tomorrowLine.setVisibility(View.VISIBLE);
			}

			// Rows are appended without clearing the container first.
			layoutBloodSugar.addView(layout);
		}
	}

	/**
	 * 饮食方案
	 * @param jo
	 */
	private void initViewPart3(JsonObject jo) {
		// 热量
		diningKcl.setText(jo.get("kilocalorie").getAsInt() + "");
		// 脂肪
		diningFat.setText(jo.get("fat").getAsFloat() + "g");
		// 蛋白质
		diningProtein.setText(jo.get("protein").getAsFloat() + "g");
		// 碳水
		diningCarbohydrate.setText(jo.get("carbohydrate").getAsFloat() + "g");
	}

	/**
	 * 并发症及其他症状
	 * @param ja
	 */
	private void initViewPart4(JsonArray ja) {
		// Clearing first means a repeated load replaces the rows instead of adding a second set.
		layoutBfzjy.removeAllViews();

		for (int i = 0; i < ja.size(); i++) {
			View child = inflater.inflate(
					R.layout.item_frag_everyday_scheme_bfzjy, null);

			LsTextView nameText = (LsTextView) child
					.findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_name);
			LsTextView dscText = (LsTextView) child
					.findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_dsc);
			View line = child
					.findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_line);

			// Each item needs a disease string and a drugs array. Each drug needs name, dosage,
			// frequency and extras, or the whole update stops in the caller's catch.
			JsonObject jo = ja.get(i).getAsJsonObject();
			JsonArray jaDsc = jo.get("drugs").getAsJsonArray();
			nameText.setText(jo.get("disease").getAsString());

			// Builds an HTML-style string per drug. Name and dosage are joined with no gap, then
			// four &nbsp; before frequency and before extras. <br/> goes only between drugs, never
			// after the last. An empty drugs array gives "".
			String str = "";
			for (int j = 0; j < jaDsc.size(); j++) {
				// 药品名字
				str += jaDsc.get(j).getAsJsonObject().get("name").getAsString();
				// 剂量
				str += jaDsc.get(j).getAsJsonObject().get("dosage")
						.getAsString();
				// 分隔符
				str += "&nbsp;&nbsp;&nbsp;&nbsp;";
				// 频率
				str += jaDsc.get(j).getAsJsonObject().get("frequency")
						.getAsString();
				// 分隔符
				str += "&nbsp;&nbsp;&nbsp;&nbsp;";
				// 注意事项
				str += jaDsc.get(j).getAsJsonObject().get("extras")
						.getAsString();

				// 换行
				if (j != jaDsc.size() - 1) {
					str += "<br/>";
				}
			}
			
			// trim removes only real whitespace at the ends; the &nbsp; entities are plain text
			// and stay.
			dscText.setText((str+"").trim());
			
			// 到了最后一个，讲底部横线取消
			if (i == ja.size() - 1) {
				line.setVisibility(View.GONE);
			}

			layoutBfzjy.addView(child);
		}
	}

	/**
	 * 营养补充
	 * @param ja
	 */
	private void initViewPart5(JsonArray ja) {
		// Each item becomes one row: dosage, frequency and extras separated by four &nbsp;.
		for (int i = 0; i < ja.size(); i++) {
			// Reuses the row layout from initViewPart4, so the same view ids are looked up here
			// and in initViewPart6.
			View child = inflater.inflate(
					R.layout.item_frag_everyday_scheme_bfzjy, null);

			LsTextView nameText = (LsTextView) child
					.findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_name);
			LsTextView dscText = (LsTextView) child
					.findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_dsc);
			View line = child
					.findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_line);

			// The item's name goes to the title. Dosage, frequency and extras, all required, form
			// the description.
			JsonObject jo = ja.get(i).getAsJsonObject();
			nameText.setText(jo.get("name").getAsString());

			String str = "";
			// 剂量
			str += jo.get("dosage").getAsString();
			// 分隔符
			str += "&nbsp;&nbsp;&nbsp;&nbsp;";
			// 频率
			str += jo.get("frequency").getAsString();
			// 分隔符
			str += "&nbsp;&nbsp;&nbsp;&nbsp;";
			// 注意事项
			str += jo.get("extras").getAsString();

			// 到了最后一个，将底部横线取消
			if (i == ja.size() - 1) {
				// Same divider rule as initViewPart4: only the final row hides its line.
				line.setVisibility(View.GONE);
			}

			dscText.setText((str+"").trim());
			layoutYybc.addView(child);
		}
	}

	/**
	 * 运动方案
	 * @param ja
	 */
	private void initViewPart6(JsonArray ja) {
		// One row per sports item. The description is set directly, with no separators added.
		for (int i = 0; i < ja.size(); i++) {
			View child = inflater.inflate(
					R.layout.item_frag_everyday_scheme_bfzjy, null);

			LsTextView nameText = (LsTextView) child
					.findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_name);
			LsTextView dscText = (LsTextView) child
					.findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_dsc);
			View line = child
					.findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_line);

			JsonObject jo = ja.get(i).getAsJsonObject();
			// Each item must carry name and desc strings.
			nameText.setText(jo.get("name").getAsString());
			dscText.setText(jo.get("desc").getAsString());

			// 到了最后一个，将底部横线取消
			if (i == ja.size() - 1) {
				line.setVisibility(View.GONE);
			}

			layoutYdfa.addView(child);
		}
	}

	/**
	 * Maps levels 0, 1 and 2 to three status images. Level -1 breaks out of the switch, and it and
	 * every other unlisted value fall to the level 1 image; for example, level 5 returns
	 * img_text_zc. Callers in initViewPart1 only reach this with levels of zero or more.
	 */
	private int getStatusByLevel(int level) {
		switch (level) {
		case -1:
			break;
		case 0:
			return R.drawable.img_text_pd;
		case 1:
			return R.drawable.img_text_zc;
		case 2:
			return R.drawable.img_text_pg;
		}

		return R.drawable.img_text_zc;
	}

	/**
	 * Positions 0 to 6 each map to their own image. Anything else, whether negative or above 6,
	 * gets the position 6 image. initViewPart2 passes only 0 and 1.
	 */
	private int getTimeTypeByPos(int pos) {
		switch (pos) {
		case 0:
			return R.drawable.frag_bloodsugar_week2;
		case 1:
			return R.drawable.frag_bloodsugar_week6;
		case 2:
			return R.drawable.ic_lunch_before;
		case 3:
			return R.drawable.ic_lunch_after;
		case 4:
			return R.drawable.ic_supper_before;
		case 5:
			return R.drawable.ic_supper_after;
		case 6:
			return R.drawable.ic_sleep_before;
		}
		
		return R.drawable.ic_sleep_before;
	}
}
