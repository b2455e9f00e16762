/*
 * Measures every child against the line width, then runs one placement pass twice: in onMeasure
 * only to get the total height, and in onLayout to position the children. Both passes must wrap
 * the same way, so they share place().
 */
package com.lorvatro.jn100.tang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout: children are placed left to right and wrap to a new line when the width is used up.
 */
public class FixGridLayout extends ViewGroup {

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int childSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
		// A child may be as wide as a line and any height. The layout always takes the full width
		// it is given.
		measureChildren(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = place(maxWidth, false);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** 按行排列子控件，返回总高度 */
	private int place(int maxWidth, boolean layout) {
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > 0 test puts a child wider than the line on its own line, instead of leaving
			// an empty line above it. With maxWidth 300 and widths 120, 120, 120, the third child
			// would end at 360, so it starts a new line at y equal to the first line's height.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			}
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
		// The last line's height is added here because that line never wrapped. With no visible
		// children the result is 0.
		return y + lineHeight;
	}
}
