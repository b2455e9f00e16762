/*
 * Runs a records screen: a month calendar in a pager sits above per-day panels for glucose
 * readings, meals, medicine, blood pressure, weight and waist, all inside a scroll view. A
 * calendar cell click sets selectCal and the selected row, then loadDataFromServer fills the
 * panels for that day. Page changes and month callbacks call loadRecord4CalendarView to mark the
 * days that have records. Scrolling moves the selected row into a fixed strip and back, and a snap
 * animation can finish the scroll. Every add, edit and delete posts selectCal's day to the server,
 * then reloads or patches the panels, so a day must be selected first.
 */
package com.lorvatro.jn100.tang.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBloodPressureDialog;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.dialog.LsMedicineDialog;
import com.lorvatro.jn100.tang.dialog.LsWaistDialog;
import com.lorvatro.jn100.tang.dialog.LsWeightDialog;
import com.lorvatro.jn100.tang.fragment.record.Frag_BloodSugarAdd;
import com.lorvatro.jn100.tang.fragment.record.Frag_BloodSugarReport;
import com.lorvatro.jn100.tang.fragment.record.Frag_DishAdd;
import com.lorvatro.jn100.tang.fragment.record.Frag_Search;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.MyScrollView;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarAdapter;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarCell;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarRow;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarView;
import com.lorvatro.jn100.tang.widget.lscalendar.LsCalendarViewPage;
import com.lorvatro.jn100.tang.widget.lscalendar.LsRecordData;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Gets scroll events from MyScrollView and cell clicks plus month-end callbacks from
 * LsCalendarView; onClick(View) dispatches the screen's buttons by view id.
 */
