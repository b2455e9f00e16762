/*
 * Draws one day of a month view. Days of the neighbouring months (outDate) are grey and have no
 * record dot. The selected day and today get a round background, and a day with a record gets a
 * dot. Each cell keeps its own day copy, key and flags, and reads selection and records from its
 * month view at draw time, so invalidate is all a change needs.
 */
package com.lorvatro.jn100.tang.widget.lscalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorvatro.jn100.tang.R;

import java.util.Calendar;

/**
 * One day of a month view. Days of the neighbouring months (out-date) are grey and inert; the
 * selected day and today get a round background, a day with records a dot under its number.
 */
public class LsCalendarCell extends View {

	final LsCalendarView calendarView;
	final int rowid, cellid;
	final Calendar day;
	/**
	 * The day's key, matched against today's key and the month's record map.
	 */
	final String key;
	private final boolean outDate, today;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	LsCalendarCell(Context context, LsCalendarView calendarView, int rowid, int cellid, Calendar day,
			boolean outDate, boolean today, String key) {
		super(context);
		this.calendarView = calendarView;
		this.rowid = rowid;
		this.cellid = cellid;
		this.day = day;
		this.outDate = outDate;
		this.today = today;
		this.key = key;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
	}

	public boolean isOutDate() {
		return outDate;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cx = getWidth() / 2, cy = getHeight() / 2;
		// r is 4/5 of half the smaller side; a 100×80 cell gives r = 32.
		int r = Math.min(cx, cy) * 4 / 5;
		// Compares identity with the month's current cell, so at most one cell per month looks
		// selected.
		boolean selected = calendarView.getCurCell() == this;
		if (selected || today) {
			// When a day is both selected and today, the selected background wins.
			Drawable bg = getResources().getDrawable(selected ? R.drawable.record_selected_bg : R.drawable.record_today_bg, null);
			bg.setBounds(cx - r, cy - r, cx + r, cy + r);
			bg.draw(canvas);
		}
		paint.setColor(outDate ? Color.rgb(204, 204, 204) : selected ? Color.WHITE : Color.rgb(51, 51, 51));
		// A baseline a third of the text size below centre puts the digits roughly in the middle.
		canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy + paint.getTextSize() / 3, paint);
		if (!outDate && calendarView.hasRecord(key)) {
			Drawable dot = getResources().getDrawable(R.drawable.record_has_data, null);
			// Dot radius is r/8 but at least 2px, centred 2/3 r below the middle; r = 32 gives
			// radius 4 at cy + 21.
			int d = Math.max(2, r / 8), y = cy + r * 2 / 3;
			dot.setBounds(cx - d, y - d, cx + d, y + d);
			dot.draw(canvas);
		}
	}
}
