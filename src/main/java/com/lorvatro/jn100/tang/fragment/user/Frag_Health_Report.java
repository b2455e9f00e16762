/*
 * Lets the user view and edit a set of test results, each shown as a row in a panel, and save them
 * to the server. On creation it fetches the stored report and fills each row. Tapping a row flips
 * to an entry page where a date and a value are picked through dialogs, and saving there updates
 * the row and records its value and date in params. The Save button posts everything gathered in
 * params together with the report id. Back presses step from the entry page to the list and prompt
 * about unsaved edits before returning to the record page in Frag_Health.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.dialog.LsBrithdayDialog;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.dialog.LsNumInputDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * 身体检测报告
 *
 */
public class Frag_Health_Report extends BaseFragment {
	@InjectView(R.id.app_back)					private ImageView	appBack;	// 返回
	@InjectView(R.id.app_title)					private LsTextView	title;		// 标题
	@InjectView(R.id.app_right)					private LsTextView	appRight;	// 右侧按钮
	@InjectView(R.id.frag_health_report_context_panel)	private LinearLayout layout;
	@InjectView(R.id.frag_health_report_flipper)		private ViewFlipper	layoutFilpper;
	@InjectView(R.id.frag_health_report2_date)			private LsTextView	dateText;
	@InjectView(R.id.frag_health_report2_value)			private LsTextView  valueText;
	
	private LinearLayout				inputView;		// 数据输入控件页
	private LsNumInputDialog			dialogNuminput;	// 数字输入框
	private LsBrithdayDialog			dialogDate;
	/**
	 * The three arrays run in parallel, and a row's tag is parsed as an index into all of them;
	 * for example index 2 gives the unit "%", the key "hbalc" and the key "hbalc_date".
	 */
	private String[] 					listUnit = {"mmol/L", "mmol/L", "%", "mIU/mL", "ng/mL", "mmol/L", "mmol/L", "mmol/L", "mmol/L", "U/L", "U/L", "umol/L", "umol/L", "mmol/L", "mg"};
	private String[] 					listKey	= {"fbg", "ogtt", "hbalc", "insulin", "cp", "chol", "hdl", "tg", "ldl", "alt", "ast", "cr", "ua", "bun", "hp"};
	private String[] 					listKeyDate	= {"fbg_date", "ogtt_date", "hbalc_date", "insulin_date", "cp_date", "chol_date", "hdl_date", "tg_date", "ldl_date", "alt_date", "ast_date", "cr_date", "ua_date", "bun_date", "hp_date"};