public class Frag_Records extends BaseFragment implements MyScrollView.OnScrollListener,
		LsCalendarView.OnCellClickListener, View.OnClickListener {

	/** 撑开scrollview的布局 */
	@InjectView(R.id.record_lscalendar_row)
	private LinearLayout stopCalendarRow;
	/** 选中的行 */
	private LsCalendarRow selectCalendarRow;
	/** 选中行 top 值 */
	private int selectLayoutTop;

	/**
	 * Placeholder that takes the selected row's slot in the calendar while the real row sits in
	 * the fixed strip, so the calendar keeps the same row count; onClick copies the selected row's
	 * layout params onto it.
	 */
	private LsCalendarRow emptyCalendarRow;
	/** 之前选中的row 的指针 */
	private int curRow = -1;
	/** 根据当前滚动位置是否主动帮助用户 选择合适的位置 */
	private boolean isAutoScrollCalendar = false;
	/** 首次点击日历时加载记录 */
	boolean isFirst = true;
	/**
	 * Reports scrollY to onScroll, which compares it against selectLayoutTop to decide whether the
	 * selected row is pinned.
	 */
	@InjectView(R.id.record_myscrollview)
	private MyScrollView myScrollView;
	/** 当前选中的日历 */
	private Calendar selectCal;

	@InjectView(R.id.frag_record_last_month)
	private ImageView lastMonth;
	@InjectView(R.id.frag_record_next_month)
	private ImageView nextMonth;
	@InjectView(R.id.frag_record_text_month)
	private LsTextView title;

	/**
	 * Pager of month calendars; onScroll and onClick turn its paging off while a row is pinned and
	 * back on when it returns.
	 */
	@InjectView(R.id.frag_records_lscalendar_viewpage)
	private LsCalendarViewPage viewPage;
	/**
	 * Built once and kept across view re-creation, because initView only creates it when null.
	 */
	private LsCalendarAdapter viewAdapter;
	/**
	 * The month calendar that all row moves and record loads act on; onPageSelected replaces it,
	 * and every cell click replaces it with the calendar the cell belongs to.
	 */
	private LsCalendarView lsCalendarView;

	/**
	 * Only its height is read, to place the snap midpoint in onScroll.
	 */
	@InjectView(R.id.record_ls_calendar_heard)
	private LsCalendarRow lsCanlendarHeard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_records, null);
		// Kept because createGlucoseView, createDishView and createMedidiciView inflate item rows
		// from server callbacks long after this method returns.
		this.inflater = inflater;

		// Inflated with no parent, so it has no layout params of its own until a row is selected.
		emptyCalendarRow = (LsCalendarRow) inflater.inflate(
				R.layout.ls_calendar_row, null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView();
		// Titles the screen with the first eight characters of today's formatted day string;
		// onPageSelected sets the title the same way for the month shown.
		title.setText(StringUtil.getCalendar2DayZh(Calendar.getInstance())
				.subSequence(0, 8));
	}

	/**
	 * 初始化UI
	 */
	public void initView() {
		// Hooks the scroll view to onScroll, which does nothing until a row has been selected.
		myScrollView.setOnScrollListener(this);

		// On a re-created view the existing adapter and its cell listener are reused, and only the
		// pager binding is repeated below.
		if (viewAdapter == null) {
			viewAdapter = new LsCalendarAdapter(mContext);
			viewAdapter.setCellOnClick(this);

			// Takes the adapter's calendar at page 10000, the same index the pager is set to next,
			// so lsCalendarView matches the page first shown.
			lsCalendarView = viewAdapter.getLayoutsByPostion(10000);
		}
		viewPage.setAdapter(viewAdapter);
		viewPage.setCurrentItem(10000);
		// When a page settles, this switches lsCalendarView to that page's calendar, reloads its
		// record marks, selects a day and retitles the screen.
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// 从内存中读取改页面的日历
				lsCalendarView = null;
				lsCalendarView = viewAdapter.getLayoutsByPostion(pos);

				// 初始化数据
				loadRecord4CalendarView();
				// 读取成功后，默认显示第一个
				if (lsCalendarView.getCurCell() != null) {
					// If this month already has a current cell, clicking it runs the cell's click
					// handling again, so the selected row and day panels follow the page change.
					lsCalendarView.getCurCell().callOnClick();
				}
				// With no current cell, all cells are collected row by row in display order, and
				// only the first one not flagged isOutDate is clicked; break stops after that one.
				if (lsCalendarView.getCurCell() == null) {
					// 如果未设置日历 那就默认选中第一个日期
					List<LsCalendarCell> listCell = new ArrayList<>();
					for (LsCalendarRow row : lsCalendarView.getListRows()) {
						listCell.addAll(row.getListCells());
					}
					for (LsCalendarCell cell : listCell) {
						if (!cell.isOutDate()) {
							cell.performClick();
							cell.postInvalidate();
							break;
						}
					}
				}
				// The title comes from this page's calendar, not today's date.
				title.setText(StringUtil.getCalendar2DayZh(
						lsCalendarView.getCurrCalendar()).subSequence(0, 8));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// 初始化数据
		loadRecord4CalendarView();
	}

	/**
	 * Pins the selected row once scrollY passes selectLayoutTop. With selectLayoutTop 300, a
	 * scrollY of 320 moves the row into the strip and 280 moves it back. The parent checks make
	 * each move run once per crossing, not on every scroll event.
	 */
	@Override
	public void onScroll(int scrollY, boolean isActionUp, boolean isUpMove) {
		// 第一次加载完毕后，空指针判断
		if (selectCalendarRow != null) {
			// 当前滚动位置
			if (scrollY > selectLayoutTop) {
				if (selectCalendarRow.getParent() != stopCalendarRow) {
					// The row is removed from the calendar before it is added to the strip,
					// because Android will not add a view that still has a parent; the placeholder
					// fills the freed index.
					lsCalendarView.removeViewAt(selectCalendarRow.getRowid());
					lsCalendarView.addView(emptyCalendarRow,
							selectCalendarRow.getRowid());

					stopCalendarRow.addView(selectCalendarRow);
					stopCalendarRow.setVisibility(View.VISIBLE);
					lineView.setVisibility(View.VISIBLE);

					// Paging and month arrows are turned off while the row is pinned, so the month
					// cannot change under a row taken from it.
					viewPage.setScrollble(false);
					lastMonth.setClickable(false);
					nextMonth.setClickable(false);
				}
			} else {
				if (selectCalendarRow.getParent() != lsCalendarView) {
					stopCalendarRow.removeView(selectCalendarRow);
					stopCalendarRow.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);

					// Removes the placeholder at the row's index and puts the row back in the same
					// slot.
					lsCalendarView.removeViewAt(selectCalendarRow.getRowid());
					lsCalendarView.addView(selectCalendarRow,
							selectCalendarRow.getRowid());

					viewPage.setScrollble(true);
					lastMonth.setClickable(true);
					nextMonth.setClickable(true);
				}
			}

			// Snaps only when the finger is lifted, isAutoScrollCalendar is true, and the scroll
			// is still above the calendar bottom minus one row height.
			if (isAutoScrollCalendar && isActionUp
					&& scrollY < lsCalendarView.getBottom() - selectCalendarRow.getHeight()) {
				// Midpoint: half the calendar height, less the header and row heights. With top 0,
				// bottom 600, header 40 and row 80, mid is 180 and bottom is 520. When isUpMove is
				// true, scrollY 200 animates to 520 and scrollY 150 to 0; otherwise scrollY below
				// 180 goes to 0 and anything else to 520.
				int mid = (lsCalendarView.getBottom() - lsCalendarView.getTop())
						/ 2 - lsCanlendarHeard.getHeight() - selectCalendarRow.getHeight();
				int bottom = lsCalendarView.getBottom() - selectCalendarRow.getHeight();
				if (isUpMove) {
					if (scrollY > mid) {
						// 突出一层
						ScrollViewAnimator(scrollY, bottom);
					} else {
						ScrollViewAnimator(scrollY, 0);
					}
				} else {
					if (scrollY < mid) {
						// 隐藏一层
						ScrollViewAnimator(scrollY, 0);
					} else {
						ScrollViewAnimator(scrollY, bottom);
					}
				}
			}
		}
	}

	/**
	 * 动画实现
	 * 
	 * @param startY
	 * @param endY
	 */
	private void ScrollViewAnimator(int startY, int endY) {
		// Counts from startY to endY over 500 ms; AnimatorListener scrolls the scroll view to each
		// value.
		int animatorDuration = 500;
		ValueAnimator animator = ValueAnimator.ofInt(startY, endY)
				.setDuration(animatorDuration);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		animator.addUpdateListener(new AnimatorListener());
	}

	/**
	 * 监听动画，实行拖动
	 */
	class AnimatorListener implements ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {

			// The value from ofInt is an Integer; reading it through its string form gives back
			// the same whole number.
			int scrollY = (int) Float.parseFloat(valueAnimator.getAnimatedValue()
					.toString());
			myScrollView.scrollTo(0, scrollY);
			// 第一次加载完毕后，空指针判断
			if (selectCalendarRow != null) {
				// 当前滚动位置
				if (scrollY > selectLayoutTop) {
					if (selectCalendarRow.getParent() != stopCalendarRow) {
						lsCalendarView.removeViewAt(selectCalendarRow
								.getRowid());
						lsCalendarView.addView(emptyCalendarRow,
								selectCalendarRow.getRowid());

						stopCalendarRow.addView(selectCalendarRow);
						stopCalendarRow.setVisibility(View.VISIBLE);

						lineView.setVisibility(View.VISIBLE);
					}
				} else {
					if (selectCalendarRow.getParent() != lsCalendarView) {
						stopCalendarRow.removeView(selectCalendarRow);
						stopCalendarRow.setVisibility(View.GONE);
						lineView.setVisibility(View.GONE);
						lsCalendarView.removeViewAt(selectCalendarRow
								.getRowid());
						lsCalendarView.addView(selectCalendarRow,
								selectCalendarRow.getRowid());
					}
				}
			}
		}
	}

	/**
	 * 处理粘贴
	 */
	@Override
	public void onClick(View v, int rowid, int cellid,
			LsCalendarView.LsCalendarData calendarData, Object data,
			LsCalendarView mCalendarView) {

		// Keeps the calendar the clicked cell belongs to, so the row lookups below index into that
		// month's rows.
		lsCalendarView = mCalendarView;

		// The first cell click also loads the month's record marks, and only once.
		if (isFirst) {
			loadRecord4CalendarView();
			isFirst = false;
		}

		// Without rows there is nothing to select, and rowid could not be looked up.
		if (lsCalendarView == null || lsCalendarView.getListRows().size() < 1) {
			return;
		}

		// 读取选中日历的底下数据
		if (stopCalendarRow.getVisibility() == View.VISIBLE && curRow != -1
				&& curRow != rowid) {
			stopCalendarRow.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			stopCalendarRow.removeView(selectCalendarRow);
			lsCalendarView.removeViewAt(selectCalendarRow.getRowid());
			lsCalendarView.addView(selectCalendarRow,
					selectCalendarRow.getRowid());
			viewPage.setScrollble(true);
			lastMonth.setClickable(true);
			nextMonth.setClickable(true);

			selectCalendarRow = lsCalendarView.getListRows()
					.get(rowid);
			// Row top within the calendar at selection time; onScroll uses it as the pin
			// threshold.
			selectLayoutTop = selectCalendarRow.getTop();
			emptyCalendarRow.setLayoutParams(selectCalendarRow
					.getLayoutParams());

			curRow = rowid;
		} else if (stopCalendarRow.getVisibility() != View.VISIBLE
				|| curRow == -1 || curRow != rowid) {
			selectCalendarRow = lsCalendarView.getListRows()
					.get(rowid);
			selectLayoutTop = selectCalendarRow.getTop();
			emptyCalendarRow.setLayoutParams(selectCalendarRow
					.getLayoutParams());

			curRow = rowid;
		}

		// 查询当前选中日的详细数据
		this.selectCal = calendarData.curCal;
		loadDataFromServer(selectCal);
	}

	/**
	 * *************处理月份的转换-->开始
	 */
	@Override
	public void endOfNextMonth() {
		// 读取数据
		loadRecord4CalendarView();
		// 处理粘贴，读取数据
		lsCalendarView.getCurCell().callOnClick();
	}

	@Override
	public void endOnLastMonth() {
		// 读取数据
		loadRecord4CalendarView();
		lsCalendarView.getCurCell().callOnClick();
	}

	// *********************处理月份的转换-->结束

	// **********************重载加载初始化数据-->开始
	@Override
	public void refreshView() {
		super.refreshView();
		// Day detail is reloaded only when a day has been selected; the month marks are reloaded
		// either way.
		if (selectCal != null) {
			loadDataFromServer(selectCal);
		}
		
		loadRecord4CalendarView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_record_last_month:
			// Moves the pager one page, which then runs onPageSelected for the new month.
			viewPage.arrowScroll(View.FOCUS_LEFT);
			System.out.println("at " + getClass().getName() + " 上一个月");
			break;
		case R.id.frag_record_next_month:
			viewPage.arrowScroll(View.FOCUS_RIGHT);
			System.out.println("at " + getClass().getName() + " 下一个月");
			break;
		case R.id.frag_record_title_right_text:
		case R.id.frag_record_title_right_img:// 报表
			Frag_BloodSugarReport fragBloodSugarReport = new Frag_BloodSugarReport();
			showFrag(fragBloodSugarReport);
			break;
		case R.id.frag_records_glucose_add:// 血糖-加
			Frag_BloodSugarAdd fragBooldSugarAdd = new Frag_BloodSugarAdd();
			// The add screen gets the selected day; it is null until a cell has been clicked.
			fragBooldSugarAdd.setSelectCal(selectCal);
			showFrag(fragBooldSugarAdd);
			break;
		case R.id.frag_records_dish:// 营养
			Frag_Search fragSearch = new Frag_Search();
			fragSearch.setSelectCal(selectCal);
			showFrag(fragSearch);
			break;
		case R.id.frag_records_medicine:// 用药-加
			// Opens the medicine dialog in add mode with the first name and amount 1.0, which
			// selects value index (int)(1.0 / 0.5) - 1 = 1.
			showMedicine(0, 1.0f, true);
			break;
		case R.id.frag_records_blood_pressure_panel:// 血压-加
			showBloodPressureDialog();
			break;
		case R.id.frag_records_blood_pressure_del:// 血压-删
			delBloodPressure();
			break;
		case R.id.frag_records_weight_panel:// 体重-加
			addWeight();
			break;
		case R.id.frag_records_weight_del:// 体重-删
			delWeight();
			break;
		case R.id.frag_records_waist_panel:// 腰围-加
			addWaist();
			break;
		case R.id.frag_records_waist_del:// 腰围-删
			delWaist();
			break;
		default:
			break;
		}
	}

	public void loadRecord4CalendarView() {

		// Until a calendar view exists there is no month to ask about, so nothing is requested.
		if (lsCalendarView == null) {
			System.out.println("at " + getClass().getName()
					+ " lscalendarview is null---------------");
			return;
		}

		RequestParams params = new RequestParams();
		// The month is identified by the day string of the calendar's current date.
		params.put("date",
				StringUtil.getCalendar2Day(lsCalendarView.getCurrCalendar()));

		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_GETRECORDDATE, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					// The reply is a JSON array of day numbers. Each positive number n marks day
					// n, and the first value of zero or less ends the loop: [3, 17, 0, 5] marks
					// days 3 and 17 only. A value that is not a number throws and reaches the
					// catch below.
					JsonArray ja = gson.fromJson(context, JsonArray.class);
					Map<String, Object> recordMap = new HashMap<>();
					for (int i = 0; i < ja.size(); i++) {
						if (ja.get(i).getAsInt() <= 0) {
							break;
						}
						Calendar mCalendar = lsCalendarView.getCurrCalendar();
						mCalendar.set(Calendar.DAY_OF_MONTH, ja.get(i)
								.getAsInt());
						// The mark is stored under the same day string format that is sent as
						// "date", which is the key the calendar's record map uses.
						String key = StringUtil.getCalendar2Day(mCalendar);
						LsRecordData recordData = new LsRecordData();
						recordData.hasData = true;

						recordMap.put(key, recordData);
					}

					// The new map is handed to the calendar and the calendar is redrawn; days left
					// out of the reply get no mark.
					lsCalendarView.setRecordMap(recordMap);
					lsCalendarView.refreshCalendar();

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("数据解析失败：" + e.getLocalizedMessage());
					LsToast.show(getActivity(), "系统异常，请重试");
				}
			}
		});
	}

	/**
	 * 从服务器加载当前 选中日历的数据
	 */
	public void loadDataFromServer(Calendar cal) {
		// No request is made until a day is selected.
		if (cal == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("date", StringUtil.getCalendar2Day(cal));
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_GETINFOBYDATE, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				try {

					Gson gson = new Gson();
					// The reply is one object with arrays "glucoses", "dining" and "medicine" and
					// numbers "systolic", "diastolic", "weight" and "waist". A missing key makes
					// get return null, and the resulting exception lands in the catch that shows
					// the retry toast.
					JsonObject jo = gson.fromJson(context, JsonObject.class);
					// 处理血糖
					JsonArray glucoseJa = jo.get("glucoses").getAsJsonArray();
					// Each panel is cleared before it is rebuilt, so repeated loads do not stack
					// rows, and it is hidden when its list is empty.
					layoutGlucose.removeAllViews();
					if (glucoseJa.size() < 1) {
						layoutGlucose.setVisibility(View.GONE);
					} else {
						layoutGlucose.setVisibility(View.VISIBLE);
					}
					for (JsonElement je : glucoseJa) {
						createGlucoseView(je.getAsJsonObject());
					}

					// 处理膳食
					JsonArray dishJa = jo.get("dining").getAsJsonArray();
					layoutDish.removeAllViews();
					if (dishJa.size() < 1) {
						layoutDish.setVisibility(View.GONE);
					} else {
						layoutDish.setVisibility(View.VISIBLE);
					}
					for (JsonElement je : dishJa) {
						createDishView(je.getAsJsonObject());
					}

					// 处理用药
					JsonArray midicineJa = jo.get("medicine").getAsJsonArray();
					layoutMedicine.removeAllViews();
					if (midicineJa.size() < 1) {
						layoutMedicine.setVisibility(View.GONE);
					} else {
						layoutMedicine.setVisibility(View.VISIBLE);
					}
					for (JsonElement je : midicineJa) {
						createMedidiciView(je.getAsJsonObject());
					}
					// 处理血压
					int ss = jo.get("systolic").getAsInt();
					int sz = jo.get("diastolic").getAsInt();
					// A systolic value above zero counts as recorded. The tag keeps
					// "systolic/diastolic" so showBloodPressureDialog can parse it back as its
					// default.
					if (ss > 0) {
						bloodPressureText.setText("血压：" + ss + "/" + sz + "mmHg");
						bloodPressureText.setTag(ss + "/" + sz);
						bloodPressureDel.setVisibility(View.VISIBLE);
					} else {
						bloodPressureText.setText("记录血压");
						bloodPressureText.setTag(null);
						bloodPressureDel.setVisibility(View.INVISIBLE);
					}
					// 处理体重
					float weight = jo.get("weight").getAsFloat();
					// Weight counts as recorded only above 1; the tag holds the float that
					// addWeight reads back as its default.
					if (weight > 1) {
						weightText.setText("体重：" + weight + "kg");
						weightText.setTag(weight);
						weightDel.setVisibility(View.VISIBLE);
					} else {
						weightText.setText("记录体重");
						weightText.setTag(null);
						weightDel.setVisibility(View.INVISIBLE);
					}
					// 处理腰围
					int waist = jo.get("waist").getAsInt();
					// Waist counts as recorded only above 1; the tag holds the int that addWaist
					// parses as its default.
					if (waist > 1) {
						waistText.setText("腰围：" + waist + "cm");
						waistText.setTag(waist);
						waistDel.setVisibility(View.VISIBLE);
					} else {
						waistText.setText("记录腰围");
						waistText.setTag(null);
						waistDel.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i(e.getLocalizedMessage());
					LsToast.show(getActivity(), "系统异常，请重试");
				}
			}
		});
	}

	/**
	 * Divider shown and hidden together with the pinned row strip.
	 */
	@InjectView(R.id.record_lscalendar_row_line)
	private View lineView;

	/**
	 * =====================处理血糖部分 开始
	 */

	@InjectView(R.id.frag_records_glucose_panel)
	private LinearLayout layoutGlucose;

	/**
	 * Set in onCreateView and used by every create*View method to inflate item rows.
	 */
	private LayoutInflater inflater;

	/**
	 * 删除血糖数据
	 * 
	 * @param date
	 * @param type
	 * @param glucose
	 */
	public void delGlucose(String date, int type, float glucose) {
		// The reading is identified to the server by day and reading type; on success the whole
		// day is reloaded, so the row disappears.
		RequestParams params = new RequestParams();
		params.put("date", date);
		params.put("type", type + "");
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_DELGLUCOSE, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				loadDataFromServer(selectCal);
			}
		});
	}

	/**
	 * 跳转到添加界面，自动填充参数
	 */
	private void updateGlucose(String date, int type, float glucose) {
		// Opens the add screen with date, type and value in its arguments, so it can start filled
		// in with the tapped reading.
		Frag_BloodSugarAdd fragBooldSugarAdd = new Frag_BloodSugarAdd();
		Bundle bundle = new Bundle();
		bundle.putString("date", date);
		bundle.putInt("type", type);
		bundle.putFloat("glucose", glucose);
		fragBooldSugarAdd.setArguments(bundle);
		fragBooldSugarAdd.setSelectCal(selectCal);
		showFrag(fragBooldSugarAdd);
	}

	/**
	 * 创建血糖纪录item
	 * 
	 * @param jo
	 */
	private void createGlucoseView(final JsonObject jo) {
		View v = inflater.inflate(R.layout.item_record_glucose, null);
		LsTextView type = (LsTextView) v
				.findViewById(R.id.item_records_glucose_type);
		LsTextView glucose = (LsTextView) v
				.findViewById(R.id.item_records_glucose_value);
		LsTextView level = (LsTextView) v
				.findViewById(R.id.item_records_glucose_level);
		ImageView levelImg = (ImageView) v
				.findViewById(R.id.item_records_glucose_level_img);
		ImageView del = (ImageView) v.findViewById(R.id.item_records_glucose_del);

		String[] dataStr = getResources().getStringArray(
				R.array.bloodsugar_time_text);
		// Type indexes the bloodsugar_time_text array; an index out of range throws, and because
		// this runs inside loadDataFromServer's try block, it ends in the retry toast.
		type.setText(dataStr[jo.get("type").getAsInt()]);
		glucose.setText(jo.get("glucose").getAsFloat() + "mmol/L");
		// Level 0 shows low in green and 1 shows medium in yellow; any other value, such as 2 or
		// 5, shows high in red.
		if (jo.get("level").getAsInt() == 0) {
			levelImg.setImageResource(R.drawable.item_sugar_0);
			level.setText("低");
			level.setBackgroundResource(R.drawable.ic_gi_green);
		} else if (jo.get("level").getAsInt() == 1) {
			levelImg.setImageResource(R.drawable.item_sugar_1);
			level.setText("中");
			level.setBackgroundResource(R.drawable.ic_gi_yellow);
		} else {
			levelImg.setImageResource(R.drawable.item_sugar_2);
			level.setText("高");
			level.setBackgroundResource(R.drawable.ic_gi_red);
		}

		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The date is read from selectCal when the icon is tapped, not when the row was
				// built.
				delGlucose(StringUtil.getCalendar2Day(selectCal), jo.get("type")
						.getAsInt(), jo.get("glucose").getAsFloat());
			}
		});
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateGlucose(StringUtil.getCalendar2Day(selectCal), jo.get("type")
						.getAsInt(), jo.get("glucose").getAsFloat());
			}
		});
		layoutGlucose.addView(v);
	}

	/*
	 * =============处理血糖部分 结束
	 */

	/*
	 * ================处理膳食的部分 开始
	 */

	@InjectView(R.id.frag_records_dish_panel)
	private LinearLayout layoutDish;

	/**
	 * 创建膳食view
	 * 
	 * @param jo
	 */
	private void createDishView(final JsonObject jo) {
		/**
		 * <item>早餐</item> <item>午餐</item> <item>晚餐</item>
		 */
		View v = inflater.inflate(R.layout.item_record_dish, null);
		LsTextView type = (LsTextView) v.findViewById(R.id.item_records_dish_type);
		LsTextView name = (LsTextView) v.findViewById(R.id.item_records_dish_name);
		LsTextView value = (LsTextView) v
				.findViewById(R.id.item_records_dish_value);
		ImageView del = (ImageView) v.findViewById(R.id.item_records_dish_del);

		// Types 0, 1 and 2 become breakfast, lunch and dinner labels; any other type keeps the
		// layout's own text.
		switch (jo.get("type").getAsInt()) {
		case 0:
			type.setText("早餐");
			break;
		case 1:
			type.setText("午餐");
			break;
		case 2:
			type.setText("晚餐");
			break;
		default:
			break;
		}
		name.setText(jo.get("dish_name").getAsString());
		value.setText(jo.get("energy").getAsInt() + "大卡");
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A meal entry is deleted by its own id and its dish_id, then the day detail is
				// reloaded.
				RequestParams params = new RequestParams();
				params.put("id", jo.get("id").getAsInt() + "");
				params.put("dish_id", jo.get("dish_id").getAsInt() + "");
				showProgressDialog();
				HttpUtil.post(params, RequestCommand.REQUEST_RECORD_DELDISH, new BaseListener() {

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String context) {
						closeProgressDialog();
						loadDataFromServer(selectCal);
					}
				});
			}
		});
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 修改名称
				Frag_DishAdd fragDishAdd = new Frag_DishAdd();
				Bundle bundle = new Bundle();
				// The edit screen gets dish_id, meal time, weight and entry id, so it can load the
				// existing entry.
				bundle.putInt("dish_id", jo.get("dish_id").getAsInt());
				bundle.putInt("time", jo.get("type").getAsInt());
				bundle.putFloat("weight", jo.get("weight").getAsFloat());
				bundle.putInt("id", jo.get("id").getAsInt());

				fragDishAdd.setArguments(bundle);
				fragDishAdd.setSelectCal(selectCal);
				// Shows the selected day's string as a toast before opening the edit screen.
				LsToast.show(mContext, StringUtil.getCalendar2Day(selectCal));
				showFrag(fragDishAdd);
			}
		});
		layoutDish.addView(v);
	}

	/*
	 * =============膳食 结束
	 */

	// ***********************处理用药部分 开始

	private String[] medicineNames;
	/**
	 * The name list and dialog are fetched and built once, then reused on later opens.
	 */
	private LsMedicineDialog medicineDialog;

	/**
	 * 用药
	 * 
	 * @param namePos
	 * @param value
	 * @param isAdd
	 *            是添加药物还是修改药物
	 */
	private void showMedicine(final int namePos, float value, final boolean isAdd) {
		// With no cached names or dialog, the names are fetched first. The reply is a JSON array
		// of strings, and the dialog is built from it.
		if (medicineNames == null || medicineDialog == null) {
			RequestParams params = new RequestParams();
			showProgressDialog();
			HttpUtil.post(params, RequestCommand.REQUEST_RECORD_GETMEDICINES,
					new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
						}

						@Override
						public void onComplete(String context) {
							closeProgressDialog();
							try {
								Gson gson = new Gson();
								JsonArray ja = gson.fromJson(context,
										JsonArray.class);
								medicineNames = new String[ja.size()];
								int i = 0;
								for (JsonElement je : ja) {
									medicineNames[i++] = je.getAsString();
								}
								if (medicineDialog == null) {
									medicineDialog = new LsMedicineDialog(
											mContext, medicineNames);
									medicineDialog
											.setListener(new LsChooseDialog.ChooseBtnListener() {
												@Override
												public void onclick(
														View v,
														Integer[] cehcks) {
													// The chosen name is a picker index, and the amount
													// is the picker item with its pill suffix stripped,
													// so "1.5粒" becomes 1.5.
													int name = medicineDialog
															.getMpickerName()
															.getSelectedIndex();
													float value = Float
															.parseFloat(medicineDialog
																	.getMpickerValue()
																	.getSelectedItem()
																	.replace(
																			"粒",
																			""));
													medicineDialog
															.dismiss();
													if (isAdd) {
														addMedicine(name,
																value);
													} else {
														updateMidicine(
																namePos,
																name, value);
													}
												}
											});
									medicineDialog.show();
								}
								medicineDialog.getMpickerName().setSelected(
										namePos);
								// Maps an amount to a picker index in half steps: 0.5 gives 0, 1.0
								// gives 1 and 2.5 gives 4.
								medicineDialog
										.getMpickerValue()
										.setSelected(
												(int) (value / 0.5) - 1);
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.i("数据解析错误："
										+ e.getLocalizedMessage());
								LsToast.show(getActivity(), "系统异常，请重试");
							}
						}
					});
		} else {
			if (medicineNames != null || medicineDialog != null) {
				// The listener is set again on every open, so it captures this call's namePos and
				// isAdd rather than the values from the first open.
				medicineDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
					@Override
					public void onclick(View v, Integer[] cehcks) {
						int name = medicineDialog.getMpickerName()
								.getSelectedIndex();
						float value = Float.parseFloat(medicineDialog
								.getMpickerValue().getSelectedItem()
								.replace("粒", ""));
						medicineDialog.dismiss();
						if (isAdd) {
							addMedicine(name, value);
						} else {
							updateMidicine(namePos, name, value);
						}
					}
				});
			}
			medicineDialog.getMpickerName().setSelected(namePos);
			medicineDialog.getMpickerValue().setSelected(
					(int) (value / 0.5) - 1);
			medicineDialog.show();
		}
	}

	/**
	 * 添加药物
	 */
	private void addMedicine(int name, float value) {
		RequestParams params = new RequestParams();
		// The medicine is sent as its picker index and the amount as a decimal string, for the
		// selected day; on success, refreshView reloads the day and the month marks.
		params.put("medicine", name + "");
		params.put("amount", value + "");
		params.put("date", StringUtil.getCalendar2Day(selectCal));
		System.out.println("at " + getClass().getName() + " addMedicine = "
				+ params.toString());
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEMEDICINE, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				refreshView();
			}
		});
	}

	/**
	 * 修改用药纪录
	 */
	private void updateMidicine(int oldName, int name, float value) {
		RequestParams params = new RequestParams();
		// The server gets the old and new medicine plus the amount, so a change of medicine
		// replaces the old entry for that day.
		params.put("old_medicine", oldName + "");
		params.put("new_medicine", name + "");
		params.put("amount", value + "");
		params.put("date", StringUtil.getCalendar2Day(selectCal));
		showProgressDialog();
		System.out.println(RequestCommand.REQUEST_RECORD_EDITMEDICINE + params.toString());
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_EDITMEDICINE, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				refreshView();
			}
		});
	}

	/**
	 * 创建用药的view
	 * 
	 * @param jo
	 */
	private void createMedidiciView(final JsonObject jo) {
		// Reuses the meal item layout with the type label blanked; the amount is shown with the
		// pill suffix.
		View v = inflater.inflate(R.layout.item_record_dish, null);
		LsTextView type = (LsTextView) v.findViewById(R.id.item_records_dish_type);
		LsTextView name = (LsTextView) v.findViewById(R.id.item_records_dish_name);
		LsTextView value = (LsTextView) v
				.findViewById(R.id.item_records_dish_value);
		ImageView del = (ImageView) v.findViewById(R.id.item_records_dish_del);

		type.setText("");
		name.setText(jo.get("medicine_name").getAsString());
		value.setText(jo.get("amount").getAsString() + "粒");
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				// Deletion is by medicine_id and day, and refreshView reloads the screen after it
				// succeeds.
				params.put("medicine", jo.get("medicine_id").getAsInt() + "");
				params.put("date", StringUtil.getCalendar2Day(selectCal));
				HttpUtil.post(params, RequestCommand.REQUEST_RECORD_DELMEDICINE,
						new BaseListener() {

							@Override
							public void onError(String err) {
								closeProgressDialog();
								LsToast.show(mContext, err);
							}

							@Override
							public void onComplete(String context) {
								closeProgressDialog();
								refreshView();
							}
						});
			}
		});
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出对话框
				showMedicine(jo.get("medicine_id").getAsInt(),
						jo.get("amount").getAsFloat(), false);
			}
		});
		layoutMedicine.addView(v);
	}

	@InjectView(R.id.frag_records_medicine_panel)
	private LinearLayout layoutMedicine;

	// ******************处理用药部分 结束

	// ******************处理血压部分 开始

	private LsBloodPressureDialog bloodPressureDialog;

	@InjectView(R.id.frag_records_blood_pressure_panel)
	private LinearLayout bloodPressureAdd;
	@InjectView(R.id.frag_records_blood_pressure_del)
	private ImageView bloodPressureDel;
	@InjectView(R.id.frag_records_blood_pressure_text)
	private LsTextView bloodPressureText;

	private void showBloodPressureDialog() {
		// The dialog and its confirm listener are made once; the listener reads selectCal when
		// confirm is tapped, so it follows later day changes.
		if (bloodPressureDialog == null) {
			bloodPressureDialog = new LsBloodPressureDialog(mContext);
			bloodPressureDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
				@Override
				public void onclick(View v, Integer[] cehcks) {
					// getData is split on "/" into systolic then diastolic, which are sent as
					// separate parameters.
					String[] str = bloodPressureDialog.getData()
							.split("/");
					bloodPressureDialog.dismiss();
					final int ss = Integer.parseInt(str[0]);
					final int sz = Integer.parseInt(str[1]);
					RequestParams params = new RequestParams();
					params.put("date", StringUtil.getCalendar2Day(selectCal));
					params.put("diastolic", sz + "");
					params.put("systolic", ss + "");
					showProgressDialog();
					HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEBLUTDRUCK, new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();

							LsToast.show(mContext, err);
						}

						@Override
						public void onComplete(String context) {
							closeProgressDialog();

							// On success the label and tag are updated in place instead of
							// reloading the whole day.
							bloodPressureText.setText("血压：" + ss
									+ "/" + sz + "mmHg");
							bloodPressureText.setTag(ss + "/"
									+ sz);
							bloodPressureDel.setVisibility(View.VISIBLE);
						}
					});
				}
			});
		}
		// The dialog opens on the recorded pair when the tag holds one, and on 120/80 otherwise.
		if (bloodPressureText.getTag() != null) {
			String[] str = bloodPressureText.getTag().toString().split("/");
			int ss = Integer.parseInt(str[0]);
			int sz = Integer.parseInt(str[1]);
			bloodPressureDialog.setDefaultValue(ss, sz);
		} else {
			bloodPressureDialog.setDefaultValue(120, 80);
		}
		bloodPressureDialog.show();
	}

	/**
	 * 删除血压纪录
	 */
	private void delBloodPressure() {
		// Deletes the day's pressure; on success the label returns to its prompt and the delete
		// icon is hidden but still takes up space.
		RequestParams params = new RequestParams();
		params.put("date", StringUtil.getCalendar2Day(selectCal));
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_DELBLUTDRUCK, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				bloodPressureText.setText("记录血压");
				bloodPressureText.setTag(null);
				bloodPressureDel.setVisibility(View.INVISIBLE);
			}
		});
	}

	/*
	 * ============处理血压部分 结束
	 */

	/*
	 * ================== 处理体重数据 开始
	 */
	@InjectView(R.id.frag_records_weight_panel)
	private LinearLayout weightAdd;
	@InjectView(R.id.frag_records_weight_del)
	private ImageView weightDel;
	@InjectView(R.id.frag_records_weight_text)
	private LsTextView weightText;

	private LsWeightDialog weightDialog;

	private void addWeight() {
		if (weightDialog == null) {
			weightDialog = new LsWeightDialog(mContext);
		}
		// The dialog opens on the recorded weight when there is one. Otherwise gender 1 gives 65.0
		// and gender 2 gives 55.0, and any other gender keeps the dialog's own default.
		if (weightText.getTag() != null
				&& !StringUtil.isEmpty(weightText.getTag().toString())) {
			float weight = Float.parseFloat(weightText.getTag().toString());
			weightDialog.setDefaultValue(weight);
		} else {
			// 没有恢复默认数据
			if (UserManager.userInfo.getGender() == 1) {
				weightDialog.setDefaultValue(65.0f);
			} else if (UserManager.userInfo.getGender() == 2) {
				weightDialog.setDefaultValue(55.0f);
			}
		}
		weightDialog.show();
		// The listener is attached after show, so it is in place before confirm can be tapped; it
		// is replaced on each open.
		weightDialog.setListener(new LsChooseDialog.ChooseBtnListener() {

			@Override
			public void onclick(View v, Integer[] cehcks) {
				RequestParams params = new RequestParams();
				final String dataStr = weightDialog.getData();
				params.put("date", StringUtil.getCalendar2Day(selectCal));
				// The dialog's text carries a "kg" suffix, which is stripped for the request and
				// the tag but kept in the label.
				params.put("weight", dataStr.replace("kg", ""));
				weightDialog.dismiss();
				showProgressDialog();
				HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEWEIGHT, new BaseListener() {

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String context) {
						closeProgressDialog();

						weightText.setText("体重：" + dataStr);
						weightText.setTag(dataStr.replace("kg", ""));
						weightDel.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**
	 * 删除体重
	 */
	private void delWeight() {
		// On success the weight label goes back to its prompt, and the cleared tag means the next
		// open uses the gender default.
		RequestParams params = new RequestParams();
		params.put("date", StringUtil.getCalendar2Day(selectCal));
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_DELWEIGHT, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				weightText.setText("记录体重");
				weightText.setTag(null);
				weightDel.setVisibility(View.INVISIBLE);
			}
		});
	}

	/*
	 * ===================处理体重部分 结束
	 */

	/*
	 * =====================处理腰围部分 开始
	 */

	@InjectView(R.id.frag_records_waist_panel)
	private LinearLayout waistAdd;
	@InjectView(R.id.frag_records_waist_del)
	private ImageView waistDel;
	@InjectView(R.id.frag_records_waist_text)
	private LsTextView waistText;

	private LsWaistDialog waistDialog;

	/**
	 * 添加腰围
	 */
	private void addWaist() {
		if (waistDialog == null) {
			waistDialog = new LsWaistDialog(mContext);
		}
		// With no recorded waist, the dialog keeps whatever value it already holds.
		if (waistText.getTag() != null) {
			int waist = Integer.parseInt(waistText.getTag().toString());
			waistDialog.setDefaultValue(waist);
		}
		waistDialog.show();
		waistDialog.setListener(new LsChooseDialog.ChooseBtnListener() {

			@Override
			public void onclick(View v, Integer[] cehcks) {
				final String dataStr = waistDialog.getData();
				RequestParams params = new RequestParams();
				params.put("date", StringUtil.getCalendar2Day(selectCal));
				// The "cm" suffix is stripped for the request and the tag, so addWaist can parse
				// the tag as an int next time.
				params.put("waist", dataStr.replace("cm", ""));
				waistDialog.dismiss();
				showProgressDialog();
				HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEWAIST, new BaseListener() {

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String context) {
						closeProgressDialog();

						waistText.setText("腰围：" + dataStr);
						waistText.setTag(dataStr.replace("cm", ""));
						waistDel.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**
	 * 删除腰围
	 */
	private void delWaist() {
		// Deletes the day's waist; on success the label, tag and delete icon reset as they do for
		// weight.
		RequestParams params = new RequestParams();
		params.put("date", StringUtil.getCalendar2Day(selectCal));
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_RECORD_DELWAIST, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				waistText.setText("记录腰围");
				waistText.setTag(null);
				waistDel.setVisibility(View.INVISIBLE);
			}
		});
	}
	// ******************处理腰围 结束
}
