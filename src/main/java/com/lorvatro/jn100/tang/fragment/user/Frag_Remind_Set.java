/*
 * Edits one reminder clock. It fills the time, repeat-day and type fields from the clock held by
 * the parent Frag_Remind, or clears them for a new clock. The user changes each field through a
 * time or choice dialog, and add() posts the result to the server. The chosen repeat days and type
 * are kept as comma-separated index strings in the views' tags, which add() reads back, while the
 * visible text is for display only. An id of 0 means a new clock, whose returned bean is also
 * saved to the local ClockBean table. A nonzero id means an update, and after a successful save
 * onBack hands control back to the parent's list.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.database.BaseManager;
import com.lorvatro.jn100.tang.database.bean.ClockBean;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.dialog.LsTimeDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;

import roboguice.inject.InjectView;

/**
 * @title 提醒设置
 */
public class Frag_Remind_Set extends BaseFragment {

	@InjectView(R.id.frag_remind_add)
	private Button addBtn;
	@InjectView(R.id.frag_remind_time_text)
	private LsTextView timeText;
	@InjectView(R.id.frag_remind_repeat_text)
	private LsTextView repeatText;
	@InjectView(R.id.frag_remind_type_text)
	private LsTextView typeText;
	@InjectView(R.id.app_title)
	private LsTextView title;
	@InjectView(R.id.app_back)
	private ImageView appBack;

	private LsChooseDialog dialogType;
	private LsChooseDialog dialogRepeat;
	private LsTimeDialog dialogTime;
	/**
	 * Positions in this array are the day numbers stored in ClockBean.week and in repeatText's
	 * tag, so 0 is 周一 and 6 is 周日; reordering it changes what saved clocks mean.
	 */
	public static final String[] listRepeat = new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/**
	 * The position here is the type number sent to the server and read from ClockBean.getType();
	 * listMessage below lines up with it entry for entry.
	 */
	public static final String[] listType = new String[] { "量血压", "用药提醒", "胰岛素提醒", "访医提醒", "其他" };
	public static final String[] listMessage = new String[] { "您的血压测量提醒时间到了", "您的用药提醒时间到了", "您的胰岛素提醒时间到了", "您的访医提醒时间到了", "您的提醒时间到了" };
	private BaseManager<ClockBean> clockManager;
	/**
	 * Server id of the clock being edited; 0 marks a new clock. add() sends it unchanged and its
	 * callback uses it to choose between update and insert handling.
	 */
	private int id = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.frag_remind_set, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		title.setText("提醒设置");
		appBack.setOnClickListener(this);
		// Created here, before initViewData, because add() later uses it to store newly created
		// clocks.
		clockManager = new BaseManager<ClockBean>(mContext, ClockBean.class);
		initViewData();

