/*
 * Builds one month as six week rows of seven cells, starting from the Sunday on or before the 1st.
 * Keys from StringUtil.getCalendar2Day link each cell to today and to recordMap. Tapping a cell of
 * this month moves the selection, sets calendar's day, redraws the old and new cells, and reports
 * a copy of the day together with its record entry. Cells read record marks when they draw, so
 * after setRecordMap, refreshCalendar shows them.
 */
package com.lorvatro.jn100.tang.widget.lscalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One month: six week rows (Sunday first) as direct children, row i at index i. The month that
 * holds today opens with today selected and reports it through the cell-click listener once the
 * view is shown.
 */
public class LsCalendarView extends LinearLayout implements View.OnClickListener {

	public interface OnCellClickListener {
		void onClick(View v, int rowid, int cellid, LsCalendarData calendarData, Object data,
				LsCalendarView mCalendarView);

		void endOfNextMonth();

		void endOnLastMonth();
	}

	/** 点击日期的数据 */
	public static class LsCalendarData {
		public Calendar curCal;

		public LsCalendarData(Calendar curCal) {
			this.curCal = curCal;
		}
	}

	private static final int ROWS = 6;
	/** 显示的月份，日为选中的日期 */
	private final Calendar calendar;
	private final List<LsCalendarRow> listRows = new ArrayList<>();
	/**
	 * Its keys must match the cells' getCalendar2Day keys for a day to find its entry.
	 */
	private Map<String, Object> recordMap = new HashMap<>();
	/**
	 * Stays null when the month does not hold today and no day has been tapped.
	 */
	private LsCalendarCell curCell;
	private OnCellClickListener onCellClickListener;

	public LsCalendarView(Context context, Calendar month) {
		super(context);
		setOrientation(VERTICAL);
		// Cloned so the caller's Calendar is never changed.
		calendar = (Calendar) month.clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		Calendar day = (Calendar) calendar.clone();
		// If the 1st is a Wednesday (DAY_OF_WEEK 4), SUNDAY (1) − 4 = −3 starts the grid on the
		// previous Sunday. Six rows give 42 days, enough for 31 days plus up to 6 lead-in days.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		String today = StringUtil.getCalendar2Day(Calendar.getInstance());
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int r = 0; r < ROWS; r++) {
			LsCalendarRow row = (LsCalendarRow) inflater.inflate(R.layout.ls_calendar_row, this, false);
			row.rowid = r;
			for (int c = 0; c < 7; c++) {
				String key = StringUtil.getCalendar2Day(day);
				// The grid never reaches past the neighbouring months, so comparing the month
				// field is enough to mark outside days.
				boolean outDate = day.get(Calendar.MONTH) != calendar.get(Calendar.MONTH);
				LsCalendarCell cell = new LsCalendarCell(context, this, r, c, (Calendar) day.clone(), outDate,
						key.equals(today), key);
				cell.setOnClickListener(this);
				// 不可获取焦点，翻页箭头（arrowScroll）才会翻页而不是移动焦点
				cell.setFocusable(false);
				// Weight 1 with width 0 gives the seven cells equal widths.
				row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
				// The outDate check stops today, when it shows as a grey day in a neighbouring
				// month's grid, from being selected there.
				if (!outDate && key.equals(today)) {
					curCell = cell;
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			addView(row);
			listRows.add(row);
		}
		if (curCell != null) {
			// Posted so the tap runs after construction, once the caller has had a chance to set
			// the listener. It goes through onClick, so the selection and the report work the same
			// as a real tap.
			post(new Runnable() {
				@Override
				public void run() {
					curCell.callOnClick();
				}
			});
		}
	}

	public void setOnCellClickListener(OnCellClickListener listener) {
		this.onCellClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		LsCalendarCell cell = (LsCalendarCell) v;
		// Days of other months are ignored: no selection and no report.
		if (cell.isOutDate()) {
			return;
		}
		LsCalendarCell old = curCell;
		curCell = cell;
		// Keeps the month and changes only the day, so getCurrCalendar reflects the selection.
		calendar.set(Calendar.DAY_OF_MONTH, cell.day.get(Calendar.DAY_OF_MONTH));
		if (old != null) {
			// Redraws the old cell so its highlight goes away.
			old.invalidate();
		}
		cell.invalidate();
		if (onCellClickListener != null) {
			// The data argument is null when recordMap has no entry for the day.
			onCellClickListener.onClick(cell, cell.rowid, cell.cellid,
					new LsCalendarData((Calendar) cell.day.clone()), recordMap.get(cell.key), this);
		}
	}

	public LsCalendarCell getCurCell() {
		return curCell;
	}

	/** 各行；某行被移出（吸顶）时仍返回原行 */
	public List<LsCalendarRow> getListRows() {
		return listRows;
	}

	/** 当前月份（日为选中日）的副本 */
	public Calendar getCurrCalendar() {
		return (Calendar) calendar.clone();
	}

	/** 记录标记：键为 yyyy-MM-dd，值为 LsRecordData */
	public void setRecordMap(Map<String, Object> recordMap) {
		// null becomes an empty map. The map is kept as given and nothing is redrawn here.
		this.recordMap = recordMap == null ? new HashMap<String, Object>() : recordMap;
	}

	boolean hasRecord(String key) {
		Object o = recordMap.get(key);
		// Only an LsRecordData with hasData draws a dot; other values are still passed to the
		// click listener.
		return o instanceof LsRecordData && ((LsRecordData) o).hasData;
	}

	/** 按记录标记重绘各日期 */
	public void refreshCalendar() {
		for (LsCalendarRow row : listRows) {
			for (LsCalendarCell cell : row.getListCells()) {
				cell.invalidate();
			}
		}
	}
}
