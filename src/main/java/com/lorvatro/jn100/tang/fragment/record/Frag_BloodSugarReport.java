/*
 * Shows blood sugar statistics for one of three periods and, on the ViewFlipper's second page, a
 * paged list of all records. Selecting a tab posts the period as type 1 to 3. The JSON reply feeds
 * a pie chart of low, normal and high counts, two bar charts and a line chart, and the chart area
 * becomes visible only after all four are built. The title's right button flips to the list page
 * and requests a page of records, and each later pull-to-refresh inserts the next page above the
 * rows already shown. pageNo, listData and adapter persist across these requests, and onBack flips
 * back to the charts before leaving.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.adapter.AllRecordBloodSugarAdapter;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.TopTabLightView;
import com.lorvatro.jn100.tang.widget.pullview.OnListViewListener;
import com.lorvatro.jn100.tang.widget.pullview.PullListView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 血糖的统计报表
 */
public class Frag_BloodSugarReport extends BaseFragment {
    @InjectView(R.id.app_back)
    private ImageView appBack;
    @InjectView(R.id.app_title)
    private LsTextView title;
    @InjectView(R.id.app_right)
    private LsTextView titleRight;

    @InjectView(R.id.layout_bloodsugar_report1_week)
    private LsTextView tab1;
    @InjectView(R.id.layout_bloodsugar_report1_month)
    private LsTextView tab2;
    @InjectView(R.id.layout_bloodsugar_report1_3month)
    private LsTextView tab3;
    /**
     * Filled in initView in the order of tab1, tab2, tab3, so an index here is the same position
     * that changeTab receives and that the indicator and request type use.
     */
    private LsTextView[] listTab = new LsTextView[3];
    /**
     * Indicator set to three slots in initView and moved to the selected position by changeTab.
     */
    @InjectView(R.id.top_tab_lightview)
    private TopTabLightView lineView;
    @InjectView(R.id.bloodsugar_report_char_layout)
    private ScrollView layoutChar;

    /* 饼状图 */
    @InjectView(R.id.layout_bloodsugar_report1_pichar)
    private PieChart pieChart;
    @InjectView(R.id.layout_bloodsugar_piechart_low_dsc)
    private LsTextView pieChartLowDsc;
    @InjectView(R.id.layout_bloodsugar_piechart_normal_dsc)
    private LsTextView pieChartNormalDsc;
    @InjectView(R.id.layout_bloodsugar_piechart_height_dsc)
    private LsTextView pieChartHeightDsc;
    @InjectView(R.id.layout_bloodsugar_piechart_count_times)
    private LsTextView pieChartTimes; // 总次数

    /* 折线图 */
    @InjectView(R.id.layout_bloodsugar_report1_linechar)
    private LineChart lineChart;

    /* 1个条形图 */
    @InjectView(R.id.layout_bloodsugar_report1_barchar1)
    private BarChart barChart1;

    /* 一个条形图 */
    @InjectView(R.id.layout_bloodsugar_report1_barchar2)
    private BarChart barChart2;

    /**
     * Colors for the pie slices by entry position: index 0 for the low count, 1 for normal, 2 for
     * high.
     */
    private ArrayList<Integer> pieColors;

    /**
     * Animation length in milliseconds, shared by the pie, line and bar chart animations.
     */
    private int animationDuration = 3000;

    /** 第二页的切换面板,第一个为图，第二个为ListView */
    @InjectView(R.id.frag_bloodsugar_report)
    private ViewFlipper layoutFlipper;
    /** 第二页的ListView */
    @InjectView(R.id.layout_bloodsugar_report_2_listview)
    private PullListView listView;
    /**
     * Stays null until the first list reply arrives; initListView uses that null to choose between
     * building the list and prepending a further page.
     */
    private AllRecordBloodSugarAdapter adapter;

