/*
 * Collects the server endpoints the app calls as URL strings, each built by appending a fixed path
 * to one base address read from the app configuration. The base is fetched once, when the class is
 * initialized, and every other constant is joined from it at that same moment. As a result, all
 * URLs share whatever address the configuration returned then. Constants are grouped under feature
 * headings such as startup, meals, glucose, medicine, weight and user settings. Nothing here sends
 * a request; the class only supplies the strings.
 */
package com.lorvatro.jn100.tang.net;

import com.lorvatro.jn100.tang.app.LsAppConfig;

/**
 * Each field is public, static and final, and is built as SERVER_URL followed by a path that
 * starts with a slash. The paths are used exactly as written, including the capitalised /App
 * prefix on the two device entries, because plain string joining changes nothing in them.
 */
public class RequestCommand {
	
	/**
	 * Static field initializers run in the order written, so this field has to stay above all the
	 * others, since each later constant reads it while being built. Because the value comes from a
	 * method call, none of these fields is a compile-time constant. They are built once at class
	 * initialization instead of being inlined into callers, so a later change to the configured
	 * address does not reach them. No separator is inserted: with an address X, the login entry
	 * becomes X + "/app/user/login". An address ending in a slash therefore yields a double slash,
	 * and a null address puts the literal text "null" in front.
	 */
	public final static String SERVER_URL = LsAppConfig.getServicerAddress();
	
	//******初始化******//
	//app启动
	public final static String REQUEST_APP_START = SERVER_URL + "/app/app/start";
	//app启动动图
	public final static String REQUEST_APP_WELCOME_BG = SERVER_URL + "/app/app/load";	
	//发送验证码
	public final static String REQUEST_GET_CODE = SERVER_URL+"/app/user/sendcode";
	//注册登录(手机号登录)
	public final static String REQUEST_APP_LOGIN = SERVER_URL+"/app/user/login";
	//刷新Token
	public final static String REQUEST_APP_TOKEN = SERVER_URL+"/app/user/refreshtoken";
	
	//******饮食信息******//
	//获取症状信息
	public final static String REQUEST_ARCHIVE_GETSYMPTOM = SERVER_URL + "/app/archive/getsymptom";
	//首次保存饮食信息
	public final static String REQUEST_ARCHIVE_SAVE = SERVER_URL + "/app/archive/save";
		
	//******主页******//
	//主页
	public final static String REQUEST_DAILY_GETHOME = SERVER_URL + "/app/daily/getHome";
	//添加营养素
	public final static String REQUEST_DAILY_SAVEPABULUM = SERVER_URL  + "/app/daily/savePabulum";
	//删除营养素
	public final static String REQUEST_DAILY_DELPABULUM = SERVER_URL  + "/app/daily/delPabulum";
	
	//******查看餐 菜******//
	//获取餐报告
	public final static String REQUEST_APP_GETMEALREPORTACTION = SERVER_URL + "/app/meal/getMealReport";
	//菜评价
	public final static String REQUEST_DISH_EVALUATION = SERVER_URL + "/app/dish/evaluation";
	//获取用户收藏的菜
	public final static String REQUEST_DISH_GETUSERCOLLECT = SERVER_URL + "/app/dish/getUserCollect";
	//查看菜
	public final static String REQUEST_DISH_DETAILS = SERVER_URL + "/app/dish/detail";
	//获取菜做法
	public final static String REQUEST_DISH_PRACTICE = SERVER_URL + "/app/dish/practice";
	//获取菜概要
	public final static String REQUEST_DISH_SYNOPSIS = SERVER_URL + "/app/dish/synopsis";
	//菜收藏
	public final static String REQUEST_DISH_COLLECT = SERVER_URL + "/app/dish/collect";
	
	//******添加删除编辑菜******//
	//添加菜
	public final static String REQUEST_DISH_ADD = SERVER_URL + "/app/record/saveDining";
	//更新菜
	public final static String REQUEST_DISH_UPDATE = SERVER_URL + "/app/record/editDining";
	//删除记录
	public final static String REQUEST_RECORD_DELDISH = SERVER_URL + "/app/record/delDining";
	//搜索菜
	public final static String REQUEST_SEARCH_DISH = SERVER_URL + "/app/dish/search";
	//推荐菜
	public final static String REQUEST_RECOMMEND_DISH = SERVER_URL + "/app/dish/recommend";
	
	//******血糖测量******//
	//血糖保存
	public final static String REQUEST_RECORD_SAVEGLUCOSE = SERVER_URL  + "/app/record/saveGlucose";
	//获取血糖
	public final static String REQUEST_RECORD_GETGLUCOSE = SERVER_URL  + "/app/glucose/getRecords";
	//删除血糖
	public final static String REQUEST_RECORD_DELGLUCOSE = SERVER_URL  + "/app/record/delGlucose";
	
	//******按日期获取所有信息******//
	//获取指定日期的信息
	public final static String REQUEST_RECORD_GETINFOBYDATE= SERVER_URL  + "/app/record/getInfoByDate";
	//获取统计信息
	public final static String REQUEST_GLUCOSE_GETSTATISTIC = SERVER_URL  + "/app/glucose/getStatistic";
	//获取有记录的日期
	public final static String REQUEST_RECORD_GETRECORDDATE = SERVER_URL  + "/app/record/getRecordDate";
	
