/*
 * A confirm/cancel dialog with a title and content text that reports which button was tapped.
 * initView inflates the layout, sizes the window to full width with wrapped height, and makes the
 * dialog the click handler of both buttons. onClick cancels the dialog and then calls listener
 * with true for confirm or false for cancel. The listener is called without a null check, so it
 * must be set before either button is tapped.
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
import com.lorvatro.jn100.tang.widget.LsTextView;

public class LsJudgeDialog extends Dialog implements View.OnClickListener{
	
	public interface JudgeListener{
		/**
		 * 点击响应
		 * @param view
		 * @param isConfirm 是否是确认的点击响应
		 */
		void onclick(final View view,boolean isConfirm);
	}
	
	public Button yesBtn, noBtn;
	public LsTextView titleText,contentText;
	public JudgeListener listener;
	/**
	 * Only the boolean constructor sets this before initView reads it, so it is the only way to
	 * get centred gravity; changing it later has no effect.
	 */
	public boolean isTop = false;
	public LsJudgeDialog(Context context, JudgeListener listener) {
		super(context, R.style.progressdialogStyle);
		this.listener = listener;
		initView();
	}

	public LsJudgeDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}
	
	public LsJudgeDialog(Context context, boolean isTop) {
		super(context, R.style.progressdialogStyle);
		this.isTop = isTop;
		initView();
	}

	protected LsJudgeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}
	
	public LsJudgeDialog(Context context, String[] items) {
		super(context, R.style.progressdialogStyle);
		initView();
	}

	public void initView() {
		setContentView(R.layout.dialog_judge);
		Window window = getWindow();
		if(isTop){
			window.setGravity(Gravity.CENTER);
		}
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.drop_dialog_anim);
		yesBtn = (Button) findViewById(R.id.dialog_judge_confirm);
		noBtn = (Button) findViewById(R.id.dialog_judge_cancel);
		titleText = (LsTextView) findViewById(R.id.dialog_judge_title);
		contentText = (LsTextView) findViewById(R.id.dialog_judge_content);
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_judge_confirm:
			// Cancelling rather than dismissing means an OnCancelListener on the dialog also fires
			// when confirm is tapped.
			this.cancel();
			listener.onclick(v, true);
			break;
		case R.id.dialog_judge_cancel:
			this.cancel();
			listener.onclick(v, false);
			break;
		default:
			break;
		}

	}

	/**
	 * 设置标题字符串
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}	

	/**
	 * 设置标题文字
	 */
	public void setTitle(int titleId){
		titleText.setText(titleId);
	}

	/**
	 * 设置内容区
	 * @param text
	 */
	public void setContextText(String text){
		contentText.setText(text);
	}
	
	/**
	 * 既两个按钮
	 * @param cancel
	 * @param confirm
	 */
	public void setBtnText(String cancel,String confirm){
		// The cancel label comes first and the confirm label second.
		noBtn.setText(cancel);
		yesBtn.setText(confirm);
	}
	
	public JudgeListener getListener() {
		return listener;
	}


	public void setListener(JudgeListener listener) {
		this.listener = listener;
	}

	/**
	 * 对外提供显示隐藏保存按钮的方法
	 * @param isShow
	 */
	public void showYesBtn(boolean isShow){
		if(yesBtn!=null){
			yesBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * 对外提供显示隐藏取消按钮的方法
	 * @param isShow
	 */
	public void showNoBtn(boolean isShow){
		if(noBtn!=null){
			noBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}
	
}