    /**
     * Kept from onCreateView so initListView can inflate the list footer later.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null parent, so layout attributes on the layout's root element are not
        // applied by this call.
        View view = inflater.inflate(R.layout.frag_bloodsugar_report, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass call, so the injected views are in place before listeners and
        // texts are set on them.
        initView();
    }

    public void initView() {
        // Only the back and right title buttons get listeners here; onClick dispatches on the
        // clicked view's id.
        appBack.setOnClickListener(this);
        titleRight.setOnClickListener(this);

        title.setText("血糖统计");
        titleRight.setText("所有记录");
        lineView.setTobTabCount(3);
        // The tab array must be filled before changeTab(0) below, which loops over it.
        listTab[0] = tab1;
        listTab[1] = tab2;
        listTab[2] = tab3;
        // Added in low, normal, high order to match the x indexes of the pie entries.
        pieColors = new ArrayList<Integer>();
        pieColors.add(getResources().getColor(R.color.gi_green));
        pieColors.add(getResources().getColor(R.color.gi_blue));
        pieColors.add(getResources().getColor(R.color.gi_red));

        // Starts on the first tab, which highlights it and requests type 1.
        changeTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.app_right:// 所有记录
            // Shows the flipper's second child, the list; onBack checks for that child index to
            // undo this.
            layoutFlipper.showNext();
            // Hiding the button keeps it from being pressed again while the list is shown; onBack
            // makes it visible again.
            titleRight.setVisibility(View.INVISIBLE);
            // Each visit asks for the current pageNo, so coming back to the list after leaving it
            // requests the following page, which initListView prepends to the rows already there.
            getListViewDataFromServer();
            break;
        case R.id.app_back:// 返回
            onBack();
            break;
        // The three tab ids map to positions 0 to 2, matching listTab and the request type minus
        // one.
        case R.id.layout_bloodsugar_report1_week:
            changeTab(0);
            break;
        case R.id.layout_bloodsugar_report1_month:
            changeTab(1);
            break;
        case R.id.layout_bloodsugar_report1_3month:
            changeTab(2);
            break;
        }
    }

    /**
     * Moves the indicator, colors the chosen tab blue and the others grey, then reloads every
     * chart for that period. pos is expected in 0 to 2; a value outside that leaves every tab grey
     * yet still sends type pos + 1.
     */
    public void changeTab(int pos) {
        lineView.selectTopTab(pos);
        for (int i = 0; i < listTab.length; i++) {
            if (i == pos) {
                listTab[i].setTextColor(getResources().getColor(R.color.blue));
            } else {
                listTab[i].setTextColor(getResources().getColor(R.color.text_color666));
            }
        }
        loadDataFormServer(pos);
    }

    @Override
    public boolean onBack() {
        boolean handled = true;

        // While the list page is shown, back returns to the charts instead of leaving; the title
        // is reset because the list's scroll listener replaces it with a year and month.
        if (layoutFlipper.getDisplayedChild() == 1) {
            layoutFlipper.showPrevious();
            titleRight.setVisibility(View.VISIBLE);
            title.setText("血糖统计");
        } else {
            // handled starts as true, so the result here equals super.onBack().
            handled&= super.onBack();
        }
        return handled;
    }

