/*
 * Integer codes naming the steps of the box flows: choosing, allotting, filling, eating and adding
 * food, in custom, test, service plan, catering and tang variants.
 */
package com.lorvatro.jn100.tang.widget.boxview;

/**
 * The codes are plain ints with gaps of 5 or 10, grouped by flow. List choose and the custom or
 * test steps run from 5 to 30, service plans from 40 to 60, catering from 70 to 100 and tang steps
 * from 200 to 215. All are distinct, so a switch over them has no clashing cases.
 */
public class BoxConstant {
    //流程校验管理
    /**
     * 定制填食
     */
    public static final int TYPE_CUSTOM_FILL = 10;
    /**
     * 测试填食
     */
    public static final int TYPE_TEST_FILL = 15;

    /**
     * 定制进食
     */
    public static final int TYPE_CUSTOM_EAT = 20;
    /**
     * 测试进食
     */
    public static final int TYPE_TEST_EAT = 25;
    /**
     * 定制进食(追加食物)
     */
    public static final int TYPE_CUSTOM_EATADD = 30;
    /**
     * 进食计划
     */
    public static final int TYPE_SERVICE_EAT = 50;
    /**
     * 进食计划(追加食物)
     */
    public static final int TYPE_SERVICE_EATADD = 60;
    /**
     * 填食计划
     */
    public static final int TYPE_SERVICE_FILL = 40;
    /**
     * 列表模式选菜
     */
    public static final int TYPE_TEST_CHOOSE = 5;
    /**
     *外卖加餐
     */
    public static final int TYPE_SERVICE_CATERING = 70;

    /**
     *外卖加餐选择
     */
    public static final int TYPE_SERVICE_CATERING_AGAIN = 80;

    /**
     * 外卖加餐 填食
     */
    public static final int TYPE_SERVICE_CATERING_FILL = 90;


    /**
     * 外卖加餐 进食
     */
    public static final int TYPE_SERVICE_CATERING_EAT = 100;
    /**
     * 浪漫汤 选菜
     */
    public static final int TYPE_TANG_CHOOSE = 200;

    /**
     * 浪漫汤 分菜
     */
    public static final int TYPE_TANG_ALLOT = 205;
    /**
     * 浪漫汤 填食
     */
    public static final int TYPE_TANG_FILL = 210;
    /**
     * 浪漫汤 追加食物
     */
    public static final int TYPE_TANG_ADD = 215;
}
