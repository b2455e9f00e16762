/*
 * Shows and edits a user's health record. On view creation it fetches the stored record, fills
 * each row's text with a readable value, and puts the raw value in the row's tag. Rows are changed
 * through dialogs. Each row's tag is the state shared by loading, the dialog listeners and save;
 * save reads the tags in a fixed order, stops at the first empty one, and otherwise posts them.
 * Three multi-choice rows load their options from the server on first click through
 * createDataFormServer, which then builds and caches the dialog. Every dialog confirmation sets
 * isUpdateUnSave, and onBack uses it to ask before leaving; only a successful save or a discard
 * clears it.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.database.bean.UserInfoBean;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBrithdayDialog;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog.ChooseBtnListener;
import com.lorvatro.jn100.tang.dialog.LsHeightDialog;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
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
 * 健康档案
 */
public class Frag_Health_Record extends BaseFragment {

	@InjectView(R.id.app_title)
	private LsTextView title;

	@InjectView(R.id.app_right)
	private LsTextView appRight;

	@InjectView(R.id.app_back)
	private ImageView appBack;

	/**
	 * Each row pairs a clickable layout with a text view. The text shows the readable value and
	 * the tag holds the raw value that save sends, so a row whose tag is null counts as not
	 * filled.
	 */
	@InjectView(R.id.health_layout_sex)
	private LinearLayout layoutBtnSex;
	@InjectView(R.id.health_text_sex)
	private LsTextView textBtnSex;
	@InjectView(R.id.health_layout_birthday)
	private LinearLayout layoutBtnBirgthday;
	@InjectView(R.id.health_text_birthday)
	private LsTextView textBtnBirgthday;
	@InjectView(R.id.health_layout_height)
	private LinearLayout layoutBtnHeight;
	@InjectView(R.id.health_text_height)
	private LsTextView textBtnHeight;
	@InjectView(R.id.health_layout_weight)
	private LinearLayout layoutBtnWeight;
	@InjectView(R.id.health_text_weight)
	private LsTextView textBtnWeight;
	@InjectView(R.id.health_layout_waist)
	private LinearLayout layoutBtnWaist;
	@InjectView(R.id.health_text_waist)
	private LsTextView textBtnWaist;
	@InjectView(R.id.health_layout_sportslevel)
	private LinearLayout layoutBtnSportlevel;
	@InjectView(R.id.health_text_sportslevel)
	private LsTextView textBtnSportlevel;
	@InjectView(R.id.health_layout_tangtype)
	private LinearLayout layoutBtnTangtype;
	@InjectView(R.id.health_text_tangtype)
	private LsTextView textBtnTangtype;
	@InjectView(R.id.health_layout_tangfamily)
	private LinearLayout layoutBtnTangfamily;
	@InjectView(R.id.health_text_tangfamily)
	private LsTextView textBtnTangfamily;
	@InjectView(R.id.health_layout_jinqi)
	private LinearLayout layoutBtnJinqi;
	@InjectView(R.id.health_text_jinqi)
	private LsTextView textBtnJinqi;
	@InjectView(R.id.health_layout_quezhen)
	private RelativeLayout layoutBtnQuezhen;
	@InjectView(R.id.health_text_quezhen)
	private LsTextView textBtnQuezhen;
	@InjectView(R.id.health_layout_muqian)
	private LinearLayout layoutBtnMuqian;
	@InjectView(R.id.health_text_muqian)
	private LsTextView textBtnMuqian;
	@InjectView(R.id.health_layout_bingfa)
	private LinearLayout layoutBtnBingfa;
	@InjectView(R.id.health_text_bingfa)
	private LsTextView textBtnBingfa;
	@InjectView(R.id.health_layout_hebing)
	private LinearLayout layoutBtnHebing;
	@InjectView(R.id.health_text_hebing)
	private LsTextView textBtnHebing;

	/**
	 * Both buttons are hidden in initView; saving goes through the right-hand text in the title
	 * bar instead.
	 */
	@InjectView(R.id.health_next)
	private Button nextBtn;
	@InjectView(R.id.health_done)
	private Button doneBtn;
	// 用来判断是否有数据更改没有保存。
	public boolean isUpdateUnSave = false;

