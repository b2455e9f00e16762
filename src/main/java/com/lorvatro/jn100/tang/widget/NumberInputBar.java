/*
 * Turns a set of on-screen key views into a numeric keypad that edits whichever TextView was last
 * passed to setFocusTextView. Each key click reaches onClick, which either appends a character or
 * deletes the last one. The new text is then reported through the optional OnInputChangeListener.
 */
package com.lorvatro.jn100.tang.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.StringUtil;

/**
 * 数字键盘
 */


public class NumberInputBar implements View.OnClickListener{
	private Context mContext;
	private View rootView;
	private TextView focusTextView;
	private OnInputChangeListener changeListener;

	public NumberInputBar(Context context,View rootV){
		mContext = context;
		rootView = rootV;
		initView();
	}

	/**
	 * Nothing is wired when the root view is null, so no key responds. The root must contain every
	 * key id, or findViewById returns null and this call throws.
	 */
	public void initView(){
		if(rootView != null){
			rootView.findViewById(R.id.num_00).setOnClickListener(this);
			rootView.findViewById(R.id.num_01).setOnClickListener(this);
			rootView.findViewById(R.id.num_02).setOnClickListener(this);
			rootView.findViewById(R.id.num_03).setOnClickListener(this);
			rootView.findViewById(R.id.num_04).setOnClickListener(this);
			rootView.findViewById(R.id.num_05).setOnClickListener(this);
			rootView.findViewById(R.id.num_06).setOnClickListener(this);
			rootView.findViewById(R.id.num_07).setOnClickListener(this);
			rootView.findViewById(R.id.num_08).setOnClickListener(this);
			rootView.findViewById(R.id.num_09).setOnClickListener(this);
			rootView.findViewById(R.id.num_negative).setOnClickListener(this);
			rootView.findViewById(R.id.num_point).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.num_01:addNum('1');break;
			case R.id.num_02:addNum('2');break;
			case R.id.num_03:addNum('3');break;
			case R.id.num_04:addNum('4');break;
			case R.id.num_05:addNum('5');break;
			case R.id.num_06:addNum('6');break;
			case R.id.num_07:addNum('7');break;
			case R.id.num_08:addNum('8');break;
			case R.id.num_09:addNum('9');break;
			case R.id.num_point:addNum('.');break;
			case R.id.num_00:addNum('0');break;
			// The negative key does not insert a minus sign; it removes the last character.
			case R.id.num_negative:cancelNum();break;
		}
	}
	
	private void addNum(char n){
		if(focusTextView != null){
			String str = focusTextView.getText().toString();
			// A second decimal point is dropped, and because of the early return the listener is
			// not told. Example: "1.2" plus '.' stays "1.2".
			if(n == '.' && str.contains(".")){
				return;
			}else if ("0".equals(str) && n != '.') {
				focusTextView.setText(n+"");
			}else {
				focusTextView.setText(str+n);
			}
		}
		
		if(changeListener != null){
			// This fires even with no focused view, passing a null view and an empty string.
			changeListener.onInputChange(focusTextView, focusTextView!=null?focusTextView.getText().toString():"");
		}
	}
	
	private void cancelNum(){
		if(focusTextView != null){
			String str = focusTextView.getText().toString();
			// Deleting from empty text leaves it unchanged but still notifies the listener below.
			if(!StringUtil.isEmpty(str) && str.length() > 0){
				focusTextView.setText(str.substring(0,str.length()-1));
			}
		}
		if(changeListener != null){
			changeListener.onInputChange(focusTextView, focusTextView!=null?focusTextView.getText().toString():"");
		}
	}

	public void setFocusTextView(TextView text){
		focusTextView = text;
	}
	
	public void setOnInputChangeListener(OnInputChangeListener changeListener){
		this.changeListener = changeListener;
	}

	public interface OnInputChangeListener{
		void onInputChange(TextView v,String str);
	}
}
