/*
 * Keeps the last vertical scroll direction and passes it to the listener on every scroll change.
 * It calls the listener once more when a touch ends, and only that call has isActionUp set to
 * true.
 */
package com.lorvatro.jn100.tang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll position, whether the finger has just been lifted, and
 * whether the content last moved up (scrollY growing).
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY, boolean isActionUp, boolean isUpMove);
	}

	private OnScrollListener onScrollListener;
	private boolean isUpMove;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A change that leaves scrollY the same keeps the previous direction instead of resetting
		// it.
		if (t != oldt) {
			isUpMove = t > oldt;
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(t, false, isUpMove);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super runs first, so the scroll position read on ACTION_UP includes this gesture's
		// movement. Scrolling that follows, such as a fling, is reported through onScrollChanged
		// with isActionUp false.
		boolean result = super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && onScrollListener != null) {
			onScrollListener.onScroll(getScrollY(), true, isUpMove);
		}
		return result;
	}
}
