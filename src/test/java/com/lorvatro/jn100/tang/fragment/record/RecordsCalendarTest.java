/*
 * Checks the records tab's month calendar: today is selected and days with records are marked,
 * other months appear through the arrow buttons or a swipe on the pager, and the selected week row
 * is pinned above the page once it scrolls out of view. Marks are read through LsCalendarView's
 * private hasRecord, and the calendar through the page's private fields, both by reflection.
 * Records that the first load must show are posted before MainActivity starts.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.MyScrollView;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarRow;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarView;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarViewPage;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The records calendar: marks of days with records, today selected, paging months, the pinned week row. */
public class RecordsCalendarTest extends RecordsPages {

	private LsCalendarView month() throws Exception {
		return field(page(), "lsCalendarView");
	}

	private static boolean marked(LsCalendarView v, Calendar day) throws Exception {
		// hasRecord takes the day in getCalendar2Day form, the same form the records are saved
		// with.
		Method m = LsCalendarView.class.getDeclaredMethod("hasRecord", String.class);
		m.setAccessible(true);
		return (Boolean) m.invoke(v, StringUtil.getCalendar2Day(day));
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		// The touch makes ten moves of 25 px each, 20 ms apart, then lifts 250 px left of where it
		// went down. On a 1000 px view it goes from 990 to 740 over 220 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, v.getWidth() - 10 - i * 25, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, v.getWidth() - 260, y, 0));
		settle();
	}

	private static String title(Calendar c) {
		// The month label is compared with the first eight characters of the day text.
		return StringUtil.getCalendar2DayZh(c).substring(0, 8);
	}

	@Test
	public void opensOnTodayWithTheMonthsRecordDaysMarked() throws Exception {
		Calendar today = Calendar.getInstance();
		Calendar other = (Calendar) today.clone();
		// Day 1, or day 2 when today is the 1st, so this day is never today and always falls in
		// this month.
		other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		Calendar empty = (Calendar) today.clone();
		// Day 3, or day 4 when today is the 3rd, so it can never match today or other, which is
		// day 1 or 2.
		empty.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 3 ? 4 : 3);
		signIn();
		saveGlucose(day(0), 0, "5.6");
		save(RequestCommand.REQUEST_RECORD_SAVEWEIGHT, "date", StringUtil.getCalendar2Day(other), "weight", "66.0");
		main = startMain();
		tap(R.id.bottom_tab_record);

		assertEquals(title(today), text(R.id.frag_record_text_month));
		LsCalendarView month = month();
		assertEquals(today.get(Calendar.DAY_OF_MONTH), month.getCurrCalendar().get(Calendar.DAY_OF_MONTH));
		assertTrue(marked(month, today));
		assertTrue(marked(month, other));
		assertFalse(marked(month, empty));
		assertEquals(1, panel(R.id.frag_records_glucose_panel).getChildCount());
	}

	@Test
	public void arrowsAndPagingShowOtherMonthsWithTheirMarks() throws Exception {
		Calendar next = Calendar.getInstance();
		// Setting the 1st before adding a month makes the result the first day of next month.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		Calendar marked = (Calendar) next.clone();
		marked.set(Calendar.DAY_OF_MONTH, 10);
		openRecords();
		// These are posted after the page has opened; they show once the arrow loads next month.
		saveGlucose(StringUtil.getCalendar2Day(marked), 2, "6.1");
		save(RequestCommand.REQUEST_RECORD_SAVEWAIST, "date", StringUtil.getCalendar2Day(next), "waist", "82");

		tap(R.id.frag_record_next_month);
		assertEquals(title(next), text(R.id.frag_record_text_month));
		LsCalendarView month = month();
		assertEquals(next.get(Calendar.MONTH), month.getCurrCalendar().get(Calendar.MONTH));
		assertTrue(marked(month, marked));
		// the first day of the month is selected and its records shown
		assertEquals(1, month.getCurrCalendar().get(Calendar.DAY_OF_MONTH));
		assertEquals("腰围：82cm", text(R.id.frag_records_waist_text));

		tap(R.id.frag_record_last_month);
		// Two steps back from next month land on last month, whose 1st has no waist, so the
		// placeholder shows.
		tap(R.id.frag_record_last_month);
		Calendar last = Calendar.getInstance();
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.MONTH, -1);
		assertEquals(title(last), text(R.id.frag_record_text_month));
		assertEquals("记录腰围", text(R.id.frag_records_waist_text));

		// a swipe pages the same way
		LsCalendarViewPage pager = (LsCalendarViewPage) main.findViewById(R.id.frag_records_lscalendar_viewpage);
		swipeLeft(pager);
		// Two left swipes page forward twice, from last month to next month.
		swipeLeft(pager);
		assertEquals(title(next), text(R.id.frag_record_text_month));
		assertTrue(marked(month(), marked));
	}

	@Test
	public void theSelectedWeekStaysAtTheTopWhileThePageScrolls() throws Exception {
		signIn();
		// Seven glucose rows for today, types 0 to 6, lengthen the page below the calendar.
		for (int type = 0; type < 7; type++) {
			saveGlucose(day(0), type, "6.0");
		}
		main = startMain();
		tap(R.id.bottom_tab_record);
		LinearLayout pinned = (LinearLayout) main.findViewById(R.id.record_lscalendar_row);
		LsCalendarRow row = field(page(), "selectCalendarRow");
		MyScrollView scroll = (MyScrollView) main.findViewById(R.id.record_myscrollview);

		// Scrolling 10 px past the top of the selected row moves that row into the pinned layout,
		// puts the empty row in its place inside the month, and turns off the month arrows.
		scroll.scrollTo(0, row.getTop() + 10);
		idle();
		assertEquals(View.VISIBLE, pinned.getVisibility());
		assertSame(pinned, row.getParent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.record_lscalendar_row_line).getVisibility());
		assertFalse(main.findViewById(R.id.frag_record_next_month).isClickable());
		assertSame(month(), ((View) field(page(), "emptyCalendarRow")).getParent());

		scroll.scrollTo(0, 0);
		idle();
		assertEquals(View.GONE, pinned.getVisibility());
		assertSame(month(), row.getParent());
		assertTrue(main.findViewById(R.id.frag_record_next_month).isClickable());
	}

	@Test
	public void aDayInALowerRowUnpinsTheWeekAndFreesTheMonths() throws Exception {
		openRecords();
		LinearLayout pinned = (LinearLayout) main.findViewById(R.id.record_lscalendar_row);
		LsCalendarRow first = month().getListRows().get(0);
		// Cell 6 of the first row selects a day in that week, and the scroll below then pins that
		// week.
		tap(first.getListCells().get(6));
		((MyScrollView) main.findViewById(R.id.record_myscrollview)).scrollTo(0, first.getTop() + 10);
		idle();
		assertFalse(main.findViewById(R.id.frag_record_next_month).isClickable());

		// Choosing a day in another row while the first week is pinned hides the pinned layout at
		// once.
		tap(month().getListRows().get(1).getListCells().get(0));
		assertEquals(View.GONE, pinned.getVisibility());
		assertTrue(main.findViewById(R.id.frag_record_next_month).isClickable());
		assertTrue(main.findViewById(R.id.frag_record_last_month).isClickable());
	}
}
