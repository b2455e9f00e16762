/*
 * Tests LsCalendarAdapter and LsCalendarView through a recording click listener set in setUp,
 * which appends {cell, calendar, data} to clicks on every cell click. The first test checks that
 * adapter positions map to months around today, that views are cached per position, and that
 * showing the current month in a pager reports today exactly once; it then pages with arrows and
 * drags, and checks that setScrollble(false) blocks drags. The second test lays out next month on
 * its own, attaches a record map and checks the marks drawn and the data delivered by day clicks.
 */
package com.lorvatro.jn100.tang.widget;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarAdapter;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarCell;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarRow;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarView;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarViewPage;
import com.lorvatro.jn100.tang.widget.lscalendar.LsRecordData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Records calendar: month pages around today, today reported on open, day clicks with their record marks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetCalendarTest {

	private Activity activity;
	private LsCalendarAdapter adapter;
	/** 每次点击：{cell, calendarData.curCal, data} */
	private final List<Object[]> clicks = new ArrayList<>();

	@Before
	public void setUp() {
		activity = WidgetViews.activity();
		adapter = new LsCalendarAdapter(activity);
		adapter.setCellOnClick(new LsCalendarView.OnCellClickListener() {
			@Override
			public void onClick(View v, int rowid, int cellid, LsCalendarView.LsCalendarData calendarData, Object data,
					LsCalendarView mCalendarView) {
				// A wrong rowid or cellid throws AssertionError from inside the click, which fails
				// the test.
				assertSame(v, mCalendarView.getListRows().get(rowid).getListCells().get(cellid));
				clicks.add(new Object[] {v, calendarData.curCal, data});
			}

			@Override
			public void endOfNextMonth() {
			}

			@Override
			public void endOnLastMonth() {
			}
		});
	}

	private static int monthIndex(Calendar c) {
		// Counts months from year 0 so that differences work across a year end: December of year Y
		// is 12Y+11 and the January after it is 12Y+12, one apart.
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}

	private static List<LsCalendarCell> daysOfMonth(LsCalendarView view) {
		List<LsCalendarCell> days = new ArrayList<>();
		for (LsCalendarRow row : view.getListRows()) {
			for (LsCalendarCell cell : row.getListCells()) {
				// Out-of-date cells are days of the neighbouring months that fill the six-row
				// grid; skipping them leaves only this month's days in order, so days.get(2) is
				// day 3.
				if (!cell.isOutDate()) {
					days.add(cell);
				}
			}
		}
		return days;
	}

	/** Images a cell draws: its selected/today background and its record dot. */
	private static int images(View cell) {
		final int[] n = {0};
		// Only the drawBitmap(Bitmap, float, float, Paint) overload is counted, so images drawn
		// through any other overload are not seen here.
		cell.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				n[0]++;
			}
		});
		return n[0];
	}

	@Test
	public void monthsPageAroundTodayWhichIsSelectedOnOpen() {
		// Position 10000 is the current month and each step is one month: 10001 is next month and
		// 9987 is thirteen months back.
		LsCalendarView current = adapter.getLayoutsByPostion(10000);
		// The same view is returned again, so views are kept per position.
		assertSame(current, adapter.getLayoutsByPostion(10000));
		int now = monthIndex(Calendar.getInstance());
		assertEquals(now, monthIndex(current.getCurrCalendar()));
		assertEquals(now + 1, monthIndex(adapter.getLayoutsByPostion(10001).getCurrCalendar()));
		assertEquals(now - 13, monthIndex(adapter.getLayoutsByPostion(9987).getCurrCalendar()));

		LsCalendarViewPage pager = new LsCalendarViewPage(activity, null);
		pager.setAdapter(adapter);
		pager.setCurrentItem(10000);
		activity.setContentView(pager);
		WidgetViews.idle();

		// shown: today is selected and reported, so the day's records load without a tap
		assertEquals(1, clicks.size());
		// The reported cell is the one the view holds as its current cell.
		assertSame(current.getCurCell(), clicks.get(0)[0]);
		Calendar today = Calendar.getInstance();
		Calendar reported = (Calendar) clicks.get(0)[1];
		assertEquals(today.get(Calendar.DAY_OF_YEAR), reported.get(Calendar.DAY_OF_YEAR));
		assertEquals(today.get(Calendar.YEAR), reported.get(Calendar.YEAR));
		// six week rows are the view's direct children, in order; the pager takes their height
		assertEquals(6, current.getChildCount());
		for (int i = 0; i < 6; i++) {
			assertSame(current.getListRows().get(i), current.getChildAt(i));
			assertEquals(i, current.getListRows().get(i).getRowid());
		}
		assertEquals(current.getHeight(), pager.getHeight());
		assertTrue(pager.getHeight() > 0);

		// month arrows page one month each way
		pager.arrowScroll(View.FOCUS_RIGHT);
		// One arrow to the right moves from 10000 to 10001; two to the left then land on 9999.
		assertEquals(10001, pager.getCurrentItem());
		pager.arrowScroll(View.FOCUS_LEFT);
		pager.arrowScroll(View.FOCUS_LEFT);
		assertEquals(9999, pager.getCurrentItem());

		// a swipe pages, except while paging is off (a calendar row is pinned)
		WidgetViews.idle();
		// The width is read after idle so the pager has been laid out. The drag runs right to
		// left, from w-10 to 10 at y 20, which pages forward: 9999 to 10000 once paging is back
		// on.
		int w = pager.getWidth();
		pager.setScrollble(false);
		WidgetViews.drag(pager, w - 10, 20, 10, 20);
		WidgetViews.idle();
		assertEquals(9999, pager.getCurrentItem());
		pager.setScrollble(true);
		WidgetViews.drag(pager, w - 10, 20, 10, 20);
		WidgetViews.idle();
		assertEquals(10000, pager.getCurrentItem());
		// Coming back to the current month does not report today again.
		assertEquals(1, clicks.size());

		// Frag_Records' placeholder row
		assertTrue(LayoutInflater.from(activity).inflate(R.layout.ls_calendar_row, null) instanceof LsCalendarRow);
	}

	@Test
	public void dayClicksCarryTheirRecordMarks() {
		LsCalendarView next = adapter.getLayoutsByPostion(10001);
		// Laid out on its own without a pager, so no day is selected or reported and clicks stays
		// empty until the taps below.
		WidgetViews.layout(next, 320, 400);
		assertNull(next.getCurCell());
		List<LsCalendarCell> days = daysOfMonth(next);
		// One cell per day of the month, for example 30 cells for a 30-day month.
		assertEquals(next.getCurrCalendar().getActualMaximum(Calendar.DAY_OF_MONTH), days.size());

		// getCurrCalendar returns a copy, checked at the end of the test, so setting day 3 on it
		// does not move the view.
		Calendar third = next.getCurrCalendar();
		third.set(Calendar.DAY_OF_MONTH, 3);
		LsRecordData mark = new LsRecordData();
		mark.hasData = true;
		Map<String, Object> records = new HashMap<>();
		// %tF formats as year-month-day, and that string is the key the view looks up for a day's
		// record.
		records.put(String.format("%tF", third), mark);
		next.setRecordMap(records);
		next.refreshCalendar();
		// Day 3 draws one image, its record dot. Day 4 draws none because nothing is selected yet.
		assertEquals(1, images(days.get(2)));
		assertEquals(0, images(days.get(3)));

		days.get(2).performClick();
		assertSame(mark, clicks.get(0)[2]);
		assertEquals(3, ((Calendar) clicks.get(0)[1]).get(Calendar.DAY_OF_MONTH));
		assertEquals(monthIndex(third), monthIndex((Calendar) clicks.get(0)[1]));
		// Day 4 has no record, so its click carries null. It becomes the current cell, draws its
		// selected background, and the view's calendar moves to day 4.
		days.get(3).performClick();
		assertNull(clicks.get(1)[2]);
		assertSame(days.get(3), next.getCurCell());
		assertEquals(1, images(days.get(3)));
		assertEquals(4, next.getCurrCalendar().get(Calendar.DAY_OF_MONTH));

		// days of the neighbouring months are inert
		View outDate = next.getListRows().get(5).getListCells().get(6);
		assertTrue(((LsCalendarCell) outDate).isOutDate());
		outDate.performClick();
		// The click on the out-of-date cell is not recorded and the selection stays on day 4.
		assertEquals(2, clicks.size());
		assertSame(days.get(3), next.getCurCell());

		// the calendar handed out is a copy
		next.getCurrCalendar().add(Calendar.YEAR, 1);
		// Adding a year to the returned copy leaves the view's month unchanged.
		assertEquals(monthIndex(third), monthIndex(next.getCurrCalendar()));
	}
}