    /**
     * 从服务器获取指定数据
     * 
     * @param type
     */
    public void loadDataFormServer(final int type) {
        RequestParams params = new RequestParams();

        // The server's type is one-based: tab 0 sends 1, tab 1 sends 2, tab 2 sends 3.
        params.put("type", (type + 1) + "");

        // The dialog is closed at the start of both onError and onComplete, so every reply path
        // dismisses it.
        showProgressDialog();
        HttpUtil.post(params, RequestCommand.REQUEST_GLUCOSE_GETSTATISTIC, new BaseListener() {

            @Override
            public void onError(String err) {
                closeProgressDialog();
                LsToast.show(mContext, err);
            }

            @Override
            public void onComplete(String context) {
                closeProgressDialog();
                // A missing key makes get return null or a getAs call throw, and the catch turns
                // that into a toast; charts built before the failing step keep their new data.
                try {
                    Gson gson = new Gson();
                    JsonObject jo = gson.fromJson(context, JsonObject.class);

                    /* 获取饼状图的数据并初始化 */
                    JsonObject joPieChart = jo.get("statistic").getAsJsonObject();
                    initPieChar(joPieChart);

                    /* 获取条形图的数据并初始化 */
                    JsonObject joBarChart = jo.get("glucose").getAsJsonObject();
                    // Both bar objects sit under glucose: compare feeds barChart1 and average
                    // feeds barChart2, and initBarChar picks the keys it reads by which chart it
                    // is given.
                    JsonObject joBarChartCompare = joBarChart.get("compare").getAsJsonObject();
                    JsonObject joBarChartAverage = joBarChart.get("average").getAsJsonObject();
                    initBarChar(barChart1, joBarChartCompare);
                    initBarChar(barChart2, joBarChartAverage);

                    /* 获取线条图的数据并初始化 */
                    JsonArray ja = jo.get("list").getAsJsonArray();
                    initLineChar(ja);

                    // Reached only when every chart was built, so a failed parse never reveals the
                    // chart area.
                    layoutChar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("数据解析失败：" + e.getLocalizedMessage());
                    LsToast.show(getActivity(), "系统异常，请重试");
                }
            }

        });
    }

    /**
     * 初始化饼状图
     * 
     * @param joPieChart
     */
    private void initPieChar(JsonObject joPieChart) {
        // Three labels whose array positions match the x indexes 0 to 2 given to the entries
        // below.
        String[] xVals = new String[3];
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        xVals[0] = "低";
        xVals[1] = "中";
        xVals[2] = "高";

        // 可以根据后台的数据变化，对数据动态赋值
        Entry eLow = new Entry(joPieChart.get("low").getAsJsonObject().get("times").getAsInt(), 0);
        Entry eNormal = new Entry(joPieChart.get("normal").getAsJsonObject().get("times").getAsInt(), 1);
        Entry eHeight = new Entry(joPieChart.get("high").getAsJsonObject().get("times").getAsInt(), 2);

        // Entries go in low, normal, high order, the same order as the labels and pieColors, so
        // each count is drawn in its matching color.
        yVals.add(eLow);
        yVals.add(eNormal);
        yVals.add(eHeight);

        // 给饼状图的数据做详细的描述
        pieChartLowDsc.setText("偏低" + joPieChart.get("low").getAsJsonObject().get("rate") + "% "
                + joPieChart.get("low").getAsJsonObject().get("times").getAsInt() + "次");
        // rate is appended as the JSON element's own text rather than through a getAs call, so a
        // numeric rate 12.5 with 3 times reads 正常12.5% 3次, while a string rate would keep its
        // quotes.
        pieChartNormalDsc.setText("正常" + joPieChart.get("normal").getAsJsonObject().get("rate") + "% "
                + joPieChart.get("normal").getAsJsonObject().get("times").getAsInt() + "次");
        pieChartHeightDsc.setText("偏高" + joPieChart.get("high").getAsJsonObject().get("rate") + "% "
                + joPieChart.get("high").getAsJsonObject().get("times").getAsInt() + "次");
        // The total comes from its own key, not from adding the three counts.
        pieChartTimes.setText(joPieChart.get("total").getAsInt() + "");

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setColors(pieColors);

        PieData pieData = new PieData(xVals, dataSet);

        pieChart.setData(pieData);
        // Animates both directions over the same duration.
        pieChart.animateXY(animationDuration, animationDuration);

        // Value text, label text, center text, legend and touch are all switched off, so the
        // slices show no text and the three description views above carry the numbers.
        pieChart.setDrawYValues(false);
        pieChart.setRotationEnabled(false);
        pieChart.setDrawXValues(false);
        pieChart.setDrawCenterText(false);
        pieChart.setDescription("");

        pieChart.setNoDataTextDescription("没有测试数据.");
        pieChart.setDrawLegend(false);
        pieChart.setTouchEnabled(false);
        pieChart.setPadding(0, 0, 0, 0);
        // Hole and transparent circle radii are percentages of the pie radius; 60 inside 64 leaves
        // a thin translucent ring around the hole.
        pieChart.setHoleRadius(60);
        pieChart.setStartAngle(90);
        pieChart.setTransparentCircleRadius(64);
    }

