/*
 * Seeds glucose values on chosen days, opens the glucose report from the records tab, and checks
 * its week, month and three-month views and the list of all records. Levels depend on the slot.
 * The expected numbers make a before-meal value above 7, or an after-meal or bedtime value above
 * 10, count as high, and make 4.3 low while 4.4 is normal. values and set read the numbers behind
 * a chart, whether pie, bar or line, from its first data set. pull drags a PullListView far past
 * its top so that it loads the older page.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.adapter.AllRecordBloodSugarAdapter;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.pullview.PullListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The glucose report: week, month and three months from the stored values, and the list of all records. */
public class RecordsReportTest extends RecordsPages {

	/**
	 * The Y value of each entry, in order, so a chart's contents can be compared as a list.
	 */
	private static List<Float> values(DataSet<?> set) {
		List<Float> l = new ArrayList<>();
		for (Entry e : set.getYVals()) {
			l.add(e.getVal());
		}
		return l;
	}

	/**
	 * Only the first data set is read; a chart with no data would throw here.
	 */
	private DataSet<?> set(int chartId) {
		View chart = shown(chartId);
		if (chart instanceof PieChart) {
			return ((PieChart) chart).getData().getDataSets().get(0);
		}
		if (chart instanceof BarChart) {
			return ((BarChart) chart).getData().getDataSets().get(0);
		}
		return ((LineChart) chart).getData().getDataSets().get(0);
	}

	private void openReport() throws Exception {
		main = startMain();
		tap(R.id.bottom_tab_record);
		tap(R.id.frag_record_title_right_text);
	}

	@Test
	public void eachPeriodShowsItsCountsHighestLowestAveragesAndDays() throws Exception {
		signIn();
		// Today and yesterday hold two values each and make up the week. The values from 20 and 60
		// days ago only join the month and three-month views.
		saveGlucose(day(0), 0, "4.0");
		saveGlucose(day(0), 1, "9.0");
		saveGlucose(day(-1), 0, "6.0");
		saveGlucose(day(-1), 1, "12.0");
		saveGlucose(day(-20), 2, "7.6");
		saveGlucose(day(-60), 6, "10.5");
		openReport();

		assertEquals("血糖统计", text(R.id.app_title));
		assertEquals("所有记录", text(R.id.app_right));
		assertEquals(View.VISIBLE, main.findViewById(R.id.bloodsugar_report_char_layout).getVisibility());
		// Week levels: 4.0 before a meal is low, 6.0 before and 9.0 after are normal, and 12.0
		// after is high. That gives 1, 2 and 1 of 4, or 25%, 50% and 25%.
		assertEquals("偏低25% 1次", text(R.id.layout_bloodsugar_piechart_low_dsc));
		assertEquals("正常50% 2次", text(R.id.layout_bloodsugar_piechart_normal_dsc));
		assertEquals("偏高25% 1次", text(R.id.layout_bloodsugar_piechart_height_dsc));
		assertEquals("4", text(R.id.layout_bloodsugar_piechart_count_times));
		assertEquals(List.of(1f, 2f, 1f), values(set(R.id.layout_bloodsugar_report1_pichar)));
		DataSet<?> compare = set(R.id.layout_bloodsugar_report1_barchar1);
		// The highest and then the lowest value of the period. The bar takes the colour of 12.0 as
		// an after-meal value.
		assertEquals(List.of(12f, 4f), values(compare));
		assertEquals(LsUtil.getBloodSugarColor(12f, false), compare.getColor(0));
		// Averages by kind: before meals (4.0 + 6.0) / 2 = 5, after meals (9.0 + 12.0) / 2 = 10.5.
		assertEquals(List.of(5f, 10.5f), values(set(R.id.layout_bloodsugar_report1_barchar2)));
		// Daily averages, oldest first: yesterday (6.0 + 12.0) / 2 = 9 and today (4.0 + 9.0) / 2 =
		// 6.5, with x labels for the same two days.
		assertEquals(List.of(9f, 6.5f), values(set(R.id.layout_bloodsugar_report1_linechar)));
		assertEquals(List.of(StringUtil.getDate4BloodSugarLineChart(day(-1)), StringUtil.getDate4BloodSugarLineChart(day(0))),
				((LineChart) shown(R.id.layout_bloodsugar_report1_linechar)).getData().getXVals());

		tap(R.id.layout_bloodsugar_report1_month);
		// The month adds 7.6 in slot 2, which is above 7 and so high: 2 of 5 is 40%. The line
		// gains a third day.
		assertEquals("偏高40% 2次", text(R.id.layout_bloodsugar_piechart_height_dsc));
		assertEquals("5", text(R.id.layout_bloodsugar_piechart_count_times));
		assertEquals(3, set(R.id.layout_bloodsugar_report1_linechar).getYVals().size());

		tap(R.id.layout_bloodsugar_report1_3month);
		// Three months adds 10.5 at bedtime, which is above 10. One low of 6 is 16.7%, shown
		// rounded as 17%, and 3 highs of 6 are 50%.
		assertEquals("偏低17% 1次", text(R.id.layout_bloodsugar_piechart_low_dsc));
		assertEquals("偏高50% 3次", text(R.id.layout_bloodsugar_piechart_height_dsc));
		assertEquals("6", text(R.id.layout_bloodsugar_piechart_count_times));
	}

