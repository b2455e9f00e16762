/*
 * Lets the user pick dishes into a four-slot box grid for the current meal, then asks the server
 * to evaluate that choice. On view creation it applies any dish held in bundleData, gives the grid
 * four empty slots, and loads today's brought-food list for the meal type into the slots by
 * position. Add and replace both open Frag_Search for one slot index; refreshView re-applies
 * bundleData so a "dish" and "boxIndex" pair lands in that slot. Starting the dish sends the
 * filled slots' ids and writes the returned weights and summary onto EatActivity before calling
 * showAllotFrag. Bluetooth failures offer a reconnect with the stored device MAC or a step back.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.EatActivity;
import com.lorvatro.jn100.tang.app.BaseFragmentBle;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.fragment.record.Frag_Search;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.boxview.BoxDish;
import com.lorvatro.jn100.tang.widget.boxview.BoxGroupView;
import com.lorvatro.jn100.tang.widget.boxview.LsBoxFoodBean;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * 选择界面 , 用于配餐
 */
public class Frag_EatChoose extends BaseFragmentBle {

	@InjectView(R.id.app_title)
	private LsTextView title;
	@InjectView(R.id.app_back)
	private ImageView back;
	@InjectView(R.id.boxGroupView)
	private BoxGroupView boxGroupView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_eat_choose, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		title.setText("选择食物");
		back.setOnClickListener(this);
		getDataFromBundle();
		initBoxView();
		