    /**
     * 初始化折线图
     * 
     * @param jaData
     */
    private void initLineChar(JsonArray jaData) {
        // Copies the array element by element through getAsJsonObject, so a non-object element
        // throws here and the caller's catch reports it.
        JsonArray ja = new JsonArray();
        for (int i = 0; i < jaData.size(); i++) {
            ja.add(jaData.get(i).getAsJsonObject());
        }
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // 获取X轴数据
        String[] xVals = new String[ja.size()];

        // 获取Y轴上的所有数据
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // One pass fills both axes: label i comes from record i's date via StringUtil, and entry i
        // is its glucose value at x index i, so labels and points stay aligned. An empty array
        // produces empty label and entry lists.
        for (int i = 0; i < xVals.length; i++) {
            xVals[i] = "" + StringUtil.getDate4BloodSugarLineChart(ja.get(i).getAsJsonObject().get("date").getAsString());
            Entry e = new Entry(ja.get(i).getAsJsonObject().get("glucose").getAsFloat(), i);
            yVals.add(e);
        }
        LineDataSet lds = new LineDataSet(yVals, "lable");
        lds.setColor(getResources().getColor(R.color.blue));// 折线的颜色
        lds.setCircleSize(4);// 大圆圈的直径
        lds.setCircleColor(getResources().getColor(R.color.blue));// 大圆圈颜色
        lds.setFillAlpha(15);// 阴影透明度

        lds.setLineWidth(3);
        lds.setDrawCircles(true);
        lds.setDrawCubic(false);
        lds.setDrawFilled(false);

        dataSets.add(lds);
        LineData data = new LineData(xVals, dataSets);

        lineChart.setData(data);
        // This color is replaced further down by setBackgroundResource, which sets the view's
        // background drawable.
        lineChart.setBackgroundColor(getResources().getColor(R.color.cell_bg));// 设置色彩
        lineChart.setValueTextColor(getResources().getColor(R.color.text_color999));
        lineChart.getPaint(Chart.PAINT_XLABEL).setColor(getResources().getColor(R.color.text_color999));
        lineChart.getPaint(Chart.PAINT_YLABEL).setColor(getResources().getColor(R.color.text_color999));

        lineChart.setDescription("");
        lineChart.setDrawVerticalGrid(true);// 垂直分割线
        lineChart.setDrawHorizontalGrid(false);// 水平分割
        lineChart.setDrawGridBackground(true);
        lineChart.setDrawBorder(false);
        lineChart.setBackgroundResource(R.drawable.splash_activity_bg);

        lineChart.setTouchEnabled(false);
        // Lets the y axis range follow the data instead of starting at zero.
        lineChart.setStartAtZero(false);
        lineChart.setHighlightLineWidth(10);

        lineChart.setNoDataText("没有数据");
        // A limit of 0 keeps value text from being drawn above the points, since any visible point
        // count exceeds it.
        lineChart.setMaxVisibleValueCount(0);
        lineChart.setGridWidth(10);
        lineChart.setDrawLegend(false);
        XLabels xl = lineChart.getXLabels();
        xl.setCenterXLabelText(false);
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        lineChart.getYLabels().setLabelCount(6);

        // Only the x direction animates; the y duration is 0.
        lineChart.animateXY(animationDuration, 0);
    }

