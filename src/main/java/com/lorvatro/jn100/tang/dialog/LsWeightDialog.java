/*
 * Lets the user pick a body weight to one decimal place from four digit wheels: hundreds (0–2),
 * tens, units with a trailing dot, and tenths. Confirm checks that the total lies in 30–110 kg
 * before notifying the listener, and otherwise shows a toast. getData returns the same total as a
 * float followed by "kg". setDefaultValue splits a float weight back into the four wheel
 * positions.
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
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.picker.PickerAdapter;
import com.lorvatro.jn100.tang.widget.picker.PickerView;

public class LsWeightDialog extends Dialog implements DialogInterface.OnClickListener {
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

	/**
	 * Uses the given theme. The single-argument constructor uses progressdialogStyle instead.
	 */
	public LsWeightDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		initView();
	}

	protected LsWeightDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		initView();
	}

	public LsWeightDialog(Context context) {
		super(context, R.style.progressdialogStyle);
		this.mContext = context;
		initView();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * 获得体重
	 */
	public String getData() {
		// The units label has its dot removed before parsing, and the tenths digit is scaled by
		// 0.1f. So 0, 6, 5., 3 gives 60 + 5 + 0.3 and returns "65.3kg".
		float count = 0;
		count += Integer.parseInt(mpicker100.getSelectedItem()) * 100;
		count += Integer.parseInt(mpicker10.getSelectedItem()) * 10;
		count += Integer.parseInt(mpicker1.getSelectedItem().replace(".", ""));
		count += Integer.parseInt(mpicker0.getSelectedItem()) * 0.1f;
		return count + "kg";
	}

	private void initView() {
		this.setContentView(R.layout.dialog_weight);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.drop_dialog_anim);
		mpicker100 = (PickerView) findViewById(R.id.health_weight_100);
		mpicker10 = (PickerView) findViewById(R.id.health_weight_10);
		mpicker1 = (PickerView) findViewById(R.id.health_weight_1);
		mpicker0 = (PickerView) findViewById(R.id.health_weight_0);
		title = (LsTextView) findViewById(R.id.dialog_choose_title);
		yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
		noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
		this.yesBtn.setOnClickListener(BtnClick());
		this.noBtn.setOnClickListener(BtnClick());
		initChooseWeight();
		setTitle("选择体重(单位：kg)");
	}

	public void setTitle(String text) {
		title.setText(text);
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
					if (checkData()) {
						if (listener!=null) {
							// The array holds a fixed 0. The weight itself is available from
							// getData. Confirm does not dismiss the dialog.
							Integer[] values=new Integer[1];
							values[0]=0;
							listener.onclick(v, values);
						}					
					}else {
						LsToast.show(mContext, "体重的合理范围30~110kg");
					}
					break;
				}
			}
		};
	}

	/**
	 * Repeats the float sum from getData. Bounds are inclusive, so 30.0 and 110.0 pass while 29.9
	 * and 110.1 fail, even though the wheels can reach 299.9.
	 */
	private boolean checkData() {
		float count = 0;
		count += Integer.parseInt(mpicker100.getSelectedItem()) * 100;
		count += Integer.parseInt(mpicker10.getSelectedItem()) * 10;
		count += Integer.parseInt(mpicker1.getSelectedItem().replace(".", ""));
		count += Integer.parseInt(mpicker0.getSelectedItem()) * 0.1f;
		if (count>=30 && count<=110) {
			return true;
		}
		return false;
	}

	/**
	 * No initial selection is set here. The "." given to the units adapter is why the parsing code
	 * strips a dot from that wheel's label.
	 */
	private void initChooseWeight() {
		mpicker100.setAdapter(new PickerAdapter(0, 2, ""));
		mpicker10.setAdapter(new PickerAdapter(0, 9, ""));
		mpicker1.setAdapter(new PickerAdapter(0, 9, "."));
		mpicker0.setAdapter(new PickerAdapter(0, 9, ""));
	}
	
	/**
	 * The weight is scaled to tenths and truncated toward zero, then split into digits. For
	 * example, 72.46 becomes 724, which gives wheels 0, 7, 2, 4. The hundreds index only fits the
	 * 0–2 adapter for weights below 300.
	 */
	public void setDefaultValue(float weight){
		int value= (int) (weight*10);
		int v100 = value / 1000;
		int v10 = value / 100 % 10;
		int v1 = value / 10 % 10;
		int v0 = value % 10;
		mpicker100.setSelected(v100);
		mpicker10.setSelected(v10);
		mpicker1.setSelected(v1);
		mpicker0.setSelected(v0);
	}

}
