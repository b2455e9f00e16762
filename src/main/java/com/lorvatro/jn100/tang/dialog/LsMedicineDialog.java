/*
 * Offers two pickers, one for a medicine name taken from the data array and one for a dose, and
 * notifies a listener when confirm is tapped. initView fills the dose picker with thirty entries
 * from 0.5 to 15.0 in steps of 0.5, each followed by 粒. The listener gets only a placeholder
 * array, so it reads the chosen entries through getMpickerName and getMpickerValue. Cancel
 * dismisses the dialog, while confirm leaves closing to the listener.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.widget.picker.PickerAdapter;
import com.lorvatro.jn100.tang.widget.picker.PickerView;

public class LsMedicineDialog extends Dialog {
	
	private String [] data;
	private PickerView mpickerName,mpickerValue;

	
	private Button yesBtn, noBtn;
	public LsChooseDialog.ChooseBtnListener listener;

	public void setListener(LsChooseDialog.ChooseBtnListener listener) {
		this.listener = listener;
	}
    private int mCurrName , mCurrNameSelectPos ;
    private int mCurrValue, mCurrValueSelectPos ;

	private Context mContext;
	
	public LsMedicineDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initView();
	}
	
	

	protected LsMedicineDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		initView();
	}


	public LsMedicineDialog(Context context, String [] data) {
		super(context, R.style.progressdialogStyle);
		this.mContext = context;
		this.data = data;
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.dialog_medicine);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.drop_dialog_anim);
		
		mpickerName = (PickerView) findViewById(R.id.dialog_medicine_name);
		mpickerValue = (PickerView) findViewById(R.id.dialog_medicine_value);
		yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
		noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
		yesBtn.setOnClickListener(BtnClick());
		noBtn.setOnClickListener(BtnClick());
		// Example: i = 1 gives 0.5粒, i = 3 gives 1.5粒 and i = 30 gives 15.0粒, since float
		// concatenation prints these values with one decimal place.
		float curV=0.5f;
		String[] valueStr = new String[30];
		for(int i=1;i<=30;i++){
			valueStr[i-1]=(curV*i)+"粒";
		}
		// data is only set by the array constructor; the other constructors pass null here.
		mpickerName.setAdapter(new PickerAdapter(data));
		mpickerValue.setAdapter(new PickerAdapter(valueStr));
	}
	


	public View.OnClickListener BtnClick(){
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_choose_cancel:
					dismiss();
					break;
				case R.id.dialog_choose_confirm:
						if (listener != null) {
							Integer [] selection = {0};
							listener.onclick(v, selection);
						}
					break;
				}
			}

		};
	}
	
	public PickerView getMpickerName() {
		return mpickerName;
	}



	public PickerView getMpickerValue() {
		return mpickerValue;
	}

	
}