    /**
     * Sets up one of the two bar charts and fills it with two bars whose keys and colors depend on
     * which chart was passed. The chart is told apart by comparing its id with barChart1's, so the
     * two charts must have different ids.
     */
    private void initBarChar(BarChart barChart, JsonObject joBarChart) {
        barChart.getPaint(Chart.PAINT_XLABEL).setColor(getResources().getColor(R.color.text_color999));

        barChart.setDescription("");
        barChart.setDrawVerticalGrid(false);    //垂直分割线
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setTouchEnabled(false);
        barChart.setDrawLegend(false);

        barChart.setDrawVerticalGrid(false);
        barChart.setDrawHorizontalGrid(false);
        barChart.getPaint(Chart.PAINT_BORDER).setColor(getResources().getColor(R.color.split_line_color01));
        barChart.getPaint(Chart.PAINT_BORDER).setStrokeWidth(2);
        barChart.setDrawXLabels(true);// 设置是否显示
        barChart.setDrawYLabels(false);
        XLabels xl = barChart.getXLabels();
        xl.setCenterXLabelText(true);
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        barChart.getYLabels().setLabelCount(15);

        ArrayList<BarEntry> eatvalues = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        // Colors are matched to bars by position, so they are added in the same order as the
        // entries: first bar, then second.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // 添加2次
        if (barChart.getId() == barChart1.getId()) {
            // When maxType is present, the color flag is true only for type 0; when it is absent,
            // the flag defaults to true. For example, maxType 1 gives false, and no maxType gives
            // true. min follows the same rule with minType.
            if (joBarChart.get("maxType") != null) {
                colors.add(LsUtil.getBloodSugarColor(joBarChart.get("max").getAsFloat(), joBarChart.get("maxType").getAsInt() == 0));
            } else {
                colors.add(LsUtil.getBloodSugarColor(joBarChart.get("max").getAsFloat(), true));
            }
            if (joBarChart.get("minType") != null) {
                colors.add(LsUtil.getBloodSugarColor(joBarChart.get("min").getAsFloat(), joBarChart.get("minType").getAsInt() == 0));
            } else {
                colors.add(LsUtil.getBloodSugarColor(joBarChart.get("min").getAsFloat(), true));
            }
            xVals.add("最高");
            float valueMax = joBarChart.get("max").getAsFloat();
            eatvalues.add(new BarEntry(valueMax, 0));

            xVals.add("最低");
            float valueMin = joBarChart.get("min").getAsFloat();
            eatvalues.add(new BarEntry(valueMin, 1));

        } else {
            // The before-meal bar always passes true and the after-meal bar always passes false to
            // getBloodSugarColor.
            colors.add(LsUtil.getBloodSugarColor(joBarChart.get("beforeMeal").getAsFloat(),true));
            colors.add(LsUtil.getBloodSugarColor(joBarChart.get("afterMeal").getAsFloat(),false));
            xVals.add("餐前");
            float valueBeforeMeal = joBarChart.get("beforeMeal").getAsFloat();
            eatvalues.add(new BarEntry(valueBeforeMeal, 0));

            xVals.add("餐后");
            float valueAfterMeal = joBarChart.get("afterMeal").getAsFloat();
            eatvalues.add(new BarEntry(valueAfterMeal, 1));
        }

        barChart.setValueTextColor(Color.rgb(0, 0, 0));

        BarDataSet d = new BarDataSet(eatvalues, "");
        d.setBarSpacePercent(60f);
        d.setBarShadowColor(Color.rgb(93, 235, 123));
        d.setColors(colors);
        d.setHighLightAlpha(255);
        d.setHighLightColor(Color.rgb(255, 222, 0));
        BarData data = new BarData(xVals, d);

        barChart.setData(data);
        // Bars grow along y over the shared duration.
        barChart.animateY(animationDuration);

    }

    /**
     * Starts at 1 and is never reset. A failed request gives its page back, so the next request
     * asks for the same page again.
     */
    int pageNo = 1;
    /**
     * Sent with every list request. It also caps how many rows initListView takes from one reply,
     * so a reply of 40 rows adds only its first 30.
     */
    int pageSize = 30;// 每次请求的条数