		// Runs after initBoxView has given the grid its four-slot list, so the server's slots are
		// placed into that list.
		getTakeFood();
	}
	
	/**
	 * 获取自己带来的是什么 
	 */
	private void getTakeFood(){
		RequestParams	params = new RequestParams();
		// The date is today as formatted by StringUtil, and meal_type is curType sent unchanged,
		// unlike startDish which doubles it.
		params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
		params.put("meal_type", ((EatActivity) getActivity()).curType + "");
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_MEAL_GETBROUGHTDINING,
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
							JsonElement data = gson.fromJson(context,
									JsonElement.class);
							// A JSON object reply means nothing was brought and no slot is
							// touched; only an array fills slots.
							if (data instanceof JsonObject) {
								// 没有带饭数据
								LogUtils.i("没有带饭数据");
							} else {
								// 有带饭数据
								JsonArray ja = gson.fromJson(context,
										JsonArray.class);
								// i is the slot index and advances once per element of either
								// kind, so positions map one to one: a reply of [dish, 0.0, dish]
								// sets slots 0 and 2 and passes null for slot 1.
								int i = 0 ;
								for (JsonElement je : ja) {
									// Any element whose JSON text is not exactly "0.0" must be an
									// object, or getAsJsonObject throws and the catch below shows
									// the error toast.
									if(je.toString().equals("0.0")){
										 boxGroupView.setBoxDishinGoup(i++ , null) ;
									}else{
										JsonObject jo = je.getAsJsonObject();
										LsBoxFoodBean bf = LsBoxFoodBean
												.creatByDishData(gson.toJson(jo));
										boxGroupView.setBoxDishinGoup(i++ , bf);
									}
								}
							}
						} catch (Exception e) {
							// Slots set before a failing element keep their dishes.
							e.printStackTrace();
							LogUtils.i("数据解析错误："
									+ e.getLocalizedMessage());
							LsToast.show(getActivity(), "系统异常，请重试");
						}
					}
				});
	}

	/**
	 * 初始化格子的行为
	 */
	private void initBoxView() {
		((EatActivity) getActivity()).setBoxViewHW(boxGroupView);
		boxGroupView.setDragChange(true);
		boxGroupView.setBoxGroupState(10);
		// Four empty slots; the other code here and in Frag_EatFill reads slots 0 to 3.
		boxGroupView.setBoxDishList(new LsBoxFoodBean[4]);
		boxGroupView.setBoxCallback(new BoxGroupView.BoxCallback() {

			@Override
			public void onDishDetail(int boxIndex, int dishid) {

			}

			@Override
			public void onDishDelete(int boxIndex) {

			}

			// Replace behaves exactly like add: it opens the search screen for this slot and
			// removes nothing here.
			@Override
			public void onDishReplace(int boxIndex) {
				// 跳转到选择页面
				Frag_Search fragSearch = new Frag_Search();
				fragSearch.setSelectCal(Calendar.getInstance());
				fragSearch.setAdd2BoxView(true);
				fragSearch.setBoxIndex(boxIndex);
				fragSearch.setCurType(((EatActivity) getActivity()).curType);
				// The search screen gets today, the slot index and the activity's meal type.
				showFrag(fragSearch);
			}

			@Override
			public void onDishAdd(int boxIndex) {
				// 跳转到选择页面
				Frag_Search fragSearch = new Frag_Search();
				fragSearch.setSelectCal(Calendar.getInstance());
				fragSearch.setAdd2BoxView(true);
				fragSearch.setBoxIndex(boxIndex);
				fragSearch.setCurType(((EatActivity) getActivity()).curType);
				showFrag(fragSearch);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			// 后退
			onBack();
			break;
		// Evaluation needs at least one filled slot; with none only a toast is shown.
		case R.id.frag_eat_choose_startdish:
			// 开始配餐
			if (boxGroupView.getFilledBoxCount() > 0) {
				// 选择的食物大于0，执行智能配餐
				startDish();
			} else {
				// 提示选择菜肴后再进行智能配餐
				LsToast.show(mContext, "请选择至少一道菜肴后再进行智能配餐！");
			}
			break;
		}
	}

	/**
	 * bundleData is not cleared after use, so every refresh places the same dish again.
	 */
	@Override
	public void refreshView() {
		super.refreshView();
		getDataFromBundle();
	}
	/**
	 * Set from outside through setBundleData; expected keys are "dish", a JSON object string, and
	 * "boxIndex", which Bundle.getInt reads as 0 when absent.
	 */
	private Bundle bundleData ;
	
	/**
	 * 从传入的bundle里面获取数据
	 */
	private void getDataFromBundle() {
		Bundle bundle = bundleData;
		if(bundle != null && bundle.containsKey("dish")){
			int boxIndex = bundle.getInt("boxIndex");
			String dishData = bundle.getString("dish");
			try {
				Gson gson = new Gson();
				// 校验数据是否为合法的JSON对象
				gson.fromJson(dishData, JsonObject.class);
				LsBoxFoodBean bf = LsBoxFoodBean.creatByDishData(dishData);
				boxGroupView.setBoxDishinGoup(boxIndex , bf);
			} catch (Exception e) {
				e.printStackTrace();
				LsToast.show(mContext, "数据解析异常，请重试");
			}
		}
	}
	
	/**
	 * 开始配餐
	 */
	private void startDish(){
		String ids = "" ;
		int curType = ((EatActivity) getActivity()).curType;
		// The meal_type sent for evaluation is twice curType, so curType 1 sends "2".
		curType = curType * 2 ;
		BoxDish[] listDish = boxGroupView.getBoxDishList();
		((EatActivity) getActivity()).boxDishList = boxGroupView.getBoxDishList();
		// Only non-null slots contribute, so slots [12, null, 7, null] give "12,7," before the
		// trim below.
		for(BoxDish dish:listDish){
			if(dish != null){
				ids += dish.getDishId();
				ids += "," ;
			}
		}
		// Drops the trailing comma; startDish is only reached with a filled slot, so ids is never
		// empty here.
		if(ids.endsWith(",")){
			ids = ids.substring(0 , ids.length() - 1);
		}
		RequestParams params = new RequestParams() ;
		params.put("meal_type", curType+"");
		params.put("dish_ids", ids);
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_DISH_EVALUATION,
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
							JsonObject jo = gson.fromJson(context,
									JsonObject.class);
							// The reply must hold a "dishes" array and "gi", "nutrition" and
							// "energy" fields; a missing one throws and ends in the catch, before
							// showAllotFrag.
							JsonArray ja = jo.get("dishes").getAsJsonArray();
							
							// Each returned id sets the catering weight of the first slot with
							// that dish id; a second slot with the same id keeps its old weight,
							// and unknown ids are ignored.
							for (JsonElement je : ja){
								int id = je.getAsJsonObject().get("id").getAsInt();
								int weight = je.getAsJsonObject().get("weight").getAsInt();
								for(BoxDish dish : ((EatActivity) getActivity()).boxDishList){
									if(dish != null && dish.getDishId() == id){
										dish.setCateringWeight(weight);
										break ;
									}
								}
							}
							
							((EatActivity) getActivity()).gne[0] = jo.get("gi").getAsInt() + "";
							((EatActivity) getActivity()).gne[1] = jo.get("nutrition").getAsString();
							((EatActivity) getActivity()).gne[2] = jo.get("energy").getAsString();
							((EatActivity) getActivity()).showAllotFrag();
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
							LsToast.show(getActivity(), "系统异常，请重试");
						}
					}
				});
	}

	public Bundle getBundleData() {
		return bundleData;
	}

	/**
	 * Must be called before refreshView or initView for the dish to be applied.
	 */
	public void setBundleData(Bundle bundleData) {
		this.bundleData = bundleData;
	}

	@Override
	public void connectSuccess() {
		super.connectSuccess();
		// A successful reconnect only closes the Bluetooth dialog.
		closeBlueToothDialog();
	}

	/**
	 * Confirm shows the scanning dialog and sends a connect order for the saved device's MAC;
	 * cancel closes the dialog and goes back.
	 */
	@Override
	public void connectFail() {
		super.connectFail();
		showBlueToothDialog(LsBluetoothMsgType.ConnectFail,
				new LsJudgeDialog.JudgeListener() {
					@Override
					public void onclick(View v, boolean isConfirm) {
						if (isConfirm) {
							showBlueToothDialog(LsBluetoothMsgType.ScanDevice,
									null);
							EatActivity main = (EatActivity) getActivity();
							main.sendConnectOrder(UserManager.deviceInfo
									.getMac());
						} else {
							closeBlueToothDialog();
							onBack();
						}
					}
				});
	}

	/**
	 * An aborted connection is handled exactly as a failed one.
	 */
	@Override
	public void connectAbort() {
		connectFail();
	}

	/**
	 * Offers the same reconnect or go-back choice as connectFail.
	 */
	@Override
	public void scanNotFindDevice() {
		super.scanNotFindDevice();
		showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice,
				new LsJudgeDialog.JudgeListener() {
					@Override
					public void onclick(View v, boolean isConfirm) {
						if (isConfirm) {
							showBlueToothDialog(LsBluetoothMsgType.ScanDevice,
									null);
							EatActivity main = (EatActivity) getActivity();
							main.sendConnectOrder(UserManager.deviceInfo
									.getMac());
						} else {
							closeBlueToothDialog();
							onBack();
						}
					}
				});
	}
}
