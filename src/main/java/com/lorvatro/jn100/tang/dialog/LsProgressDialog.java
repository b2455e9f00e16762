/*
 * Modal waiting dialog whose look comes from the progressdialogStyle theme and the dialog_progress
 * layout, both set once in the constructor.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lorvatro.jn100.tang.R;

/**
 * 加载中的等待框
 */
public class LsProgressDialog extends Dialog {

	public LsProgressDialog(Context context) {
		super(context, R.style.progressdialogStyle);
		setContentView(R.layout.dialog_progress);
	}
}
