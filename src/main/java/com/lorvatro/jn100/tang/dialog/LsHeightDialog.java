/*
 * Lets the user pick a height in centimetres with three digit pickers and validates it before
 * notifying a listener. initView reuses the weight layout, hides its fourth picker, wires both
 * buttons to a listener built by BtnClick and seeds the pickers through initChooseHeight. On
 * confirm, checkData rebuilds the number from the three selections and calls listener only when
 * the height lies between 140 and 200 inclusive; otherwise a toast is shown and the dialog stays
 * open. The listener receives only a placeholder array, so it reads the value through getData.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.picker.PickerAdapter;
import com.lorvatro.jn100.tang.widget.picker.PickerView;

public class LsHeightDialog extends Dialog implements DialogInterface.OnClickListener {
	
	/**
	 * Pickers for the hundreds, tens and ones digits of the height.
	 */
	private PickerView mpicker100,mpicker10,mpicker1,mpicker0;
	
	private Button yesBtn, noBtn;
	private LsTextView title;
	public LsChooseDialog.ChooseBtnListener listener;

	public void setListener(LsChooseDialog.ChooseBtnListener listener) {
		this.listener = listener;
	}

	private Context mContext;
	
	public LsHeightDialog(Context context, int theme) {
		super(context, R.style.progressdialogStyle);
		mContext = context;
		initView();
	}
	
	

	protected LsHeightDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		initView();
	}


	public LsHeightDialog(Context context) {
		super(context, R.style.progressdialogStyle);
		this.mContext = context;
		initView();
	}

	public void onClick(DialogInterface dialog, int which) {
	}

	public String getData() {
		// Each picker's selected text must parse as an integer. Example: selections 1, 8 and 3
		// give 183cm.
		int _100 = Integer.parseInt(mpicker100.getSelectedItem());
		int _10 = Integer.parseInt(mpicker10.getSelectedItem());
		int _1 = Integer.parseInt(mpicker1.getSelectedItem());
		return (_100*100+_10*10+_1)+"cm";
	}

	
	private void initView() {
		setContentView(R.layout.dialog_weight);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.drop_dialog_anim);
		
		mpicker100 = (PickerView) findViewById(R.id.health_weight_100);
		mpicker10 = (PickerView) findViewById(R.id.health_weight_10);
		mpicker1 = (PickerView) findViewById(R.id.health_weight_1);
		mpicker0 = (PickerView) findViewById(R.id.health_weight_0);
		mpicker0.setVisibility(View.GONE);
		title = (LsTextView) findViewById(R.id.dialog_choose_title);
		yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
		noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
		yesBtn.setOnClickListener(BtnClick());
		noBtn.setOnClickListener(BtnClick());
		initChooseHeight();
		
		this.setTitle("选择身高(单位：cm)");
	}
	
	public void setTitle(String str){
		title.setText(str);
	}


	public View.OnClickListener BtnClick(){
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_choose_cancel:
					// Cancel dismisses the dialog; confirm never closes it and leaves that to the
					// listener.
					dismiss();
					break;
				case R.id.dialog_choose_confirm:
					if(checkData()){
						if (listener != null) {
							// A placeholder selection; the actual height has to be read through
							// getData.
							Integer [] selection = {0};
							listener.onclick(v, selection);
						}
					}else{
						LsToast.show(mContext, "身高的合理范围140~200cm");
					}
					break;
				}
			}

		};
	}
	
	private boolean checkData(){
		int _100 = Integer.parseInt(mpicker100.getSelectedItem());
		int _10 = Integer.parseInt(mpicker10.getSelectedItem());
		int _1 = Integer.parseInt(mpicker1.getSelectedItem());
		int height = _100*100+_10*10+_1;
		// Example: digits 2, 5 and 0 give 250, which is outside the range, so confirm only shows
		// the toast.
		if(height<140 || height > 200){
			return false;
		}
		return true;
	}
	
	private void initChooseHeight(){
		
		// The hundreds picker gets bounds 0 and 2, the tens and ones pickers 0 and 9.
		PickerAdapter adapterA = new PickerAdapter(0, 2, "");
		PickerAdapter adapterB = new PickerAdapter(0, 9, "");
		PickerAdapter adapterC = new PickerAdapter(0, 9, "");
		mpicker100.setAdapter(adapterA);
		mpicker10.setAdapter(adapterB);
		mpicker1.setAdapter(adapterC);
		mpicker100.setSelected(1);
		mpicker10.setSelected(7);
		mpicker1.setSelected(0);
	}
	
	/**
	 * Splits val into decimal digits, e.g. 165 gives 1, 6 and 5; a value of 1000 or more passes a
	 * hundreds part above 9, e.g. 1234 gives 12.
	 */
	public void setDefaultValue(int val){
		int _100 = val/100;
		int _10 = (val/10)%10;
		int _1 = val%10;
		mpicker100.setSelected(_100);
		mpicker10.setSelected(_10);
		mpicker1.setSelected(_1);
		
	}


	
}
