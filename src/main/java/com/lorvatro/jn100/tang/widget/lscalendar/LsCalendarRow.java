/*
 * One week row; LsCalendarView sets its index and fills it with seven cells.
 */
package com.lorvatro.jn100.tang.widget.lscalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** 日历的一行（一周），根布局为 ls_calendar_row */
public class LsCalendarRow extends LinearLayout {

	/**
	 * Set by LsCalendarView when it builds the month, 0..5 from the top.
	 */
	int rowid;

	public LsCalendarRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getRowid() {
		return rowid;
	}

	public List<LsCalendarCell> getListCells() {
		// Builds a new list on every call, holding only the LsCalendarCell children in order.
		List<LsCalendarCell> cells = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof LsCalendarCell) {
				cells.add((LsCalendarCell) getChildAt(i));
			}
		}
		return cells;
	}
}