	// 近期状况、并发症、合并症的选项（从服务器获取）
	private List<String> recentStatusOptions = new ArrayList<String>();
	/**
	 * The dialog built from each list shows its items in list order, so a position the dialog
	 * returns indexes the same list.
	 */
	private List<String> complicationOptions = new ArrayList<String>();
	private List<String> otherDiseaseOptions = new ArrayList<String>();

	/**
	 * Dialogs are created on first click and kept, so later clicks reuse the same instance. The
	 * choose and date dialogs get their default selection only at creation, while the height,
	 * weight and waist defaults are set again on each click.
	 */
	private LsChooseDialog sexDialog;
	private LsBrithdayDialog birthdayDialog;
	private LsHeightDialog heightDialog;
	private LsWeightDialog weightDialog;
	private LsWaistDialog waistDialog;
	private LsChooseDialog sportlevelDialog;
	private LsChooseDialog tangFamilyDialog;
	private LsBrithdayDialog quezhenDialog;
	private LsChooseDialog muqianDialog;
	private LsChooseDialog bingfaDialog;
	private LsChooseDialog hebingDialog;
	private LsChooseDialog jinqiDialog;

	/**
	 * This object is reused across every save: each call overwrites the same keys, and the success
	 * handler reads height back from it.
	 */
	private RequestParams healthParams = new RequestParams();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the layout_ attributes of the layout's root
		// element are not applied against a container.
		View view = inflater.inflate(R.layout.frag_health_record, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView reads the injected view fields, so it runs only after the super call.
		initView();
	}

	/* 初始化视图 */
	private void initView() {
		// Registers this fragment as the click handler for every row and both title buttons, then
		// loads the stored record; all clicks arrive in onClick.
		title.setText("健康档案");
		appRight.setText("保存");
		appRight.setTextColor(getResources().getColor(R.color.blue));
		nextBtn.setVisibility(View.GONE);
		doneBtn.setVisibility(View.GONE);
		appBack.setOnClickListener(this);
		appRight.setOnClickListener(this);
		layoutBtnSex.setOnClickListener(this);
		layoutBtnBirgthday.setOnClickListener(this);
		layoutBtnHeight.setOnClickListener(this);
		layoutBtnWeight.setOnClickListener(this);
		layoutBtnWaist.setOnClickListener(this);
		layoutBtnSportlevel.setOnClickListener(this);
		layoutBtnTangtype.setOnClickListener(this);
		layoutBtnTangfamily.setOnClickListener(this);
		layoutBtnJinqi.setOnClickListener(this);
		layoutBtnQuezhen.setOnClickListener(this);
		layoutBtnMuqian.setOnClickListener(this);
		layoutBtnBingfa.setOnClickListener(this);
		layoutBtnHebing.setOnClickListener(this);
		initData();
	}

