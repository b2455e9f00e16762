/*
 * ViewPager for calendar months whose swiping can be switched off. When its height is not fixed
 * and the adapter is an LsCalendarAdapter, it measures the current month and takes that month's
 * height.
 */
package com.lorvatro.jn100.tang.widget.lscalendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Month pager. Swiping can be turned off (setScrollble(false)); with a wrap_content height it takes
 * the height of the shown month.
 */
public class LsCalendarViewPage extends ViewPager {

	private boolean scrollble = true;

	public LsCalendarViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With swiping off, both methods return false, so the pager ignores the gesture while the
		// day cells still get their taps.
		return scrollble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollble && super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getAdapter() instanceof LsCalendarAdapter) {
			// May build the current month here if the adapter has not cached it yet.
			View month = ((LsCalendarAdapter) getAdapter()).getLayoutsByPostion(getCurrentItem());
			// An unspecified height lets the month report its natural height, which then becomes
			// the pager's exact height for all pages.
			month.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(month.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