    private void getListViewDataFromServer() {
        // pageNo is sent before it is incremented, so the first request asks for page 1 and pageNo
        // then holds 2.
        RequestParams params = new RequestParams();
        // 设置参数
        params.put("page", String.valueOf(pageNo++));
        params.put("pageSize", pageSize + "");
        showProgressDialog();
        // 请求网络
        HttpUtil.post(params, RequestCommand.REQUEST_RECORD_GETGLUCOSE, new BaseListener() {

            @Override
            public void onError(String err) {
                closeProgressDialog();
                pageNo--;
                // Ends the pull indicator whether the request came from the title button or from a
                // pull.
                listView.stopRefresh();
                LsToast.show(mContext, err);
            }

            @Override
            public void onComplete(String context) {
                closeProgressDialog();
                try {
                    Gson gson = new Gson();

                    // The reply must be a bare JSON array of records; anything else throws into
                    // the catch, which handles it the same way as onError.
                    JsonArray ja = gson.fromJson(context, JsonArray.class);
                    initListView(ja);
                    System.out.println("at " + getClass().getName() + " ja.size = " + ja.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
                    pageNo--;
                    listView.stopRefresh();
                    LsToast.show(getActivity(), "系统异常，请重试");
                }
            }

        });
    }

    /**
     * Rows in display order, top first. It is given to the adapter on the first reply and
     * afterwards only grows at the front.
     */
    private List<JsonObject> listData = new ArrayList<JsonObject>();

    /**
     * The first reply builds the list, its footer and its listeners, then returns early; every
     * later reply only inserts rows at the top.
     */
    private void initListView(JsonArray ja) {
        if (adapter == null) {
            // Walks the reply backwards, so the list holds it reversed: rows r0, r1, r2 become r2,
            // r1, r0, the same order the prepend loop below produces.
            for (int i = Math.min(pageSize, ja.size()) - 1; i >= 0; i--) {
                JsonObject jo = ja.get(i).getAsJsonObject();

                listData.add(jo);
            }
            // 设置监听器
            listView.setOnListViewListener(new OnListViewListener() {

                @Override
                public void onRefresh() {
                    getListViewDataFromServer();
                }

                @Override
                public void onLoadMore() {
                    // Load-more is turned off below, so this only ends its indicator.
                    listView.stopLoadMore(true);
                }
            });
            adapter = new AllRecordBloodSugarAdapter(mContext, listData);
            listView.setAdapter(adapter);
            listView.setPullLoadEnable(false);
            // Starts scrolled to the last row, which holds the reply's first record.
            listView.setSelection(adapter.getCount() - 1);
            View v = inflater.inflate(R.layout.item_layout_bloodsugar_report_2_nothing, null);
            listView.addFooterView(v);
    
            // 设置对listview的监听
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Returns early when firstVisibleItem is not a data row, for example when the
                    // footer is the first visible item.
                    if (adapter == null || adapter.getList() == null || adapter.getList().size() <= firstVisibleItem) return;
                    // Shows the first visible row's year and month as the title, so a date
                    // yyyy-MM-dd becomes yyyy年MM月. A date without a hyphen would throw here.
                    String str[] = adapter.getList().get(firstVisibleItem).get("date").getAsString().split("-");
                    String strDate = str[0] + "年" + str[1] + "月";
                    title.setText(strDate);
                }
            });
            return;
        }
        // Each row is inserted at index 0, so a reply r0, r1, r2 ends up as r2, r1, r0 above the
        // existing rows, matching the first page's order. An empty reply adds nothing and selects
        // position 0.
        for (int i = 0; i < Math.min(pageSize, ja.size()); i++) {
            JsonObject jo = ja.get(i).getAsJsonObject();

            listData.add(0, jo);
            adapter.notifyDataSetInvalidated();
            
        }
        // The list moves down by the rows just added, so the last new row sits at the top.
        listView.setSelection(Math.min(pageSize, ja.size()));
        listView.stopRefresh();
    }
}