	private void initData() {
		// Both callbacks close the progress dialog, so it stays up for exactly this one request.
		showProgressDialog();
		HttpUtil.post(new RequestParams(), RequestCommand.REQUEST_ARCHIVE_GETINFOS, new BaseListener() {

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
					JsonObject json = gson.fromJson(context, JsonObject.class);
					// gender is read without a has check, so an absent field throws and the catch
					// shows the error toast, leaving the rows filled so far as they are. A value
					// other than 1 or 2 leaves the sex row empty with a null tag.
					if (json.get("gender").getAsInt() == 1) {
						textBtnSex.setText("男");
						textBtnSex.setTag("1");
					} else if (json.get("gender").getAsInt() == 2) {
						textBtnSex.setText("女");
						textBtnSex.setTag("2");
					}
					// Date strings are kept as received; the birthday dialog later splits the tag
					// on '-' to preselect the date.
					if (json.has("birthday") && !StringUtil.isEmpty(json.get("birthday").getAsString())) {
						textBtnBirgthday.setText(json.get("birthday").getAsString());
						textBtnBirgthday.setTag(json.get("birthday").getAsString());
					}
					// Zero or negative numbers are treated as not set, which leaves the tag null
					// so the dialogs fall back to their defaults.
					if (json.has("height") && json.get("height").getAsInt() > 0) {
						textBtnHeight.setText(json.get("height").getAsInt() + "cm");
						textBtnHeight.setTag(json.get("height").getAsInt() + "");
					}
					if (json.has("weight") && json.get("weight").getAsFloat() > 0.0f) {
						textBtnWeight.setText(json.get("weight").getAsFloat() + "kg");
						textBtnWeight.setTag(json.get("weight").getAsFloat() + "");
					}
					if (json.has("waistline") && json.get("waistline").getAsInt() > 0) {
						textBtnWaist.setText(json.get("waistline").getAsInt() + "cm");
						textBtnWaist.setTag(json.get("waistline").getAsInt() + "");
					}
					// activity is used directly as an index into sportlevel_lv, the same array the
					// level dialog uses for the row text, so the server value and the dialog
					// position share one numbering.
					if (json.has("activity") && json.get("activity").getAsInt() > -1) {
						String[] sportlevelLv = getResources().getStringArray(R.array.sportlevel_lv);
						textBtnSportlevel.setText(sportlevelLv[json.get("activity").getAsInt()]);
						textBtnSportlevel.setTag(json.get("activity").getAsInt() + "");
					}
					if (json.has("inheritance") && json.get("inheritance").getAsInt() > -1) {
						String[] dataStr = { "无", "直系亲属有", "非系亲属有" };
						textBtnTangfamily.setText(dataStr[json.get("inheritance").getAsInt()]);
						// Unlike most rows, this tag is an Integer, not a String; every reader
						// calls toString on it first, so both forms parse the same.
						textBtnTangfamily.setTag(json.get("inheritance").getAsInt());
					}
					String str = "";
					String posStr = "";
					// Each element is an object with id and val: the vals are joined for display
					// and the ids for the tag. For [{id:3,val:A},{id:5,val:B}] the text becomes
					// A,B and the tag 3,5, which createJinqiDialog later parses into the dialog's
					// default selection.
					if (json.has("recent_status") && json.get("recent_status").getAsJsonArray().size() > 0) {
						str = "";
						posStr = "";
						for (JsonElement element : json.get("recent_status").getAsJsonArray()) {
							str += element.getAsJsonObject().get("val").getAsString() + ",";
							posStr += element.getAsJsonObject().get("id").getAsInt() + ",";
						}
						// The loop appends a comma after every item, so for a non-empty array both
						// strings end in a comma and drop it together.
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						textBtnJinqi.setText(str);
						textBtnJinqi.setTag(posStr);
					}
					if (json.has("diagnosis_time") && !StringUtil.isEmpty(json.get("diagnosis_time").getAsString())) {
						textBtnQuezhen.setText(json.get("diagnosis_time").getAsString() + "");
						textBtnQuezhen.setTag(json.get("diagnosis_time").getAsString() + "");
					}
					// treatment indexes the same four labels the treatment dialog offers, so a
					// value of 2 loads as the third label and later preselects the third item.
					if (json.has("treatment") && json.get("treatment").getAsInt() > -1) {
						String[] dataStrMuqian = { "无", "药物", "胰岛素", "胰岛素和药物" };
						textBtnMuqian.setText(dataStrMuqian[json.get("treatment").getAsInt()]);
						textBtnMuqian.setTag(json.get("treatment").getAsInt() + "");
					}
					if (json.has("complication") && json.get("complication").getAsJsonArray().size() > 0) {
						str = "";
						posStr = "";
						for (JsonElement element : json.get("complication").getAsJsonArray()) {
							str += element.getAsJsonObject().get("val").getAsString() + ",";
							posStr += element.getAsJsonObject().get("id").getAsInt() + ",";
						}
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						textBtnBingfa.setText(str);
						textBtnBingfa.setTag(posStr);
					}
					if (json.has("other_disease") && json.get("other_disease").getAsJsonArray().size() > 0) {
						str = "";
						posStr = "";
						for (JsonElement element : json.get("other_disease").getAsJsonArray()) {
							str += element.getAsJsonObject().get("val").getAsString() + ",";
							posStr += element.getAsJsonObject().get("id").getAsInt() + ",";
						}
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						textBtnHebing.setText(str);
						textBtnHebing.setTag(posStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure, such as an absent field or a wrong JSON type, stops the
					// filling at that point; rows already set keep their values.
					LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
					LsToast.show(getActivity(), "系统异常，请重试");
				}
			}
		});
	}

