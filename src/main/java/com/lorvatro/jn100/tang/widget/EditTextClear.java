/*
 * The text and focus callbacks keep the clear icon in step with focus and text, and a touch
 * released over the icon empties the field.
 */
package com.lorvatro.jn100.tang.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text; a tap on the
 * icon empties the field.
 */
public class EditTextClear extends EditText {

	private Drawable clear;

	public EditTextClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
		int size = (int) getTextSize();
		// The icon is a square as tall as the text size in pixels, so it fits the line.
		clear.setBounds(0, 0, size, size);
		updateClear();
	}

	private void updateClear() {
		// onTextChanged can run from the superclass constructor, before clear is assigned.
		if (clear == null) {
			return;
		}
		Drawable[] ds = getCompoundDrawables();
		boolean show = hasFocus() && length() > 0;
		// Only the right slot changes; the left, top and bottom drawables are kept.
		setCompoundDrawables(ds[0], ds[1], show ? clear : null, ds[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClear();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the x position is tested. With width 600, right padding 20 and icon width 40, a
		// release at x 540 or more clears the field, whatever the y.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
			// setText fires onTextChanged, which hides the icon again. Returning true keeps the
			// touch from reaching EditText.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