	//******药物管理******//
	//获取药物
	public final static String REQUEST_RECORD_GETMEDICINES = SERVER_URL   + "/app/record/getMedicines";
	//药物保存
	public final static String REQUEST_RECORD_SAVEMEDICINE = SERVER_URL   + "/app/record/saveMedicine";
	//药物编辑
	public final static String REQUEST_RECORD_EDITMEDICINE = SERVER_URL   + "/app/record/editMedicine";
	//删除药物
	public final static String REQUEST_RECORD_DELMEDICINE = SERVER_URL   + "/app/record/delMedicine";
	
	//******血压******//
	public final static String REQUEST_RECORD_SAVEBLUTDRUCK = SERVER_URL  + "/app/record/saveBlutdruck";
	/**
	 * Delete entry for blood-pressure records, paired with the save entry above it. Both sit under
	 * the /app/record path, so with a base address X this one resolves to X +
	 * "/app/record/delBlutdruck".
	 */
	public final static String REQUEST_RECORD_DELBLUTDRUCK = SERVER_URL   + "/app/record/delBlutdruck";
	
	//******体重******//
	//保存体重
	public final static String REQUEST_RECORD_SAVEWEIGHT = SERVER_URL     + "/app/record/saveWeight";
	//删除体重
	public final static String REQUEST_RECORD_DELWEIGHT = SERVER_URL     + "/app/record/delWeight";
	//保存腰围
	public final static String REQUEST_RECORD_SAVEWAIST = SERVER_URL      + "/app/record/saveWaist";
	//删除腰围
	public final static String REQUEST_RECORD_DELWAIST = SERVER_URL       + "/app/record/delWaist";
	
	//******患教******//
	//获取患教计划
	public final static String REQUEST_TREATMENT_GETPLAN = SERVER_URL     + "/app/treatment/getPlan";
	//绑定初始计划
	public final static String REQUEST_BIND_SERVICE = SERVER_URL          + "/App/device/bindPlan";
	
	//******绑定设备******//
	//绑定设备
	public final static String REQUEST_BIND_DEVICE = SERVER_URL           + "/App/device/bindDevice";
	
	//******区域营养师******//
	//区域营养师详情
	public final static String REQUEST_DIETICIAN_DETAIL = SERVER_URL      + "/app/dietician/getDetail";
	//评价
	public final static String REQUEST_DIETICIAN_EVAL = SERVER_URL        + "/app/dietician/evaluation";
	
	//******餐和菜的组成******//
	//获取餐的组成
	public final static String REQUEST_MEAL_GETCOMPOSRATE = SERVER_URL    + "/app/meal/getComposRate";
	//推荐含有组成成分的食物
	public final static String REQUEST_MEAL_GETRECOMMENDCOMPOSES = SERVER_URL    + "/app/meal/getRecommendComposes";
	//保存 带来的餐
	public final static String REQUEST_MEAL_SAVEBROUGHTDINING = SERVER_URL + "/app/meal/saveBroughtDining";
	//指定带来餐的日期查询饮材
	public final static String REQUEST_MEAL_GETBROUGHTDINING = SERVER_URL  + "/app/meal/getBroughtDining";
	
	//******用户******//
	//保存餐
	public final static String REQUEST_MEAL_SAVEMEAL = SERVER_URL         + "/app/meal/saveMeal";
	//设置注册ID
	public final static String REQUEST_CHAT_BIND = SERVER_URL  + "/app/chat/bind";
	//获取患者状态信息
	public final static String REQUEST_USER_GETSTATUS = SERVER_URL        + "/app/user/getStatus";
	//指定营养师
	public final static String REQUEST_USER_ASSIGNDIETICIAN = SERVER_URL  + "/app/user/assignDietician";
	//获取用户头部信息
	public final static String REQUEST_USER_MYPAGE = SERVER_URL           + "/app/user/mypage";
	//更换已绑定的设备
	public final static String REQUEST_USER_CHANGEMYID = SERVER_URL       + "/app/user/changeMyId";
	//获取用户首次患教的信息
	public final static String REQUEST_ARCHIVE_GETINFOS = SERVER_URL      + "/app/archive/getInfos";
	//获取检查报告
	public final static String REQUEST_USER_GETINSPECTREPORT = SERVER_URL + "/app/user/getInspectReport";
	//保存检查报告
	public final static String REQUEST_USER_SETINSPECTREPORT = SERVER_URL + "/app/user/setInspectReport";
	//添加闹钟
	public final static String REQUEST_USER_SETMYCLOCK = SERVER_URL       + "/app/user/setMyClock";
	//获取闹钟列表
	public final static String REQUEST_USER_GETMYCLOCKLIST = SERVER_URL   + "/app/user/getMyClockList";
	//删除闹钟
	public final static String REQUEST_USER_DELMYCLOCK = SERVER_URL       + "/app/user/delMyClock";
	//获取已绑定的设备信息
	public final static String REQUEST_USER_GETMYDEVICEINFO = SERVER_URL  + "/app/user/getMyDeviceInfo";
	
	//******版本更新******//
	public final static String REQUEST_APP_GETLATESTVERSION = SERVER_URL  + "/app/app/getLatestVersion";
	
}