	/**
	 * Holds only edited rows, two entries per saved row, plus the id added by save. It is never
	 * cleared, so each save resends every edit made since the page was created.
	 */
	private RequestParams				params = new RequestParams();
	/**
	 * Filled from the fetched report's id field and sent back by save; it stays 0 if the fetch
	 * fails or the reply has no id.
	 */
	private int							checkReportId = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_health_report, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		title.setText("检测报告");
		appRight.setText("保存");
		appRight.setTextColor(getResources().getColor(R.color.blue));
		// 绑定按钮监听事件
		appBack.setOnClickListener(this);
		appRight.setOnClickListener(this);
		initViewData();
	}

	/**
	 * Set once the user saves or declines to save, and never reset afterwards, so the unsaved-data
	 * prompt stops appearing from then on.
	 */
	boolean isShoudeBack = false;
	@Override
	public boolean onBack() {
		// The prompt appears only on the list page, only before any save or decline, and only when
		// params holds more than two entries.
		if (!isShoudeBack && 
				params.size() > 2 &&
				layoutFilpper.getDisplayedChild() == 0) {
			
			// 当前没有保存且有更改的数据
			LsJudgeDialog dialog = new LsJudgeDialog(mContext, new LsJudgeDialog.JudgeListener() {
				@Override
				public void onclick(View v, boolean isConfirm) {
					if (isConfirm) {
						save();
					}else {
						isShoudeBack = true;
						// Calling onBack again with the flag set skips the prompt and, on the list
						// page, returns to the record page.
						onBack();
					}
				}
			});
			dialog.setTitle("提示");
			dialog.setBtnText("取消", "确定");
			dialog.setContextText("您有更新的数据没有保存，是否需要保存？");
			dialog.show();
		}else if (layoutFilpper.getDisplayedChild() == 1) {
			layoutFilpper.showPrevious();
			appRight.setVisibility(View.VISIBLE);
		}else {
			((Frag_Health)getParentFragment()).showHealthRecord();
		}
		// Every back press is reported as consumed, including the one that opens the prompt.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_right:
			save();
			break;
		case R.id.app_back:
			onBack();
			break;
		case R.id.frag_health_report2_add_date:
			inputDate();
			break;
		case R.id.frag_health_report2_add_value:
			inputValue();
			break;
		case R.id.frag_health_report2_add_save:
			saveValue();
			break;
		default:
			// Any other clicked view is treated as a report row; showValuePage ignores views that
			// are not LinearLayouts.
			showValuePage(v);
			break;
		}
	}
	
	
	/**
	 * 显示数值录入页面
	 */
	private void showValuePage(View v) {
		if (v instanceof LinearLayout) {
			inputView = (LinearLayout) v;
			layoutFilpper.showNext();
			appRight.setVisibility(View.INVISIBLE);
			try {
				// 数据预处理
				LsTextView text = (LsTextView) ((LinearLayout)v).getChildAt(1);
				if (text.getTag() != null) {
					String[] valueAndDate = text.getTag().toString().split("_");	// 拆分数值和日期
					float value = Float.parseFloat(valueAndDate[0]);		// 获取原始数值
					// 日期数据处理
					String date = valueAndDate[1];
					String[] dateParts = date.split("-");
					String dateStr = "";
					dateStr += dateParts[0] + "年";
					dateStr += dateParts[1] + "月";
					dateStr += dateParts[2] + "日";
					// A year of 0000 marks an unset date, so the date field is cleared rather than
					// displayed.
					if (dateParts[0].equals("0000")) {
						dateText.setText("");
						dateText.setTag(null);
					}else {
						dateText.setText(dateStr);
						dateText.setTag(date);
					}
					
					// 数字数据处理
					valueText.setText(String.valueOf(value));
					valueText.setTag(value);
				}else {
					dateText.setText("");
					dateText.setTag(null);
					valueText.setText("");
					valueText.setTag(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dateText.setText("");
				dateText.setTag(null);
				valueText.setText("");
				valueText.setTag(null);
			}
		}
	}
	
	/**
	 * 保存数据
	 */
	private void saveValue() {
		// The tags, not the visible texts, show whether a date and a value have been chosen.
		if (dateText.getTag() == null) {
			LsToast.show(mContext, "请选择日期！");
		}else if (valueText.getTag() == null) {
			LsToast.show(mContext, "请输入数值！");
		}else {
			// 数据校验通过
			if (inputView instanceof LinearLayout && inputView.getChildCount() > 1) {
				float value = Float.parseFloat(valueText.getText().toString());	// 获取输入的数值
				String date = dateText.getTag().toString();	// 获取输入的日期数据
				// 设置数据显示
				LsTextView text = (LsTextView) inputView.getChildAt(1);
				// The row's own tag gives the array index, so the unit and the upload keys belong
				// to the row that was tapped.
				int tag = Integer.parseInt(inputView.getTag().toString());
				text.setText(value + " " + listUnit[tag]);
				text.setTag(value + "_" + date);
				// 设置数据上传
				params.put(listKey[tag], value + "");
				params.put(listKeyDate[tag], date + "");
				// 切换页面
				layoutFilpper.showPrevious();
				appRight.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 输入日期
	 */
	private void inputDate() {
		// The dialog is created once and reused, while its listener is set again on each call.
		if (dialogDate == null) {
			dialogDate = new LsBrithdayDialog(mContext, true, true);
		}
		
		// The dialog starts at today, or at the date already chosen for this entry.
		Calendar selectCal = Calendar.getInstance();
		if (dateText.getTag() != null && !StringUtil.isEmpty(dateText.getTag().toString())) {
			selectCal = StringUtil.getCalendarByStr(dateText.getTag().toString());
		}
		
		dialogDate.setDefaultDate(selectCal);
		
		dialogDate.show();
		dialogDate.setListener(new LsChooseDialog.ChooseBtnListener() {
			@Override
			public void onclick(View v, Integer[] cehcks) {
				String pickedDate = dialogDate.getData();
				Calendar chooseCal = StringUtil.getCalendarByStr(pickedDate);
				Calendar curCal = Calendar.getInstance();
				// Dates after the present moment are rejected, and the dialog stays open so
				// another date can be picked.
				if (chooseCal.after(curCal)) {
					LsToast.show(mContext, "不可选择今天之后的日期！");
				}else {
					String[] str = pickedDate.split("-");
					String dateStr = "";
					dateStr += str[0] + "年";
					dateStr += str[1] + "月";
					dateStr += str[2] + "日";
					dateText.setText(dateStr);
					dateText.setTag(pickedDate);
					dialogDate.dismiss();
				}
			}
		});
	}
	
	
	/**
	 * 输入数值
	 */
	private void inputValue() {
		if (dialogNuminput == null) {
			dialogNuminput = new LsNumInputDialog(mContext);
			dialogNuminput.setShowDecimal(true);
			// The dialog is configured once with decimals enabled and the limits 0 and 9999.
			dialogNuminput.setValueExtent(0, 9999);
		}
		
		dialogNuminput.setOnWindowListener(new LsNumInputDialog.OnWindowClose() {
			@Override
			public void onWindowClose(boolean isConfirm, float value) {
				// A cancelled dialog leaves the current value and tag unchanged.
				if (isConfirm) {
					valueText.setText(value + "");
					valueText.setTag(value);
				}
			}
		});
		dialogNuminput.show();
	}
	
	/**
	 * 更新页面数据
	 */
	private void setValue(int pos, float value, String date) {
		// Key index i fills panel child i+1, so child 0 is never written here.
		View v = layout.getChildAt(pos + 1);
		if (v instanceof LinearLayout && ((LinearLayout)v).getChildCount() > 1) {
			// 设置数据显示
			LsTextView text = (LsTextView) ((LinearLayout)v).getChildAt(1);
			int tag = Integer.parseInt(v.getTag().toString());
			text.setText(value + " " + listUnit[tag]);
			// Stores the same value_date tag that showValuePage later splits apart.
			text.setTag(value + "_" + date);	// 添加日期数据全程记录
		}
	}
	
	/**
	 * 获取数据，并更新本地数据
	 */
	private void initViewData() {
		showProgressDialog();
		HttpUtil.post(new RequestParams(), RequestCommand.REQUEST_USER_GETINSPECTREPORT, new BaseListener() {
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
					// Without an id in the reply, the rows stay empty and checkReportId stays 0.
					if (jo.has("id")) {
						checkReportId = jo.get("id").getAsInt();
						
						for (int i = 0; i < listKey.length; i++) {
							// A row is filled only when its value is present and not negative and
							// its date key exists, so a negative value counts as no data.
							if (jo.has(listKey[i]) &&
									jo.get(listKey[i]).getAsFloat() >= 0 &&
									jo.has(listKeyDate[i])) {
								// 可用数据
								setValue(i, jo.get(listKey[i]).getAsFloat(), jo.get(listKeyDate[i]).getAsString());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
					LsToast.show(getActivity(), "系统异常，请重试");
				}
			}
		});
	}
	
	/**
	 * 保存数据
	 */
	private void save() {
		// Set before the request, so a later back press leaves without prompting even if the save
		// fails.
		isShoudeBack = true;
		showProgressDialog();
		
		params.put("id", checkReportId + "");
		HttpUtil.post(params, RequestCommand.REQUEST_USER_SETINSPECTREPORT, new BaseListener() {
			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}
			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				// A successful save only shows a message; the page stays where it is.
				LsToast.show(mContext, "信息保存成功！");
			}
		});
	}
}
