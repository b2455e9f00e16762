/*
 * Shows a centered, full-width dialog with an hour picker (00–23) and a minute picker (00–59),
 * both first set to the device's current time. Confirm joins the two selected labels into an
 * "HH:mm" string and passes it to the listener, but does not dismiss the dialog. Cancel only
 * dismisses.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.widget.picker.PickerAdapter;
import com.lorvatro.jn100.tang.widget.picker.PickerView;

import java.util.Calendar;

public class LsTimeDialog extends Dialog {
	private PickerView mpickerHours;
	private PickerView mpickerMinutes;
	private Button yesBtn;
	private Button noBtn;
	private Context mContext;
	private BaseListener listener;

	public LsTimeDialog(Context context, int theme) {
		super(context, R.style.progressdialogStyle);
		this.mContext = context;
		initView();
	}

	protected LsTimeDialog(Context context, boolean cancelable,
						   OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		initView();
	}

	public LsTimeDialog(Context context) {
		super(context, R.style.progressdialogStyle);
		this.mContext = context;
		initView();
	}

	/**
	 * setContentView must run first because findViewById looks up views in that layout, and every
	 * later step uses them.
	 */
	private void initView() {
		this.setContentView(R.layout.dialog_time);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.drop_dialog_anim);
		mpickerHours = (PickerView) findViewById(R.id.dialog_time_hours);
		mpickerMinutes = (PickerView) findViewById(R.id.dialog_time_minutes);
		yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
		noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
		this.yesBtn.setOnClickListener(BtnClick());
		this.noBtn.setOnClickListener(BtnClick());
		initChooseTime();
		setTitle("选择时间");
	}

	/**
	 * Each call builds a new listener that switches on the clicked view's id, so one type serves
	 * both buttons.
	 */
	public View.OnClickListener BtnClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_choose_cancel:
					dismiss();
					break;
				case R.id.dialog_choose_confirm:
					// The labels are already zero-padded, so hours "09" and minutes "05" give
					// "09:05". With no listener set, confirm does nothing.
					String timeStr="";
					timeStr += mpickerHours.getSelectedItem();
					timeStr += ":";
					timeStr += mpickerMinutes.getSelectedItem();
					if (listener!=null) {
						listener.onComplete(timeStr);
					}
					break;
				}
			}
		};
	}

	/**
	 * Label i is the two-digit form of i, so a picker index equals its value. At 14:07 the pickers
	 * select indexes 14 and 7. HOUR_OF_DAY runs 0–23, which matches the 24 labels.
	 */
	private void initChooseTime() {
		String[] listHours = new String[24];
		for (int i = 0; i < 24; i++) {
			listHours[i] = i < 10 ? ("0" + i) : ("" + i);
		}
		String[] listMinutes = new String[60];
		for (int i = 0; i < 60; i++) {
			listMinutes[i] = i < 10 ? ("0" + i) : ("" + i);
		}
		mpickerHours.setAdapter(new PickerAdapter(listHours));
		mpickerMinutes.setAdapter(new PickerAdapter(listMinutes));
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		mpickerHours.setSelected(hour);
		mpickerMinutes.setSelected(minutes);
	}

	public BaseListener getListener() {
		return listener;
	}

	public void setListener(BaseListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Both parts are parsed before either picker moves, so "8:30" selects indexes 8 and 30. A null
	 * string, one without ":" or a non-number throws, and the catch prints it and leaves the
	 * selection unchanged. Range is not checked here.
	 */
	public void setDefaultValue(String times){
		try {
			String[] time=times.split(":");
			int hour = Integer.parseInt(time[0]);
			int minutes = Integer.parseInt(time[1]);
			mpickerHours.setSelected(hour);
			mpickerMinutes.setSelected(minutes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