	@Test
	public void levelsCountBeforeMealsAgainst7AndAfterMealsAndAtBedtimeAgainst10() throws Exception {
		signIn();
		saveGlucose(day(0), 0, "7.0");
		saveGlucose(day(0), 2, "7.1");
		saveGlucose(day(0), 3, "10.0");
		saveGlucose(day(0), 5, "10.1");
		saveGlucose(day(0), 4, "4.3");
		saveGlucose(day(0), 1, "4.4");
		saveGlucose(day(0), 6, "8.0");
		openReport();

		// 1/7 = 14.3% rounds to 14, 4/7 = 57.1% to 57 and 2/7 = 28.6% to 29. The highs are 7.1 in
		// slot 2 and 10.1 in slot 5. 7.0 and 10.0 sit exactly on their limits and stay normal.
		assertEquals("偏低14% 1次", text(R.id.layout_bloodsugar_piechart_low_dsc));
		assertEquals("正常57% 4次", text(R.id.layout_bloodsugar_piechart_normal_dsc));
		assertEquals("偏高29% 2次", text(R.id.layout_bloodsugar_piechart_height_dsc));
	}

	@Test
	public void allRecordsListDaysUpToTodayAndPullsOlderPages() throws Exception {
		signIn();
		saveGlucose(day(0), 0, "5.5");
		saveGlucose(day(-29), 6, "6.6");
		saveGlucose(day(-35), 3, "7.0");
		openReport();
		// app_right flips the report's ViewFlipper to its second child, the list of all records.
		tap(R.id.app_right);

		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.frag_bloodsugar_report);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.INVISIBLE, page().getView().findViewById(R.id.app_right).getVisibility());
		PullListView list = (PullListView) main.findViewById(R.id.layout_bloodsugar_report_2_listview);
		AllRecordBloodSugarAdapter adapter = (AllRecordBloodSugarAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		// The first page holds one row per day from 29 days ago to today, 30 rows, oldest first.
		// So today is row 29, and the value from 35 days ago is not loaded yet.
		assertEquals(30, adapter.getCount());
		View today = adapter.getView(29, null, list);
		View todayPanel = today.findViewById(R.id.item_layout_bolldsugar_report_2_today_panel);
		assertEquals(View.VISIBLE, todayPanel.getVisibility());
		// Today's row shows the day string from index 8 on, the slot 0 value 5.5, and "-" for the
		// empty slot after it.
		assertEquals(day(0).substring(8), text(((ViewGroup) todayPanel).getChildAt(0)));
		assertEquals("5.5", text(((ViewGroup) todayPanel).getChildAt(1)));
		assertEquals("-", text(((ViewGroup) todayPanel).getChildAt(2)));
		assertEquals(day(-29), adapter.getList().get(0).get("date").getAsString());

		// a pull down (past the top) loads the older page above
		pull(list);
		// The pull adds the six days from 35 to 30 days ago above the first page: 30 + 6 = 36
		// rows.
		assertEquals(36, adapter.getCount());
		assertEquals(day(-35), adapter.getList().get(0).get("date").getAsString());
		View oldest = adapter.getView(0, null, list);
		// Child 4 of the oldest row's panel holds the 7.0 saved in slot 3 on that day.
		assertEquals("7.0", text(((ViewGroup) oldest.findViewById(
				R.id.item_layout_bolldsugar_report_2_0_panel)).getChildAt(4)));

		tap(R.id.app_back);
		// Back returns the flipper to the charts and shows app_right again, instead of leaving the
		// page.
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, page().getView().findViewById(R.id.app_right).getVisibility());
	}

	private static void pull(PullListView list) {
		// Down at y 10, then a move every 30 px from 40 to 2410, each timestamped later, then up
		// at 2410. The result is a 2400 px drag straight down the list.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 2410; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 10, 2410, 0));
		idle();
	}

	@Test
	public void aPullThatFailsOfflineStopsAndTheNextPullLoadsThatPage() throws Exception {
		signIn();
		saveGlucose(day(0), 0, "5.5");
		saveGlucose(day(-35), 3, "7.0");
		openReport();
		tap(R.id.app_right);
		PullListView list = (PullListView) main.findViewById(R.id.layout_bloodsugar_report_2_listview);
		ConnectivityManager cm = (ConnectivityManager) LsApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// With no active network the pull is refused with the not-connected toast. refreshing is
		// reset to false, so the list can be pulled again.
		net.setActiveNetworkInfo(null);
		pull(list);
		assertEquals("网络未连接", toast());
		assertEquals(false, field(list, "refreshing"));

		// Restoring the saved NetworkInfo lets the second pull load the same older page as in the
		// previous test.
		net.setActiveNetworkInfo(online);
		pull(list);
		AllRecordBloodSugarAdapter adapter = (AllRecordBloodSugarAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		assertEquals(36, adapter.getCount());
		assertEquals(day(-35), adapter.getList().get(0).get("date").getAsString());
	}

	/**
	 * Text of a view that is itself a TextView, unlike the inherited text(view, id), which looks a
	 * child up first.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
