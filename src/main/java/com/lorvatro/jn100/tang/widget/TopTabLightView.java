/*
 * Draws a single filled bar, 1/count of the width wide, in slot pos. Each setter stores its value
 * and redraws.
 */
package com.lorvatro.jn100.tang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Underline of a row of equal-width tabs: a bar under the selected tab.
 */
public class TopTabLightView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count = 1;
	private int pos;

	public TopTabLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(36, 195, 217));
	}

	/** 设置tab个数 */
	public void setCount(int count) {
		// Kept at 1 or more so onDraw never divides by zero.
		this.count = Math.max(1, count);
		invalidate();
	}

	public void setTobTabCount(int count) {
		setCount(count);
	}

	/** 默认选中位置 */
	public void setDefPos(int pos) {
		selectTopTab(pos);
	}

	public void selectTopTab(int pos) {
		// pos is not range-checked; a value outside 0..count-1 draws beyond the view and no bar is
		// visible.
		this.pos = pos;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = (float) getWidth() / count;
		// Width 300, count 3, pos 1 gives a bar from 100 to 200.
		canvas.drawRect(w * pos, 0, w * (pos + 1), getHeight(), paint);
	}
}