	@Override
	public boolean onBack() {
		// Returns true in both branches. When changes are unsaved, a confirm dialog decides:
		// saving calls save, which does not leave the page, while discarding clears the flag and
		// calls onBack again, which then takes the else branch and goes back.
		if (isUpdateUnSave) {
			LsJudgeDialog dialog = new LsJudgeDialog(mContext, new LsJudgeDialog.JudgeListener() {

				@Override
				public void onclick(View v, boolean isSave) {
					if (isSave) {
						save();
					} else {
						// The flag must be cleared before the recursive call, or onBack would show
						// the same dialog again.
						isUpdateUnSave = false;
						onBack();
					}
				}
			});
			dialog.setTitle("提示");
			dialog.setBtnText("取消", "确定");
			dialog.setContextText("您有更新的数据没有保存，是否需要保存？");
			dialog.show();
		} else {
			back2LastFrag(null);
		}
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
		// Casts the parent fragment to Frag_Health; with any other parent this throws
		// ClassCastException.
		case R.id.frag_health_record_check:
			((Frag_Health) getParentFragment()).showHealthReport();
			break;
		case R.id.health_layout_sex:
			if (sexDialog == null) {
				String[] sexStr = { "男", "女" };
				sexDialog = new LsChooseDialog(mContext, sexStr);
				// The tag holds 1 or 2 while dialog positions start at 0, so subtracting one maps
				// 1 to the first item and 2 to the second.
				if (textBtnSex.getTag() != null) {
					sexDialog.setDefaultValue(Integer.parseInt(textBtnSex.getTag().toString()) - 1);
				}
			}
			sexDialog.setTitle("请选择性别");
			sexDialog.show();
			// The listener is set again on each click and replaces the previous one. The sex tag
			// is stored as 1 for the first item and 2 otherwise.
			sexDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					// isChooseItem guards against confirming with nothing picked: the dialog is
					// not dismissed and a toast asks for a choice.
					if (sexDialog.isChooseItem()) {
						if (checks[0] == 0) {
							textBtnSex.setText("男");
							textBtnSex.setTag("1");
						} else {
							textBtnSex.setText("女");
							textBtnSex.setTag("2");
						}
						sexDialog.dismiss();
						isUpdateUnSave = true;
					} else {
						LsToast.show(mContext, "请选择性别！");
					}
				}
			});
			break;
		case R.id.health_layout_birthday:
			if (birthdayDialog == null) {
				birthdayDialog = new LsBrithdayDialog(mContext);
				if (textBtnBirgthday.getTag() != null) {
					try {
						// The tag is read as year, month and day separated by '-'. For 1980-05-17
						// the calendar gets year 1980, month 4 because Calendar months start at 0,
						// and day 17. Any other shape throws, and the dialog opens without a
						// preset date.
						String[] date = textBtnBirgthday.getTag().toString().split("-");
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, Integer.parseInt(date[0]));
						cal.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
						cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
						birthdayDialog.setDefaultDate(cal);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			birthdayDialog.show();
			birthdayDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					// The string from getData becomes both text and tag, so it must stay in the
					// year-month-day form that the preset code above splits.
					String birthdayStr = birthdayDialog.getData();
					textBtnBirgthday.setText(birthdayStr + "");
					textBtnBirgthday.setTag(birthdayStr + "");
					birthdayDialog.dismiss();
					isUpdateUnSave = true;
				}
			});
			break;
		case R.id.health_layout_height:
			if (heightDialog == null) {
				heightDialog = new LsHeightDialog(mContext);
			}
			// Unlike the choose dialogs, the default is set on every click: the saved height if
			// there is one, otherwise 160 when sex is 2 and 170 for sex 1 or no sex chosen.
			if (textBtnHeight.getTag() != null) {
				int height = Integer.parseInt(textBtnHeight.getTag().toString());
				heightDialog.setDefaultValue(height);
			} else {
				int sex = 0;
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
			heightDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					String dataStr = heightDialog.getData();
					textBtnHeight.setText(dataStr + "");
					// getData carries the unit for display, and stripping it keeps a bare number
					// in the tag. A dialog value of 172cm gives the tag 172, which save sends as
					// height and parses as an int after success.
					textBtnHeight.setTag(dataStr.replace("cm", "") + "");
					heightDialog.dismiss();
					isUpdateUnSave = true;
				}
			});
			break;
		case R.id.health_layout_weight:
			if (weightDialog == null) {
				weightDialog = new LsWeightDialog(mContext);
			}
			if (textBtnWeight.getTag() != null) {
				// Weight is a float, so the tag is parsed with parseFloat. Without a saved weight
				// the default is 55.0 when sex is 2 and 65.0 otherwise.
				float weight = Float.parseFloat(textBtnWeight.getTag().toString());
				weightDialog.setDefaultValue(weight);
			} else {
				int sex = 0;
				if (textBtnSex.getTag() != null && !StringUtil.isEmpty(textBtnSex.getTag().toString())) {
					sex = Integer.parseInt(textBtnSex.getTag().toString());
				}
				if (sex == 2) {
					weightDialog.setDefaultValue(55.0f);
				} else {
					weightDialog.setDefaultValue(65.0f);
				}
			}
			weightDialog.show();
			weightDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					String dataStr = weightDialog.getData();
					textBtnWeight.setText(dataStr + "");
					// Stripping the unit leaves a bare number: 65.5kg becomes the tag 65.5, which
					// save sends as weight.
					textBtnWeight.setTag(dataStr.replace("kg", "") + "");
					weightDialog.dismiss();
					isUpdateUnSave = true;
				}
			});
			break;
		case R.id.health_layout_waist:
			if (waistDialog == null) {
				waistDialog = new LsWaistDialog(mContext);
			}
			if (textBtnWaist.getTag() != null) {
				int waist = Integer.parseInt(textBtnWaist.getTag().toString());
				waistDialog.setDefaultValue(waist);
			} else {
				// Waist has a single default of 75 whatever the sex.
				waistDialog.setDefaultValue(75);
			}
			waistDialog.show();
			waistDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					String dataStr = waistDialog.getData();
					textBtnWaist.setText(dataStr + "");
					textBtnWaist.setTag(dataStr.replace("cm", "") + "");
					waistDialog.dismiss();
					isUpdateUnSave = true;
				}
			});
			break;
		case R.id.health_layout_sportslevel:
			// Read on every click because the listener below captures it. The dialog lists the
			// descriptions from sportlevel_dsc, while the row shows the entry at the same position
			// in sportlevel_lv, so both arrays must stay aligned.
			String[] sportlevelLv = getResources().getStringArray(R.array.sportlevel_lv);
			if (sportlevelDialog == null) {
				String[] sportlevelStr = getResources().getStringArray(R.array.sportlevel_dsc);
				sportlevelDialog = new LsChooseDialog(mContext, sportlevelStr);
				if (textBtnSportlevel.getTag() != null) {
					// This tag is already the 0-based position, so it passes through without the
					// minus one used for sex.
					sportlevelDialog.setDefaultValue(Integer.parseInt(textBtnSportlevel.getTag().toString()));
				}
			}
			sportlevelDialog.setTitle("请选择体力活动等级");
			sportlevelDialog.show();
			sportlevelDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					if (sportlevelDialog.isChooseItem()) {
						textBtnSportlevel.setText(sportlevelLv[checks[0]]);
						textBtnSportlevel.setTag(checks[0] + "");
						sportlevelDialog.dismiss();
						isUpdateUnSave = true;
					} else {
						LsToast.show(mContext, "请选择运动等级！");

					}
				}
			});
			break;
		// This row only sets fixed text: it gets no tag, sets no unsaved flag and is not part of
		// save.
		case R.id.health_layout_tangtype:
			// 一般为二型糖尿病
			textBtnTangtype.setText("二型糖尿病");
			break;
		case R.id.health_layout_tangfamily:
			// Declared final so the listener can index it; it must keep the same order as the
			// array used when loading inheritance.
			final String[] dataStr = { "无", "直系亲属有", "非系亲属有" };
			if (tangFamilyDialog == null) {
				tangFamilyDialog = new LsChooseDialog(mContext, dataStr);
				if (textBtnTangfamily.getTag() != null) {
					tangFamilyDialog.setDefaultValue(Integer.parseInt(textBtnTangfamily.getTag().toString()));
				}
			}
			tangFamilyDialog.setTitle("请选择");
			tangFamilyDialog.show();
			tangFamilyDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					if (tangFamilyDialog.isChooseItem()) {
						textBtnTangfamily.setText(dataStr[checks[0]]);
						// As when loading, the tag is stored as an Integer position.
						textBtnTangfamily.setTag(checks[0]);
						tangFamilyDialog.dismiss();
						isUpdateUnSave = true;
					} else {
						LsToast.show(mContext, "请选择！");
					}
				}
			});
			break;
		case R.id.health_layout_jinqi:
			// The three multi-choice rows share createDataFormServer, whose type number picks the
			// option list, dialog and request: 1 here, 2 for complications, 3 for other diseases.
			createDataFormServer(1);
			break;
		case R.id.health_layout_quezhen:
			if (quezhenDialog == null) {
				// Uses the same date dialog class as birthday, built with an extra true argument;
				// the preset date comes from the tag in the same way.
				quezhenDialog = new LsBrithdayDialog(mContext, true);
				if (textBtnQuezhen.getTag() != null) {
					try {
						String[] date = textBtnQuezhen.getTag().toString().split("-");
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, Integer.parseInt(date[0]));
						cal.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
						cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
						quezhenDialog.setDefaultDate(cal);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			quezhenDialog.show();
			quezhenDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					// The month from getDataInt is treated as 1-based, hence the minus one. chosen
					// keeps the current time of day, and integer division turns both times into
					// whole days since the epoch, so only a later day number is rejected: today
					// 19000 with chosen 19001 fails, while 19000 with 19000 passes. The division
					// works on UTC millis, so the day boundary is UTC midnight.
					int[] values = quezhenDialog.getDataInt();
					Calendar chosen = Calendar.getInstance();
					chosen.set(values[0], values[1] - 1, values[2]);
					int today = (int) (Calendar.getInstance().getTimeInMillis() / 1000 / 60 / 60 / 24);
					int chosenDay = (int) (chosen.getTimeInMillis() / 1000 / 60 / 60 / 24);
					if (today < chosenDay) {
						LsToast.show(mContext, "您选择的日期有误！");
					} else {
						String diagnosisDate = quezhenDialog.getData();
						textBtnQuezhen.setText(diagnosisDate + "");
						textBtnQuezhen.setTag(diagnosisDate + "");
						quezhenDialog.dismiss();
						isUpdateUnSave = true;
					}
				}
			});
			break;
		case R.id.health_layout_muqian:
			// Positions 0 to 3 are the treatment codes; the loader indexes the same four labels
			// with the server value.
			final String[] dataStrMuqian = { "无", "药物", "胰岛素", "胰岛素和药物" };
			if (muqianDialog == null) {
				muqianDialog = new LsChooseDialog(mContext, dataStrMuqian);
				if (textBtnMuqian.getTag() != null) {
					muqianDialog.setDefaultValue(Integer.parseInt(textBtnMuqian.getTag().toString()));
				}
			}
			muqianDialog.setTitle("请选择");
			muqianDialog.show();
			muqianDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					if (muqianDialog.isChooseItem()) {
						textBtnMuqian.setText(dataStrMuqian[checks[0]]);
						textBtnMuqian.setTag(checks[0] + "");
						muqianDialog.dismiss();
						isUpdateUnSave = true;
					} else {
						LsToast.show(mContext, "请选择！");
					}
				}
			});
			break;
		case R.id.health_layout_bingfa:
			createDataFormServer(2);
			break;
		case R.id.health_layout_hebing:
			createDataFormServer(3);
			break;
		}
	}

	/**
	 * Shows the cached dialog when its option list is filled and the dialog exists. Otherwise it
	 * posts the type to the symptom request; the response is read as a JSON array of strings and
	 * appended to the matching list. The create method for that type then builds and shows the
	 * dialog, or shows a toast when the list is still empty.
	 */
	public void createDataFormServer(int type) {
		switch (type) {
		case 1:
			if (recentStatusOptions.size() > 0) {
				if (jinqiDialog != null) {
					jinqiDialog.show();
					// Returning here skips the request; the listener set when the dialog was built
					// stays attached.
					return;
				}
			}
			break;
		case 2:
			if (complicationOptions.size() > 0) {
				if (bingfaDialog != null) {
					bingfaDialog.show();
					return;
				}
			}
			break;
		case 3:
			if (otherDiseaseOptions.size() > 0) {
				if (hebingDialog != null) {
					hebingDialog.show();
					return;
				}
			}
			break;
		}
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("type", type + "");
		HttpUtil.post(params, RequestCommand.REQUEST_ARCHIVE_GETSYMPTOM, new BaseListener() {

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
					JsonArray array = gson.fromJson(context, JsonArray.class);
					// Items are appended, not replaced. A parse error stops the filling part way,
					// but the create call below still runs with whatever was added.
					for (int i = 0; i < array.size(); i++) {
						switch (type) {
						case 1:
							recentStatusOptions.add(array.get(i).getAsString());
							break;
						case 2:
							complicationOptions.add(array.get(i).getAsString());
							break;
						case 3:
							otherDiseaseOptions.add(array.get(i).getAsString());
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs even after a failed parse, so an empty list ends in the no-data toast
				// from the create method.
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
	 * Builds the multi-select dialog only once, from recentStatusOptions in list order, and later
	 * calls reuse it. The default selection comes from the row's tag, and only at creation.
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
				if (textBtnJinqi.getTag() != null) {
					// The comma-separated tag becomes the default selection: a tag of 0,2 yields
					// [0, 2]. A non-numeric piece throws NumberFormatException out of this method.
					String[] ids = textBtnJinqi.getTag().toString().split(",");
					int[] id = new int[ids.length];
					int i = 0;
					for (String idStr : ids) {
						id[i++] = Integer.parseInt(idStr);
					}
					jinqiDialog.setDefaultValue(id);
				}
			}
			jinqiDialog.show();
			// Set on every call here; the cached-dialog path in createDataFormServer skips this
			// method and keeps the earlier listener.
			jinqiDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					if (jinqiDialog.isChooseItem()) {
						String str = "";
						String posStr = "";
						for (int i = 0; i < checks.length; i++) {
							// checks can hold null entries, which are skipped; the others are
							// positions in the option list.
							if (checks[i] != null) {
								str += recentStatusOptions.get(checks[i]) + ",";
								// The tag stores the positions of the chosen items in recentStatusOptions,
								// joined by commas, and save sends this string as recent_status.
								// For example, choosing positions 0 and 2 gives "0,2".
								posStr += (checks[i]) + ",";
							}
						}
						// With at least one non-null position, both strings end in a comma and
						// lose it together; if every entry is null, both stay empty.
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						textBtnJinqi.setText(str);
						textBtnJinqi.setTag(posStr);
						jinqiDialog.dismiss();
						isUpdateUnSave = true;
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
	 * This is the complication dialog, built the same way as the recent-status dialog but backed
	 * by complicationOptions.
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
				// Same parsing of the tag into a default selection as the recent-status dialog: a
				// tag of 1,4 preselects positions 1 and 4.
				if (textBtnBingfa.getTag() != null) {
					String[] ids = textBtnBingfa.getTag().toString().split(",");
					int[] id = new int[ids.length];
					int i = 0;
					for (String idStr : ids) {
						id[i++] = Integer.parseInt(idStr);
					}
					bingfaDialog.setDefaultValue(id);
				}
			}
			bingfaDialog.show();
			bingfaDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					if (bingfaDialog.isChooseItem()) {
						String str = "";
						String posStr = "";
						for (int i = 0; i < checks.length; i++) {
							// Null entries are skipped; the joined positions become the
							// complication value that save sends.
							if (checks[i] != null) {
								str += complicationOptions.get(checks[i]) + ",";
								posStr += checks[i] + ",";
							}
						}
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						textBtnBingfa.setText(str);
						textBtnBingfa.setTag(posStr);
						bingfaDialog.dismiss();
						isUpdateUnSave = true;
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
	 * This is the other-disease dialog, built the same way but backed by otherDiseaseOptions.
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
				// The tag parses into a default selection as in the other two dialogs, and only
				// when this dialog is first built.
				if (textBtnHebing.getTag() != null) {
					String[] ids = textBtnHebing.getTag().toString().split(",");
					int[] id = new int[ids.length];
					int i = 0;
					for (String idStr : ids) {
						id[i++] = Integer.parseInt(idStr);
					}
					hebingDialog.setDefaultValue(id);
				}
			}
			hebingDialog.show();
			hebingDialog.setListener(new ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					if (hebingDialog.isChooseItem()) {
						String str = "";
						String posStr = "";
						for (int i = 0; i < checks.length; i++) {
							// Null entries are skipped; the joined positions become the
							// other_disease value that save sends.
							if (checks[i] != null) {
								str += otherDiseaseOptions.get(checks[i]) + ",";
								posStr += checks[i] + ",";
							}
						}
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						textBtnHebing.setText(str);
						textBtnHebing.setTag(posStr);
						hebingDialog.dismiss();
						isUpdateUnSave = true;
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
	 * The unsaved flag is cleared only once the server has taken the data, so a save that stops at
	 * a missing field or fails leaves it set, and the back key still asks.
	 */
	public void save() {
		// The checks run in a fixed order, and the first row with a null or empty tag stops the
		// save with its own toast. Keys already put stay in healthParams from this call or an
		// earlier one.
		if (textBtnSex.getTag() != null && !StringUtil.isEmpty(textBtnSex.getTag().toString())) {
			healthParams.put("gender", textBtnSex.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择性别！");
			return;
		}
		if (textBtnBirgthday.getTag() != null && !StringUtil.isEmpty(textBtnBirgthday.getTag().toString())) {
			healthParams.put("birthday", textBtnBirgthday.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择生日！");
			return;
		}
		if (textBtnHeight.getTag() != null && !StringUtil.isEmpty(textBtnHeight.getTag().toString())) {
			healthParams.put("height", textBtnHeight.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择身高！");
			return;
		}
		if (textBtnWeight.getTag() != null && !StringUtil.isEmpty(textBtnWeight.getTag().toString())) {
			healthParams.put("weight", textBtnWeight.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择体重！");
			return;
		}
		if (textBtnWaist.getTag() != null && !StringUtil.isEmpty(textBtnWaist.getTag().toString())) {
			healthParams.put("waistline", textBtnWaist.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择腰围！");
			return;
		}
		if (textBtnSportlevel.getTag() != null && !StringUtil.isEmpty(textBtnSportlevel.getTag().toString())) {
			healthParams.put("activity", textBtnSportlevel.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择体力活动等级！");
			return;
		}
		if (textBtnTangfamily.getTag() != null && !StringUtil.isEmpty(textBtnTangfamily.getTag().toString())) {
			healthParams.put("inheritance", textBtnTangfamily.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择家族病史！");
			return;
		}
		if (textBtnJinqi.getTag() != null && !StringUtil.isEmpty(textBtnJinqi.getTag().toString())) {
			healthParams.put("recent_status", textBtnJinqi.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择近期状况！");
			return;
		}
		if (textBtnQuezhen.getTag() != null && !StringUtil.isEmpty(textBtnQuezhen.getTag().toString())) {
			healthParams.put("diagnosis_time", textBtnQuezhen.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择确诊时间！");
			return;
		}
		if (textBtnMuqian.getTag() != null && !StringUtil.isEmpty(textBtnMuqian.getTag().toString())) {
			healthParams.put("treatment", textBtnMuqian.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择目前治疗方案！");
			return;
		}
		// other_disease is checked before complication, so when both are missing the toast names
		// the other-disease row first.
		if (textBtnHebing.getTag() != null && !StringUtil.isEmpty(textBtnHebing.getTag().toString())) {
			healthParams.put("other_disease", textBtnHebing.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择合并症！");
			return;
		}
		if (textBtnBingfa.getTag() != null && !StringUtil.isEmpty(textBtnBingfa.getTag().toString())) {
			healthParams.put("complication", textBtnBingfa.getTag().toString());
		} else {
			LsToast.show(mContext, "请选择家并发症！");
			return;
		}
		// Reaching this point means all twelve checks passed, and the request carries every key
		// put above.
		showProgressDialog();
		HttpUtil.post(healthParams, RequestCommand.REQUEST_ARCHIVE_SAVE, new BaseListener() {

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				// The flag is cleared before the local update, so a failure below still counts as
				// saved and onBack no longer asks.
				isUpdateUnSave = false;
				try {
					// Only the user id and height are copied to the local user record. Height is
					// parsed from the value that was sent, such as 172, and a non-integer value
					// lands in the catch, which shows the exception message instead of the success
					// toast.
					UserInfoBean userInfo = new UserInfoBean();
					userInfo.setUserId(UserManager.user.getUserid());
					userInfo.setHeight(Integer.parseInt(healthParams.get("height")));
					UserManager.getManager(mContext).saveUserInfo(userInfo);
					LsToast.show(mContext, "信息提交成功！");
				} catch (Exception e) {
					LsToast.show(mContext, e.getLocalizedMessage());
				}
			}

			@Override
			public void onError(String err) {
				// On failure the flag stays set, so leaving the page still prompts.
				closeProgressDialog();
				LsToast.show(mContext, err);
			}
		});
	}
}