		((Frag_Remind) getParentFragment()).setFragRemindList(false);
	}

	@Override
	public void refreshView() {
		super.refreshView();
		// Re-reads the parent's current clock so the form shows whichever clock was chosen after
		// the view was first built.
		initViewData();
	}

	private void initViewData() {
		// The parent decides the mode: a non-null clock means editing it, and null means creating
		// a new one.
		ClockBean clock = ((Frag_Remind) getParentFragment()).getClock();
		if (clock != null) {
			id = clock.getId();
			timeText.setText(clock.getTime());

			// week is a comma-separated list of day indexes such as "0,2,4", and each one is
			// parsed and mapped through listRepeat; a non-numeric or out-of-range entry throws
			// here.
			String[] dayIndexes = clock.getWeek().split(",");
			String repeatStr = "";
			for (String str : dayIndexes) {
				int p = Integer.parseInt(str);
				repeatStr += Frag_Remind_Set.listRepeat[p] + " ";
			}
			// all seven days selected
			if (repeatStr.length() == 21)
				repeatStr = "每天";
			repeatText.setText(repeatStr);
			// The tag keeps the raw index string so add() can send it unchanged and the repeat
			// dialog can preselect those days.
			repeatText.setTag(clock.getWeek());

			typeText.setText(listType[clock.getType()]);
			// The tag holds the Integer type, which add() turns into its string form for the
			// request.
			typeText.setTag(clock.getType());
			addBtn.setText("修改");
		} else {
			// Resetting id and the tags matters because the same fragment is reused through
			// refreshView; a leftover tag would let add() pass validation with the previous
			// clock's values.
			id = 0;
			timeText.setText("");
			repeatText.setText("");
			repeatText.setTag(null);
			typeText.setText("");
			typeText.setTag(null);
			addBtn.setText("添加");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.app_back:
			onBack();
			break;

		case R.id.frag_remind_time:
			// The time dialog is created once and reused, and its listener writes the chosen time
			// straight into timeText.
			if (dialogTime == null) {
				dialogTime = new LsTimeDialog(mContext);
				dialogTime.setListener(new BaseListener() {

					@Override
					public void onError(String err) {
					}

					@Override
					public void onComplete(String context) {
						timeText.setText(context);
						dialogTime.dismiss();
					}
				});
			}
			// Preselects the time already shown; an empty field leaves the dialog at its own
			// default.
			if (!StringUtil.isEmpty(timeText.getText().toString())) {
				dialogTime.setDefaultValue(timeText.getText().toString());
			}
			dialogTime.show();
			break;

		case R.id.frag_remind_repeat:
			if (dialogRepeat == null) {
				// Preselected days come from the tag only when the dialog is first built; later
				// openings reuse the dialog as it is.
				dialogRepeat = new LsChooseDialog(mContext, listRepeat);
				dialogRepeat.setMultiple(true);
				if (repeatText.getTag() != null) {
					String[] ids = repeatText.getTag().toString().split(",");
					int[] checked = new int[ids.length];
					int k = 0;
					for (String d : ids) {
						checked[k++] = Integer.parseInt(d);
					}
					dialogRepeat.setDefaultValue(checked);
				}
			}
			dialogRepeat.setTitle("请选重复方式");
			dialogRepeat.show();
			dialogRepeat.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					// Null entries in the returned array are skipped, and each non-null entry is a
					// listRepeat index appended to both the label and the index string.
					if (dialogRepeat.isChooseItem()) {
						String str = "";
						String posStr = "";
						for (int i = 0; i < cehcks.length; i++) {
							if (cehcks[i] != null) {
								str += Frag_Remind_Set.listRepeat[cehcks[i]] + " ";
								posStr += cehcks[i] + ",";
							}
						}
						// Each day name is two characters plus a space, so choosing all seven
						// gives 7 × 3 = 21 characters and the label becomes 每天; the tag still
						// keeps the full list, "0,1,2,3,4,5,6".
						if (str.length() == 21)
							str = "每天";

						// Drops the trailing comma so the tag matches the stored week format, for
						// example "1,3," becomes "1,3".
						if (posStr.endsWith(","))
							posStr = posStr.substring(0, posStr.length() - 1);

						repeatText.setText(str);
						repeatText.setTag(posStr);
						dialogRepeat.dismiss();
					} else {
						LsToast.show(mContext, "请选重复方式！");
					}
				}
			});
			break;

		case R.id.frag_remind_type:
			if (dialogType == null) {
				dialogType = new LsChooseDialog(mContext, listType);
				// Single choice, so the tag normally holds one index, though it is still split on
				// commas like the repeat tag.
				dialogType.setMultiple(false);
				if (typeText.getTag() != null) {
					String[] ids = typeText.getTag().toString().split(",");
					int[] checked = new int[ids.length];
					int k = 0;
					for (String d : ids) {
						checked[k++] = Integer.parseInt(d);
					}
					dialogType.setDefaultValue(checked);
				}
			}
			dialogType.setTitle("请选提醒类型");
			dialogType.show();
			dialogType.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					if (dialogType.isChooseItem()) {
						String str = "";
						String posStr = "";
						for (int i = 0; i < cehcks.length; i++) {
							if (cehcks[i] != null) {
								str += Frag_Remind_Set.listType[cehcks[i]] + ",";
								posStr += cehcks[i] + ",";
							}
						}
						// Strips the trailing separator from both strings, for example "用药提醒,"
						// becomes "用药提醒" and "1," becomes "1".
						if (str.endsWith(",")) {
							str = str.substring(0, str.length() - 1);
							posStr = posStr.substring(0, posStr.length() - 1);
						}
						typeText.setText(str);
						typeText.setTag(posStr);

						dialogType.dismiss();
					} else {
						LsToast.show(mContext, "请选提醒类型！");
					}
				}
			});
			break;

		case R.id.frag_remind_add:
			add();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		((Frag_Remind) getParentFragment()).showRemindList();
		// Returning true marks the back press as handled once the parent has switched to its list.
		return true;
	}

	/**
	 * click add btn
	 */
	private void add() {
		// The order of these checks decides which message the user sees first: time, then repeat
		// days, then type.
		if (StringUtil.isEmpty(timeText.getText().toString())) {
			LsToast.show(mContext, "请选择提醒时间");
		} else if (repeatText.getTag() == null) {
			LsToast.show(mContext, "请选择重复方式");
		} else if (typeText.getTag() == null) {
			LsToast.show(mContext, "请选择提醒类型");
		} else {
			// This local id shadows the field, so the callback reads the field through
			// Frag_Remind_Set.this.id.
			String id = this.id + "";
			String time = timeText.getText().toString() + "";
			String week = repeatText.getTag().toString() + "";
			String type = typeText.getTag().toString() + "";

			RequestParams params = new RequestParams();

			params.put("id", id);
			params.put("time", time);
			params.put("week", week);
			params.put("type", type);
			params.put("status", "1");

			showProgressDialog();
			// HttpUtil.post may refresh the token first or fail at once when offline; in each case
			// the result comes through this listener, which closes the progress dialog.
			HttpUtil.post(params, RequestCommand.REQUEST_USER_SETMYCLOCK, new BaseListener() {

				@Override
				public void onError(String err) {
					closeProgressDialog();
					LsToast.show(mContext, err);
				}

				@Override
				public void onComplete(String context) {
					closeProgressDialog();
					try {
						// An update keeps nothing locally; only a new clock (id 0) is parsed from
						// the response data and inserted into the local table.
						if (Frag_Remind_Set.this.id > 0) {
							LsToast.show(mContext, "闹钟修改成功！");
						} else {
							Gson gson = new Gson();
							ClockBean clock = gson.fromJson(context, ClockBean.class);
							clockManager.add(clock);
							LsToast.show(mContext, "闹钟设置成功！");
						}

						// Reached only when the toast and the local insert did not throw; after an
						// exception the fragment stays on the form.
						onBack();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

		}
	}

}
