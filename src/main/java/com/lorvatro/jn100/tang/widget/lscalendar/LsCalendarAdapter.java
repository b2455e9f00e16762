/*
 * Feeds a ViewPager with one LsCalendarView per position. Position 10000 is the current month and
 * each step is one month. getLayoutsByPostion builds a month the first time its position is asked
 * for and caches it for good, and instantiateItem and destroyItem only attach and detach that
 * cached view.
 */
package com.lorvatro.jn100.tang.widget.lscalendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Pages of months: position 10000 is the current month, each step one month. A page's month view
 * is built once and kept, so the same view comes back for a position.
 */
public class LsCalendarAdapter extends PagerAdapter {

	/**
	 * The middle of the 20000 positions, covering months from 10000 before to 9999 after the
	 * current one.
	 */
	private static final int CENTER = 10000;
	private final Context context;
	private final SparseArray<LsCalendarView> views = new SparseArray<>();
	private LsCalendarView.OnCellClickListener cellOnClick;

	public LsCalendarAdapter(Context context) {
		this.context = context;
	}

	public void setCellOnClick(LsCalendarView.OnCellClickListener cellOnClick) {
		this.cellOnClick = cellOnClick;
		// Also sets the listener on months already built, since the cached views would otherwise
		// keep the old one.
		for (int i = 0; i < views.size(); i++) {
			views.valueAt(i).setOnCellClickListener(cellOnClick);
		}
	}

	public LsCalendarView getLayoutsByPostion(int position) {
		LsCalendarView view = views.get(position);
		if (view == null) {
			Calendar month = Calendar.getInstance();
			// The day is set to 1 before shifting, so the result is always the first of the target
			// month; position 10001 gives the first of next month.
			month.set(Calendar.DAY_OF_MONTH, 1);
			month.add(Calendar.MONTH, position - CENTER);
			// The month is computed from the date at the time it is built, and that view is kept
			// afterwards.
			view = new LsCalendarView(context, month);
			view.setOnCellClickListener(cellOnClick);
			views.put(position, view);
		}
		return view;
	}

	@Override
	public int getCount() {
		return CENTER * 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LsCalendarView view = getLayoutsByPostion(position);
		// 缓存的月份可能仍挂在重建前的旧 ViewPager 上
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the cache keeps it for the next instantiateItem.
		container.removeView((View) object);
	}
}
