/*
 * Collects a user's health profile over two pages of a ViewFlipper and posts it to the server.
 * Each row opens a picker dialog; the chosen label goes into the row's text and a machine value
 * into the row's view tag. Submission reads only the tags. next() checks the six first-page tags,
 * copies them into the shared healthParams and flips to the second page; done() checks the survey
 * tags, adds them to the same healthParams and posts everything. Three multi-choice option lists
 * are fetched from the server on first use and kept with their dialogs. After a successful save
 * the height is stored locally and MainActivity opens.
 */
package com.lorvatro.jn100.tang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseActivity;
import com.lorvatro.jn100.tang.database.bean.UserInfoBean;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBrithdayDialog;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.dialog.LsHeightDialog;
import com.lorvatro.jn100.tang.dialog.LsWaistDialog;
import com.lorvatro.jn100.tang.dialog.LsWeightDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as the click listener for every row and button, so onClick dispatches on the view id.
 */
public class HealthActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.app_back)
	private ImageView back;
	@InjectView(R.id.app_title)
	private LsTextView title;

	// 下一步
	@InjectView(R.id.health_next)
	private Button nextBtn;

	@InjectView(R.id.health_done)
	private Button doneBtn;
	/**
	 * Child 0 holds the basic-info rows and child 1 the survey rows; next() moves forward and
	 * onBackPressed moves back.
	 */
	@InjectView(R.id.view_flipper_health)
	private ViewFlipper layoutFlipper;

	@InjectView(R.id.health_layout_sex)
	private LinearLayout layoutBtnSex;
	/**
	 * The tag of this view holds "1" for 男 or "2" for 女; the height and weight pickers read it to
	 * choose their starting value.
	 */
	@InjectView(R.id.health_text_sex)
	private LsTextView textBtnSex;
	// 性别选择对话框
	private LsChooseDialog sexDialog;

	@InjectView(R.id.health_layout_birthday)
	private LinearLayout layoutBtnBirgthday;
	@InjectView(R.id.health_text_birthday)
	private LsTextView textBtnBirgthday;
	// 生日选择对话框
	private LsBrithdayDialog birthdayDialog;

	@InjectView(R.id.health_layout_height)
	private LinearLayout layoutBtnHeight;
	@InjectView(R.id.health_text_height)
	private LsTextView textBtnHeight;
	// 身高选择对话框
	private LsHeightDialog heightDialog;

	@InjectView(R.id.health_layout_weight)
	private LinearLayout layoutBtnWeight;
	@InjectView(R.id.health_text_weight)
	private LsTextView textBtnWeight;
	// 体重选择对话框
	private LsWeightDialog weightDialog;

	@InjectView(R.id.health_layout_waist)
	private LinearLayout layoutBtnWaist;
	@InjectView(R.id.health_text_waist)
	private LsTextView textBtnWaist;
	// 腰围选择对话框
	private LsWaistDialog waistDialog;

	@InjectView(R.id.health_layout_sportslevel)
	private LinearLayout layoutBtnSportlevel;
	@InjectView(R.id.health_text_sportslevel)
	private LsTextView textBtnSportlevel;
	// 体力活动等级选择框
	private LsChooseDialog sportlevelDialog;

	// =====================调查资料===============
	@InjectView(R.id.health_layout_tangtype)
	private LinearLayout layoutBtnTangtype;
	@InjectView(R.id.health_text_tangtype)
	private LsTextView textBtnTangtype;

	@InjectView(R.id.health_layout_tangfamily)
	private LinearLayout layoutBtnTangfamily;
	@InjectView(R.id.health_text_tangfamily)
	private LsTextView textBtnTangfamily;
	// 糖尿病家族史选择对话框
	private LsChooseDialog tangFamilyDialog;

	@InjectView(R.id.health_layout_jinqi)
	private LinearLayout layoutBtnJinqi;
	@InjectView(R.id.health_text_jinqi)
	private LsTextView textBtnJinqi;
	// 近期状况对话框
	private LsChooseDialog jinqiDialog;
	/**
	 * Filled from the server reply for type 1. The same list builds the dialog and maps picked
	 * indexes back to labels, so its order must match the dialog's items.
	 */
	private List<String> recentStatusOptions = new ArrayList<String>();

	@InjectView(R.id.health_layout_quezhen)
	private RelativeLayout layoutBtnQuezhen;
	@InjectView(R.id.health_text_quezhen)
	private LsTextView textBtnQuezhen;
	// 确诊时间对话框
	private LsBrithdayDialog quezhenDialog;

	@InjectView(R.id.health_layout_muqian)
	private LinearLayout layoutBtnMuqian;
	@InjectView(R.id.health_text_muqian)
	private LsTextView textBtnMuqian;
	// 目前治疗方案对话框
	private LsChooseDialog muqianDialog;

	@InjectView(R.id.health_layout_bingfa)
	private LinearLayout layoutBtnBingfa;
	@InjectView(R.id.health_text_bingfa)
	private LsTextView textBtnBingfa;
	// 并发症对话框
	private LsChooseDialog bingfaDialog;
	/**
	 * Filled from the server reply for type 2 and read the same way as recentStatusOptions.
	 */
	private List<String> complicationOptions = new ArrayList<String>();

	@InjectView(R.id.health_layout_hebing)
	private LinearLayout layoutBtnHebing;
	@InjectView(R.id.health_text_hebing)
	private LsTextView textBtnHebing;
	// 合并症
	private LsChooseDialog hebingDialog;
	/**
	 * Filled from the server reply for type 3 and read the same way as recentStatusOptions.
	 */
	private List<String> otherDiseaseOptions = new ArrayList<String>();

	// 需要提交的参数
	private RequestParams healthParams = new RequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and listeners are set after setContentView, because the injected views come
		// from this layout.
		setContentView(R.layout.activity_health);
		title.setText("健康档案");
		nextBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		// 性别
		layoutBtnSex.setOnClickListener(this);
		// 生日
		layoutBtnBirgthday.setOnClickListener(this);
		// 身高
		layoutBtnHeight.setOnClickListener(this);
		// 体重
		layoutBtnWeight.setOnClickListener(this);
		// 腰围
		layoutBtnWaist.setOnClickListener(this);
		// 体力活动程度
		layoutBtnSportlevel.setOnClickListener(this);
		// 糖尿病类型
		layoutBtnTangtype.setOnClickListener(this);
		// 糖尿病家族史
		layoutBtnTangfamily.setOnClickListener(this);
		// 近期症状
		layoutBtnJinqi.setOnClickListener(this);
		// 确诊时间
		layoutBtnQuezhen.setOnClickListener(this);
		// 目前治疗方案
		layoutBtnMuqian.setOnClickListener(this);
		// 并发症
		layoutBtnBingfa.setOnClickListener(this);
		// 合并症
		layoutBtnHebing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rows with a picker create their dialog on the first tap and reuse it afterwards, but the
		// confirm listener is registered again on every open.
		switch (v.getId()) {
		case R.id.app_back:// 返回
			this.onBackPressed();
			break;
		case R.id.health_layout_sex:// 性别
			if (sexDialog == null) {
				String[] sexStr = { "男", "女" };
				sexDialog = new LsChooseDialog(mContext, sexStr);
			}
			sexDialog.setTitle("请选择性别");
			sexDialog.show();
			sexDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					// Without a pick, confirming shows a toast and leaves the dialog open.
					if (sexDialog.isChooseItem()) {
						// Index 0 maps to 男 with tag "1"; any other index maps to 女 with tag "2".
						if (cehcks[0] == 0) {
							textBtnSex.setText("男");
							textBtnSex.setTag("1");
						} else {
							textBtnSex.setText("女");
							textBtnSex.setTag("2");
						}
						sexDialog.dismiss();
					} else {
						LsToast.show(mContext, "请选择性别！");
					}

				}
			});
			break;
		case R.id.health_layout_birthday:// 生日
			if (birthdayDialog == null) {
				birthdayDialog = new LsBrithdayDialog(mContext);
			}
			birthdayDialog.show();
			birthdayDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					// The dialog text is used both as the label and as the tag later sent as
					// birthday.
					String birthdayStr = birthdayDialog.getData();
					textBtnBirgthday.setText(birthdayStr + "");
					textBtnBirgthday.setTag(birthdayStr + "");
					birthdayDialog.dismiss();
				}
			});
			break;
		case R.id.health_layout_height:// 身高
			if (heightDialog == null) {
				heightDialog = new LsHeightDialog(mContext);
			}
			// A previous choice reopens the picker at that value. Otherwise the default depends on
			// sex: tag "2" gives 160, and any other case, including no choice yet (sex 0), gives
			// 170.
			if (textBtnHeight.getTag() != null) {
				int height = Integer.parseInt(textBtnHeight.getTag().toString());
				heightDialog.setDefaultValue(height);
			} else {
				int sex = 0;
				// The sex tag is parsed only when it is set and non-empty, so sex stays 0 before
				// the user picks one.
				if (textBtnSex.getTag() != null && !StringUtil.isEmpty(textBtnSex.getTag().toString())) {
					sex = Integer.parseInt(textBtnSex.getTag().toString());
				}
				if (sex == 2) {
					heightDialog.setDefaultValue(160);
				} else {
					heightDialog.setDefaultValue(170);
				}
			}

			heightDialog.show();
			heightDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					String dataStr = heightDialog.getData();
					textBtnHeight.setText(dataStr + "");
					// Removing "cm" leaves only the number in the tag, e.g. "172cm" becomes "172".
					// parseInt reads it on the next open, and the save handler reads it as height.
					textBtnHeight.setTag(dataStr.replace("cm", "") + "");
					heightDialog.dismiss();
				}
			});
			break;
		case R.id.health_layout_weight:// 体重
			if (weightDialog == null) {
				weightDialog = new LsWeightDialog(mContext);
			}

			// Same rule as height, read as a float: a previous choice is reused, sex tag "2"
			// starts at 55, and anything else starts at 65.
			if (textBtnWeight.getTag() != null) {
				float weight = Float.parseFloat(textBtnWeight.getTag().toString());
				weightDialog.setDefaultValue(weight);
			} else {
				int sex = 0;
				if (textBtnSex.getTag() != null && !StringUtil.isEmpty(textBtnSex.getTag().toString())) {
					sex = Integer.parseInt(textBtnSex.getTag().toString());
				}
				if (sex == 2) {
					weightDialog.setDefaultValue(55f);
				} else {
					weightDialog.setDefaultValue(65f);
				}
			}

			weightDialog.show();
			weightDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					String dataStr = weightDialog.getData();
					textBtnWeight.setText(dataStr + "");
					// Removing "kg" leaves a number that Float.parseFloat can read when the picker
					// reopens.
					textBtnWeight.setTag(dataStr.replace("kg", "") + "");
					weightDialog.dismiss();
				}
			});
			break;
		case R.id.health_layout_waist:// 腰围
			if (waistDialog == null) {
				waistDialog = new LsWaistDialog(mContext);
			}
			// A previous waist reopens the picker at that value; before any choice it starts at
			// 75.
			if (textBtnWaist.getTag() != null) {
				int waist = Integer.parseInt(textBtnWaist.getTag().toString());
				waistDialog.setDefaultValue(waist);
			} else {
				waistDialog.setDefaultValue(75);
			}

			waistDialog.show();
			waistDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					String dataStr = waistDialog.getData();
					textBtnWaist.setText(dataStr + "");
					textBtnWaist.setTag(dataStr.replace("cm", "") + "");
					waistDialog.dismiss();
				}
			});
			break;
		case R.id.health_layout_sportslevel:// 体力活动程度
			// The short level labels are read on every tap, while the descriptions are used only
			// when the dialog is first built. The picked index selects the short label for the row
			// text, so both arrays must line up by position.
			final String[] sportlevelLv = getResources().getStringArray(R.array.sportlevel_lv);
			if (sportlevelDialog == null) {
				String[] sportlevelStr = getResources().getStringArray(R.array.sportlevel_dsc);
				sportlevelDialog = new LsChooseDialog(mContext, sportlevelStr);
			}
			sportlevelDialog.setTitle("请选择体力活动等级");
			sportlevelDialog.show();
			sportlevelDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					if (sportlevelDialog.isChooseItem()) {
						textBtnSportlevel.setText(sportlevelLv[cehcks[0]]);
						// The tag keeps the index as a string, which next() sends as activity.
						textBtnSportlevel.setTag(cehcks[0] + "");
						sportlevelDialog.dismiss();
					} else {
						LsToast.show(mContext, "请选择运动等级！");
					}
				}
			});
			break;
		case R.id.health_next:// 下一步
			next();
			break;
		case R.id.health_layout_tangtype:// 糖尿病类型
			// Sets fixed text only. No tag is set, so this row is not part of the submitted
			// parameters.
			textBtnTangtype.setText("二型糖尿病");
			break;
		case R.id.health_layout_tangfamily:// 糖尿病家族史
			final String[] dataStr = { "无", "直系亲属有", "非系亲属有" };
			if (tangFamilyDialog == null) {
				tangFamilyDialog = new LsChooseDialog(mContext, dataStr);
			}
			tangFamilyDialog.setTitle("请选择");
			tangFamilyDialog.show();
			tangFamilyDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					if (tangFamilyDialog.isChooseItem()) {
						textBtnTangfamily.setText(dataStr[cehcks[0]]);
						// The tag is stored as an Integer index, and done() turns it into text
						// with toString, e.g. 1 is sent as "1".
						textBtnTangfamily.setTag(cehcks[0]);
						tangFamilyDialog.dismiss();
					} else {
						LsToast.show(mContext, "请选择！");
					}
				}
			});
			break;
		case R.id.health_layout_jinqi:// 近期症状
			// Type 1 loads recent-status options, 2 complications and 3 other diseases.
			createDataFormServer(1);
			break;
		case R.id.health_layout_quezhen:// 确诊时间
			if (quezhenDialog == null) {
				quezhenDialog = new LsBrithdayDialog(mContext, true);
			}
			quezhenDialog.show();
			quezhenDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					// Compares the picked date with today as whole days since the epoch, each in
					// milliseconds divided by 86,400,000. Example: today is day 19,000 and the
					// pick falls on day 19,001, so nday < sday and a toast rejects it while the
					// dialog stays open. Today and earlier days are accepted.
					int[] ymd = quezhenDialog.getDataInt();
					Calendar ca = Calendar.getInstance();
					// Calendar months start at zero, so the month from getDataInt is reduced by
					// one. The time of day stays at the current time.
					ca.set(ymd[0], ymd[1] - 1, ymd[2]);
					int nday = (int) (Calendar.getInstance().getTimeInMillis() / (24 * 3600 * 1000));
					int sday = (int) (ca.getTimeInMillis() / (24 * 3600 * 1000));
					if (nday < sday) {
						LsToast.show(mContext, "您选择的日期有误！");
					} else {
						String diagnosisDate = quezhenDialog.getData();
						textBtnQuezhen.setText(diagnosisDate + "");
						textBtnQuezhen.setTag(diagnosisDate + "");
						quezhenDialog.dismiss();
					}

				}
			});
			break;
		case R.id.health_layout_muqian:// 目前治疗方案
			final String[] dataStrMuqian = { "无", "药物", "胰岛素", "胰岛素和药物" };
			if (muqianDialog == null) {
				muqianDialog = new LsChooseDialog(mContext, dataStrMuqian);
			}
			muqianDialog.setTitle("请选择");
			muqianDialog.show();
			muqianDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					if (muqianDialog.isChooseItem()) {
						textBtnMuqian.setText(dataStrMuqian[cehcks[0]]);
						// The index is stored as a string and sent as treatment.
						textBtnMuqian.setTag(cehcks[0] + "");
						muqianDialog.dismiss();
					} else {
						LsToast.show(mContext, "请选择！");
					}

				}
			});
			break;
		case R.id.health_layout_bingfa:// 并发症
			createDataFormServer(2);
			break;

		case R.id.health_layout_hebing:// 合并症
			createDataFormServer(3);
			break;
		case R.id.health_done:// 完成
			done();
			break;
		default:
			break;
		}
	}

	/**
	 * If the list for this type already has items and its dialog exists, the dialog is shown again
	 * without a request. Otherwise the type is posted to REQUEST_ARCHIVE_GETSYMPTOM behind a
	 * progress dialog. The reply is read as a JSON array of strings, appended to the matching
	 * list, and then the matching create method builds and shows the dialog. A type outside 1 to 3
	 * still sends a request but adds and opens nothing.
	 */
	public void createDataFormServer(final int type) {

		switch (type) {
		case 1:
			// The reopened dialog keeps the listener set when it was built, which reads labels
			// from the same list.
			if (recentStatusOptions.size() > 0 && jinqiDialog != null) {
				jinqiDialog.show();
				return;
			}
			break;
		case 2:
			if (complicationOptions.size() > 0 && bingfaDialog != null) {
				bingfaDialog.show();
				return;
			}
			break;
		case 3:
			if (otherDiseaseOptions.size() > 0 && hebingDialog != null) {
				hebingDialog.show();
				return;
			}
			break;
		}

		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("type", type + "");
		HttpUtil.post(params, RequestCommand.REQUEST_ARCHIVE_GETSYMPTOM, new BaseListener() {
			@Override
			public void onError(String err) {
				// Both callbacks close the progress dialog, so it is not left on screen after a
				// failed request.
				closeProgressDialog();
				LogUtils.i(err);
				LsToast.show(HealthActivity.this, "系统异常，请重试");
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					// Items are appended, not replaced. A list is fetched again only while its
					// dialog is null, which happens when an earlier reply gave no items. A parse
					// error is only printed.
					JsonArray ja = gson.fromJson(context, JsonArray.class);
					for (int i = 0; i < ja.size(); i++) {
						switch (type) {
						case 1:
							recentStatusOptions.add(ja.get(i).getAsString());
							break;
						case 2:
							complicationOptions.add(ja.get(i).getAsString());
							break;
						case 3:
							otherDiseaseOptions.add(ja.get(i).getAsString());
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs even when parsing failed. If nothing was added, the create method shows a
				// no-data toast instead of a dialog.
				switch (type) {
				case 1:
					createJinqiDialog();
					break;
				case 2:
					createBingfaDialog();
					break;
				case 3:
					createHebingDialog();
					break;
				}
			}
		});
	}

	/**
	 * With options loaded, builds the multi-choice dialog once from recentStatusOptions with
	 * setHasNothingItemTop enabled, shows it and registers the listener. With an empty list it
	 * shows a no-data toast.
	 */
	private void createJinqiDialog() {
		if (recentStatusOptions.size() > 0) {
			if (jinqiDialog == null) {
				String[] dataStr = new String[recentStatusOptions.size()];
				for (int i = 0; i < recentStatusOptions.size(); i++) {
					dataStr[i] = recentStatusOptions.get(i);
				}
				jinqiDialog = new LsChooseDialog(mContext, dataStr);
				jinqiDialog.setMultiple(true);
				jinqiDialog.setHasNothingItemTop(true);
			}
			jinqiDialog.show();
			jinqiDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					if (jinqiDialog.isChooseItem()) {
						String str = "";
						String posStr = "";
						// Entries of cehcks that are null are skipped, and each other entry
						// indexes the option list directly. Example: options A, B, C with cehcks
						// {0, null, 2} give the text "A,C" and the tag "0,2".
						for (int i = 0; i < cehcks.length; i++) {
							if (cehcks[i] != null) {
								str += recentStatusOptions.get(cehcks[i]) + ",";
								posStr += cehcks[i] + ",";
							}
						}
						// Removes the trailing comma from both strings. When every entry was null,
						// both strings stay empty, so done() treats the field as not chosen.
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						textBtnJinqi.setText(str);
						textBtnJinqi.setTag(posStr);
						jinqiDialog.dismiss();
					} else {
						LsToast.show(mContext, "请选择！");
					}

				}
			});
		} else {
			LsToast.show(mContext, "没有数据");
		}
	}

	/**
	 * Works like createJinqiDialog over complicationOptions. The joined indexes in the tag are
	 * sent as complication.
	 */
	private void createBingfaDialog() {
		if (complicationOptions.size() > 0) {
			if (bingfaDialog == null) {
				String[] dataStr = new String[complicationOptions.size()];
				for (int i = 0; i < complicationOptions.size(); i++) {
					dataStr[i] = complicationOptions.get(i);
				}
				bingfaDialog = new LsChooseDialog(mContext, dataStr);
				bingfaDialog.setMultiple(true);
				bingfaDialog.setHasNothingItemTop(true);
			}
			bingfaDialog.show();
			bingfaDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					if (bingfaDialog.isChooseItem()) {
						String str = "";
						String posStr = "";
						for (int i = 0; i < cehcks.length; i++) {
							if (cehcks[i] != null) {
								str += complicationOptions.get(cehcks[i]) + ",";
								posStr += cehcks[i] + ",";
							}
						}
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						textBtnBingfa.setText(str);
						textBtnBingfa.setTag(posStr);
						bingfaDialog.dismiss();
					} else {
						LsToast.show(mContext, "请选择！");
					}
				}
			});
		} else {
			LsToast.show(mContext, "没有数据");
		}
	}

	/**
	 * Works like createJinqiDialog over otherDiseaseOptions. The joined indexes in the tag are
	 * sent as other_disease.
	 */
	private void createHebingDialog() {
		if (otherDiseaseOptions.size() > 0) {
			if (hebingDialog == null) {
				String[] dataStr = new String[otherDiseaseOptions.size()];
				for (int i = 0; i < otherDiseaseOptions.size(); i++) {
					dataStr[i] = otherDiseaseOptions.get(i);
				}
				hebingDialog = new LsChooseDialog(mContext, dataStr);
				hebingDialog.setMultiple(true);
				hebingDialog.setHasNothingItemTop(true);
			}
			hebingDialog.show();
			hebingDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					if (hebingDialog.isChooseItem()) {
						String str = "";
						String posStr = "";
						for (int i = 0; i < cehcks.length; i++) {
							if (cehcks[i] != null) {
								str += otherDiseaseOptions.get(cehcks[i]) + ",";
								posStr += cehcks[i] + ",";
							}
						}
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						textBtnHebing.setText(str);
						textBtnHebing.setTag(posStr);
						hebingDialog.dismiss();
					} else {
						LsToast.show(mContext, "请选择！");
					}
				}
			});
		} else {
			LsToast.show(mContext, "没有数据");
		}
	}

	/**
	 * Checks the first page in the order sex, birthday, height, weight, waist and activity. The
	 * first missing tag shows a toast and stops, and values checked before it stay in
	 * healthParams. The flipper moves to the survey page only after all six pass.
	 */
	public void next() {
		if (textBtnSex.getTag() == null || StringUtil.isEmpty(textBtnSex.getTag().toString())) {
			LsToast.show(mContext, "请选择性别！");
			return;
		}
		healthParams.put("gender", textBtnSex.getTag().toString());
		if (textBtnBirgthday.getTag() == null || StringUtil.isEmpty(textBtnBirgthday.getTag().toString())) {
			LsToast.show(mContext, "请选择生日！");
			return;
		}
		healthParams.put("birthday", textBtnBirgthday.getTag().toString());

		if (textBtnHeight.getTag() == null || StringUtil.isEmpty(textBtnHeight.getTag().toString())) {
			LsToast.show(mContext, "请选择身高！");
			return;
		}
		healthParams.put("height", textBtnHeight.getTag().toString());

		if (textBtnWeight.getTag() == null || StringUtil.isEmpty(textBtnWeight.getTag().toString())) {
			LsToast.show(mContext, "请选择体重！");
			return;
		}
		healthParams.put("weight", textBtnWeight.getTag().toString());

		if (textBtnWaist.getTag() == null || StringUtil.isEmpty(textBtnWaist.getTag().toString())) {
			LsToast.show(mContext, "请选择腰围！");
			return;
		}
		healthParams.put("waistline", textBtnWaist.getTag().toString());

		if (textBtnSportlevel.getTag() == null || StringUtil.isEmpty(textBtnSportlevel.getTag().toString())) {
			LsToast.show(mContext, "请选择体力活动等级！");
			return;
		}
		healthParams.put("activity", textBtnSportlevel.getTag().toString());

		// Moves from child 0 to child 1; onBackPressed reverses this.
		layoutFlipper.showNext();

	}

	/**
	 * Checks the survey tags in the order family history, recent status, diagnosis time,
	 * treatment, other disease and complication, and stops at the first missing one. It then posts
	 * healthParams, which also holds the first-page values that next() put there.
	 */
	public void done() {
		if (textBtnTangfamily.getTag() == null || StringUtil.isEmpty(textBtnTangfamily.getTag().toString())) {
			LsToast.show(mContext, "请选择家族病史！");
			return;
		}
		healthParams.put("inheritance", textBtnTangfamily.getTag().toString());
		if (textBtnJinqi.getTag() == null || StringUtil.isEmpty(textBtnJinqi.getTag().toString())) {
			LsToast.show(mContext, "请选择近期状况！");
			return;
		}
		healthParams.put("recent_status", textBtnJinqi.getTag().toString());
		if (textBtnQuezhen.getTag() == null || StringUtil.isEmpty(textBtnQuezhen.getTag().toString())) {
			LsToast.show(mContext, "请选择确诊时间！");
			return;
		}
		healthParams.put("diagnosis_time", textBtnQuezhen.getTag().toString());
		if (textBtnMuqian.getTag() == null || StringUtil.isEmpty(textBtnMuqian.getTag().toString())) {
			LsToast.show(mContext, "请选择目前治疗方案！");
			return;
		}
		healthParams.put("treatment", textBtnMuqian.getTag().toString());

		if (textBtnHebing.getTag() == null || StringUtil.isEmpty(textBtnHebing.getTag().toString())) {
			LsToast.show(mContext, "请选择合并症！");
			return;
		}
		healthParams.put("other_disease", textBtnHebing.getTag().toString());

		if (textBtnBingfa.getTag() == null || StringUtil.isEmpty(textBtnBingfa.getTag().toString())) {
			LsToast.show(mContext, "请选择家并发症！");
			return;
		}
		healthParams.put("complication", textBtnBingfa.getTag().toString());

		// On success, stores a UserInfoBean with the current user id and the submitted height,
		// then opens MainActivity. finish() means going back from there does not return here. Any
		// exception on this path shows a retry toast instead.
		HttpUtil.post(healthParams, RequestCommand.REQUEST_ARCHIVE_SAVE, new BaseListener() {
			@Override
			public void onComplete(String context) {
				try {
					UserInfoBean userInfo = new UserInfoBean();
					userInfo.setUserId(UserManager.user.getUserid());
					// The height string comes from the height tag with its unit removed, e.g.
					// "172".
					userInfo.setHeight(Integer.parseInt(healthParams.get("height")));
					UserManager.getManager(mContext).saveUserInfo(userInfo);
					LsToast.show(mContext, "信息提交成功！");
					Intent i = new Intent();
					i.setClass(mContext, MainActivity.class);
					startActivity(i);
					finish();
				} catch (Exception e) {
					LogUtils.i(e.getLocalizedMessage());
					LsToast.show(HealthActivity.this, "系统异常，请重试");
				}

			}

			@Override
			public void onError(String err) {
				// The error text from the listener is shown to the user unchanged.
				LsToast.show(mContext, err);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// On the survey page, back returns to the first page and keeps what was entered; on the
		// first page it uses the normal back behaviour. The title bar's back button goes through
		// here too.
		if (layoutFlipper.getDisplayedChild() == 1) {
			layoutFlipper.showPrevious();
		} else {
			super.onBackPressed();
		}
	}

}
