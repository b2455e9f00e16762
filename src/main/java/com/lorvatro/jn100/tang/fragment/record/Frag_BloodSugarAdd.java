/*
 * A screen for adding or editing one blood-sugar record, made up of a date, a time-of-day slot and
 * a glucose value, which it posts to the server. After the view is created, initView fills the
 * date from selectCal. It then takes its values from the fragment arguments when editing, or picks
 * the slot from the current clock when adding. Each text view keeps two values: its text is for
 * display, and its tag holds the raw value that save() reads and sends. isDishBefore is shared by
 * the slot setters and picks the colour scale used by the round score view.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.dialog.LsBrithdayDialog;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.dialog.LsNumInputDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.RoundScoreView;

import java.util.Calendar;

import roboguice.inject.InjectView;

public class Frag_BloodSugarAdd extends BaseFragment {

	@InjectView(R.id.app_back)
	private ImageView appBack;
	@InjectView(R.id.frag_bloodsugar_add_date)
	private LsTextView dateText;
	@InjectView(R.id.frag_bloodsugar_add_time)
	private LsTextView timeText;
	@InjectView(R.id.frag_bloodsugar_add_roundscore_text)
	private LsTextView numText;
	@InjectView(R.id.frag_bloodsugar_add_roundscore)
	private RoundScoreView roundScoewView;
	@InjectView(R.id.frag_bloodsugar_add_roundscore_text_bg)
	private ImageView numTextBg;

	/**
	 * The three dialogs are created on first click and reused on later opens.
	 */
	private LsNumInputDialog dialogNuminput;
	private LsBrithdayDialog dialogDate;
	private LsChooseDialog dialogTime;
	/**
	 * Set through setSelectCal before the view is created. It is also replaced from the date tag
	 * each time the date dialog opens.
	 */
	private Calendar selectCal;
	/**
	 * True for a before-meal slot. Every slot setter uses the same rule: an even index below the
	 * last entry gives true, and an odd index or the last entry gives false. With seven slot
	 * names, index 4 gives true while 5 and 6 give false.
	 */
	private boolean isDishBefore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_bloodsugar_add, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	public void initView() {
		appBack.setOnClickListener(this);
		// Calendar.MONTH counts from zero, so it gets +1. Month index 2 becomes 3 and is padded to
		// "03", and day 5 becomes "05". The label uses the 年/月/日 characters, while the tag uses
		// the dash form year-03-05 that save() sends.
		if (selectCal != null) {
			String dateStr = "";
			int year = selectCal.get(Calendar.YEAR);
			int month = selectCal.get(Calendar.MONTH) + 1;
			int day = selectCal.get(Calendar.DATE);

			dateStr += (year + "年");
			dateStr += ((month < 10) ? ("0" + month) : month + "");
			dateStr += ("月");
			dateStr += ((day < 10) ? ("0" + day) : day + "");
			dateStr += ("日");
			String tagDate="";
			tagDate+=(year+"-");
			tagDate += ((month < 10) ? ("0" + month) : month + "");
			tagDate+="-";
			tagDate += ((day < 10) ? ("0" + day) : day + "");
			
			dateText.setText(dateStr);
			dateText.setTag(tagDate+"");
		}
		// A Bundle means edit mode. Its values overwrite the date just set from selectCal.
		Bundle bundle = getArguments();
		if (bundle != null) { // 来自编辑
			String date = bundle.getString("date");
			int type = bundle.getInt("type");
			float glucose = bundle.getFloat("glucose");
			setDefaultValue(date, type, glucose);
		} else { // 来自新增

			String[] timeNames = getResources().getStringArray(
					R.array.bloodsugar_time);
			// The slot index comes from the current time and is then used directly as an index
			// into timeNames.
			int curType = LsUtil.getBloodSugarTime(Calendar.getInstance());
			// even entries are before a meal; the last entry never is
			if (curType < timeNames.length - 1) {
				if (curType % 2 == 0) {
					isDishBefore = true;
				} else {
					isDishBefore = false;
				}
			} else {
				isDishBefore = false;
			}
			// A value that is already shown is recoloured because isDishBefore may have changed.
			// 35 is the scale maximum, matching the number dialog's upper bound.
			if (roundScoewView.getScoreValue() > 0) {
				roundScoewView
						.setFloatColor(getRoundScoreViewColor(roundScoewView
								.getScoreValue()));
				roundScoewView.setScoreValue(roundScoewView.getScoreValue(),
						35f);
			}
			// The tag stores the slot index as a string, and save() sends it as "type".
			timeText.setText(timeNames[curType]);
			timeText.setTag(curType + "");
		}
	}

	@Override
	public void refreshView() {
		super.refreshView();
		// Only edit mode re-applies the arguments. Add mode keeps whatever the user has picked.
		Bundle bundle = getArguments();
		if (bundle != null) { // 来自编辑
			String date = bundle.getString("date");
			int type = bundle.getInt("type");
			float glucose = bundle.getFloat("glucose");
			setDefaultValue(date, type, glucose);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_bloodsugar_add_img:
		case R.id.frag_bloodsugar_add_right_text:
			Frag_BloodSugarReport fragBloodSugarReport = new Frag_BloodSugarReport();
			showFrag(fragBloodSugarReport);
			break;
		case R.id.frag_bloodsugar_add_save:
			save();
			break;
		case R.id.app_back:
			onBack();
			break;
		case R.id.frag_bloodsugar_add_date_btn:
			if (dialogDate == null) {
				dialogDate = new LsBrithdayDialog(mContext, true, true);
			}
			// Seeds the picker from the date already chosen, so reopening starts there. Without a
			// tag, it falls back to selectCal as given.
			if (dateText.getTag() != null
					&& !StringUtil.isEmpty(dateText.getTag() + "")) {
				selectCal = StringUtil.getCalendarByStr(dateText.getTag() + "");
			}
			dialogDate.setDefaultDate(selectCal);
			dialogDate.show();
			// The listener is set again on every open. It splits the dialog's result on "-" into
			// year, month and day, so that result must have the same dash form as the tag.
			dialogDate.setListener(new LsChooseDialog.ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] cehcks) {
					String pickedDate = dialogDate.getData();

					String[] parts = pickedDate.split("-");
					String dateStr = "";
					dateStr += (parts[0] + "年");
					dateStr += (parts[1] + "月");
					dateStr += (parts[2] + "日");
					dateText.setText(dateStr);
					dateText.setTag(pickedDate + "");
					dialogDate.dismiss();
				}
			});
			break;
		case R.id.frag_bloodsugar_add_time_btn:
			final String[] timeNames = getResources().getStringArray(
					R.array.bloodsugar_time);
			if (dialogTime == null) {
				// The slot names are passed in only when the dialog is first built.
				dialogTime = new LsChooseDialog(mContext, timeNames);
			}
			dialogTime.setTitle("请选择");

			dialogTime.show();
			dialogTime.setListener(new LsChooseDialog.ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] cehcks) {
					// With nothing chosen, a toast is shown and the dialog stays open.
					if (dialogTime.isChooseItem()) {
						if (cehcks[0] < timeNames.length - 1) {
							if (cehcks[0] % 2 == 0) {
								isDishBefore = true;
							} else {
								isDishBefore = false;
							}
						} else {
							isDishBefore = false;
						}
						// The new slot can change before/after-meal, so an existing value is
						// repainted with the new scale.
						if (roundScoewView.getScoreValue() > 0) {
							roundScoewView
									.setFloatColor(getRoundScoreViewColor(roundScoewView
											.getScoreValue()));
							roundScoewView.setScoreValue(
									roundScoewView.getScoreValue(), 35f);
						}
						timeText.setText(timeNames[cehcks[0]]);
						timeText.setTag(cehcks[0] + "");
						dialogTime.dismiss();
					} else {
						LsToast.show(mContext, "请选择！");
					}
				}
			});
			break;
		case R.id.frag_bloodsugar_add_roundscore_text_bg:
		case R.id.frag_bloodsugar_add_roundscore_text_unit:
		case R.id.frag_bloodsugar_add_roundscore_text:
			// Decimal input, the 1.1 to 35 range and the close listener are all set up once,
			// together with the dialog.
			if (dialogNuminput == null) {
				dialogNuminput = new LsNumInputDialog(mContext);
				dialogNuminput.setShowDecimal(true);
				dialogNuminput.setValueExtent(1.1f, 35f);
				dialogNuminput
						.setOnWindowListener(new LsNumInputDialog.OnWindowClose() {

							@Override
							public void onWindowClose(boolean isConfirm,
									float value) {
								if (isConfirm) {
									// The text shows the float as it is, while the tag holds
									// StringUtil.getNumberStr(value, 1), which is the string
									// save() posts.
									numText.setText(value + "");
									numText.setTag(StringUtil.getNumberStr(
											value, 1));

									numTextBg
											.setImageResource(R.drawable.frag_bloodsugar_add_roundscore_hastext);
									roundScoewView
											.setFloatColor(getRoundScoreViewColor(value));
									roundScoewView.setScoreValue(value, 35f);
								}
							}
						});
			}
			dialogNuminput.show();
			break;

		default:
			break;
		}
	}

	/**
	 * The result depends on isDishBefore, so callers update the slot state before asking for a
	 * colour.
	 */
	public int getRoundScoreViewColor(float value) {
		return LsUtil.getBloodSugarColor(value, isDishBefore);
	}

	private void save() {
		// Each check reads the tag rather than the text. The checks run in order: date, then slot,
		// then value. The first missing one shows its toast and stops the save.
		if (dateText.getTag() == null
				|| StringUtil.isEmpty(dateText.getTag() + "")) {
			LsToast.show(mContext, "请选择记录日期");
			return;
		}
		final String date = dateText.getTag() + "";
		if (timeText.getTag() == null
				|| StringUtil.isEmpty(timeText.getTag() + "")) {
			LsToast.show(mContext, "请选择记录时间段");
			return;
		}
		final String type = timeText.getTag() + "";

		if (numText.getTag() == null
				|| StringUtil.isEmpty(numText.getTag() + "")) {

			LsToast.show(mContext, "请输入血糖值");
			return;
		}
		final String glucose = numText.getTag() + "";

		RequestParams params = new RequestParams();
		params.put("date", date);
		params.put("type", type);
		params.put("glucose", glucose);
		// The progress dialog is closed in both callbacks, so an error or a success never leaves
		// it open.
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEGLUCOSE,
				new BaseListener() {

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String context) {
						closeProgressDialog();
						LsToast.show(mContext, "血糖值记录成功！");
						// After a successful save, the screen is left.
						onBack();

					}
				});
	}

	private void setDefaultValue(String date, int type, float glucose) {
		// The date must be dash-separated into at least three parts, and type must be a valid
		// index into the slot names.
		String[] parts = date.split("-");
		String dateStr = "";
		dateStr += (parts[0] + "年");
		dateStr += (parts[1] + "月");
		dateStr += (parts[2] + "日");
		if (dateText != null) {
			dateText.setText(dateStr);
			dateText.setTag(date);
		}
		

		String[] timeNames = getResources()
				.getStringArray(R.array.bloodsugar_time);

		if (type < timeNames.length - 1) {
			if (type % 2 == 0) {
				isDishBefore = true;
			} else {
				isDishBefore = false;
			}
		} else {
			isDishBefore = false;
		}
		timeText.setText(timeNames[type]);
		timeText.setTag(type + "");

		// A glucose of zero or below counts as no value. Clearing the tag makes save() ask for a
		// value, and the empty-state background is restored.
		if (glucose > 0) {
			numText.setText(glucose + "");
			numText.setTag(StringUtil.getNumberStr(glucose, 1));

			numTextBg
					.setImageResource(R.drawable.frag_bloodsugar_add_roundscore_hastext);
		} else {
			numText.setText("");
			numText.setTag(null);

			numTextBg
					.setImageResource(R.drawable.frag_bloodsugar_add_roundscore_notext);
		}

		// This runs even for zero, so the round view is reset whenever there is no value.
		roundScoewView.setFloatColor(getRoundScoreViewColor(glucose));
		roundScoewView.setScoreValue(glucose, 35f);
	}

	/**
	 * Holds the date that is shown when the view is first set up.
	 */
	public Calendar getSelectCal() {
		return selectCal;
	}

	/**
	 * Only takes effect if called before onViewCreated runs initView. Opening the date dialog also
	 * replaces it.
	 */
	public void setSelectCal(Calendar selectCal) {
		this.selectCal = selectCal;
	}
}
