/*
 * Lets the user pick a waist size in whole centimetres from three digit wheels: hundreds (0–1),
 * tens (0–9) and units (0–9). It reuses the weight layout and hides that layout's fourth wheel.
 * The wheels start at 0, 7, 5, which is 75 cm. Confirm checks that the sum lies in 40–110 before
 * notifying the listener, and otherwise shows a toast. getData rebuilds the same sum as a string
 * such as "75cm".
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.picker.PickerAdapter;
import com.lorvatro.jn100.tang.widget.picker.PickerView;

public class LsWaistDialog extends Dialog implements DialogInterface.OnClickListener {
	private PickerView mpicker100;
	private PickerView mpicker10;
	private PickerView mpicker1;
	private PickerView mpicker0;
	private LsTextView title;
	private Button yesBtn;
	private Button noBtn;
	private Context mContext;
	public LsChooseDialog.ChooseBtnListener listener;

	public void setListener(LsChooseDialog.ChooseBtnListener listener) {
		this.listener = listener;
	}

	public LsWaistDialog(Context context, int theme) {
		super(context, R.style.progressdialogStyle);
		this.mContext = context;
		initView();
	}

	protected LsWaistDialog(Context context, boolean cancelable,
							OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		initView();
	}

	public LsWaistDialog(Context context) {
		super(context, R.style.progressdialogStyle);
		this.mContext = context;
		initView();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * 获得腰围
	 */
	public String getData() {
		// Each wheel's label is parsed as an integer and weighted by its place value, so 0, 8, 2
		// gives 82 and returns "82cm".
		int count = 0;
		count += Integer.parseInt(mpicker100.getSelectedItem()) * 100;
		count += Integer.parseInt(mpicker10.getSelectedItem()) * 10;
		count += Integer.parseInt(mpicker1.getSelectedItem());
		return count + "cm";
	}

	private void initView() {
		this.setContentView(R.layout.dialog_weight);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.drop_dialog_anim);
		// The hundreds wheel gets a larger maximum text size than the other two. dip2px converts
		// it to pixels for this screen.
		mpicker100 = (PickerView) findViewById(R.id.health_weight_100);
		mpicker100.setmMaxTextSize(LsUtil.dip2px(getContext(), 36));
		mpicker10 = (PickerView) findViewById(R.id.health_weight_10);
		mpicker10.setmMaxTextSize(LsUtil.dip2px(getContext(), 24));
		mpicker1 = (PickerView) findViewById(R.id.health_weight_1);
		mpicker1.setmMaxTextSize(LsUtil.dip2px(getContext(), 24));
		// The fourth wheel is hidden, gets no adapter, and is never read in this dialog.
		mpicker0 = (PickerView) findViewById(R.id.health_weight_0);
		mpicker0.setVisibility(View.GONE);
		title = (LsTextView) findViewById(R.id.dialog_choose_title);
		yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
		noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
		this.yesBtn.setOnClickListener(BtnClick());
		this.noBtn.setOnClickListener(BtnClick());
		initChooseWaist();
		setTitle("选择腰围(单位：cm)");
	}

	/**
	 * This overloads Dialog.setTitle(CharSequence) rather than overriding it. A String argument
	 * picks this method and writes to the layout's title view, so title must already be found,
	 * which initView does before calling it.
	 */
	public void setTitle(String text) {
		title.setText(text);
	}

	public View.OnClickListener BtnClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_choose_cancel:
						dismiss();
						break;
					case R.id.dialog_choose_confirm:
						// The array passed on always holds a fixed 0. The chosen size itself is
						// available from getData. Confirm leaves the dialog open whether or not
						// the check passes.
						if (checkData()) {
							if (listener != null) {
								Integer[] values = new Integer[1];
								values[0] = 0;
								listener.onclick(v, values);
							}
						}else {
							LsToast.show(mContext, "腰围合理范围应该在40~110cm之间");
						}
						break;
				}
			}
		};
	}

	/**
	 * Uses the same sum as getData. Bounds are inclusive, so 40 and 110 pass while 39 and 111
	 * fail, even though the wheels can reach 199.
	 */
	private boolean checkData() {
		int count = 0;
		count += Integer.parseInt(mpicker100.getSelectedItem()) * 100;
		count += Integer.parseInt(mpicker10.getSelectedItem()) * 10;
		count += Integer.parseInt(mpicker1.getSelectedItem());
		if (count >= 40 && count <= 110) {
			return true;
		}
		return false;
	}

	/**
	 * Every adapter starts at 0, so a selection index equals the digit it shows.
	 */
	private void initChooseWaist() {
		mpicker100.setAdapter(new PickerAdapter(0, 1, ""));
		mpicker10.setAdapter(new PickerAdapter(0, 9, ""));
		mpicker1.setAdapter(new PickerAdapter(0, 9, ""));
		mpicker100.setSelected(0);
		mpicker10.setSelected(7);
		mpicker1.setSelected(5);
	}

	/**
	 * Splits the value into digits, so 82 gives 0, 8, 2. The indexes only fit the adapters for
	 * 0–199, and the caller must keep to that range.
	 */
	public void setDefaultValue(int value) {
		int v100 = value / 100;
		int v10 = value / 10 % 10;
		int v1 = value % 10;
		mpicker100.setSelected(v100);
		mpicker10.setSelected(v10);
		mpicker1.setSelected(v1);

	}

}
