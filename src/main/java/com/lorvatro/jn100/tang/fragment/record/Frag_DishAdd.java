/*
 * Shows one dish and lets the user either log it as a meal record, with a meal slot and a weight,
 * or hand it back to a meal-box screen. The start arguments choose the mode. "time" and "weight"
 * mean an existing record is being edited. "data" means a new dish is being added. The
 * isAdd2BoxView flag switches add() to box mode. Each request is posted with the dish id. The
 * synopsis response fills the header and is kept as raw text for box mode. The details and method
 * requests fill the second and third pages of the flipper, and onBack steps back from those pages
 * before leaving.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.dialog.LsNumInputDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.ImageLoaderUtils;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.FixGridLayout;
import com.lorvatro.jn100.tang.widget.LsTextView;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * Pages are switched through layoutFlipper: child 0 is the add form, child 1 the nutrient details,
 * and child 2 the ingredients and method.
 */
public class Frag_DishAdd extends BaseFragment {

	@InjectView(R.id.app_back)
	private ImageView appBack;
	@InjectView(R.id.layout_dish_details_panel)
	private LinearLayout layoutDetails;
	@InjectView(R.id.frag_dish_flipper)
	private ViewFlipper layoutFlipper;
	@InjectView(R.id.frag_dish_details_comps_layout)
	private LinearLayout layoutDishComps;
	@InjectView(R.id.frag_dish_method_fuliao)
	private FixGridLayout layoutFixFuliao;
	@InjectView(R.id.frag_dish_method_tiaoliao)
	private FixGridLayout layoutFixTiaoliao;
	@InjectView(R.id.frag_dish_method_zuofa)
	private LinearLayout layoutFixZuofa;
	@InjectView(R.id.frag_dish_method_zhuliao)
	private FixGridLayout layoutFixZhuliao;
	@InjectView(R.id.frag_dish_details_characteristic)
	private LsTextView pingjia;

	@InjectView(R.id.app_title)
	private LsTextView title;
	@InjectView(R.id.frag_dish_add_img)
	private ImageView dishImg;
	@InjectView(R.id.dish_add_name)
	private LsTextView dishName;
	@InjectView(R.id.dish_add_dsc)
	private LsTextView dishDsc;
	@InjectView(R.id.frag_dish_add_save)
	private ToggleButton isSave;
	@InjectView(R.id.dish_add_eat_time)
	private LinearLayout dishAddTimePanel;
	@InjectView(R.id.frag_dish_add_dish_time)
	private LsTextView dishTime;
	@InjectView(R.id.dish_add_eat_weight)
	private LinearLayout dishAddWeightPanel;
	@InjectView(R.id.frag_dish_add_dish_weight)
	private LsTextView dishWeight;

	/**
	 * Kept from onCreateView so that showDishDetails can inflate one row per extra nutrient later.
	 */
	private LayoutInflater inflater;

	/** 时间菜单 */
	private LsChooseDialog timeDialog;
	/** 默认时间菜单 0 早餐，1 午餐，2晚餐 */
	private int mealType = -1;

	/**
	 * Five fixed slots for the main nutrients, filled by index from the "mainComposes" array in
	 * the details response.
	 */
	private LsTextView[] listCompsText = new LsTextView[5];
	private ImageView[] listCompsImg = new ImageView[5];
	@InjectView(R.id.frag_dish_details_bs_img)
	private ImageView frag_dish_details_bs_img;
	@InjectView(R.id.frag_dish_details_bs_txt)
	private LsTextView frag_dish_details_bs_txt;
	
	/** 数据 */
	private final String[] dataStr = new String[] { "早餐", "午餐", "晚餐" };
	/** 是否修改 */
	private boolean isUpdate = false;
	/** 饮食记录的id */
	private int id = 0;
	/** 食物id */
	private int dish_id = 0;

	/**
	 * Must be set through setAdd2BoxView before the view is created, because initView reads it
	 * once to hide the time and weight panels.
	 */
	private boolean isAdd2BoxView = false;
	/**
	 * Passed back unchanged with the dish in box mode, so the caller can tell which box the dish
	 * belongs to.
	 */
	private int boxIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's own root layout params are not applied
		// against the container.
		View view = inflater.inflate(R.layout.frag_dish, null);
		this.inflater = inflater;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The five nutrient slots are looked up by hand here, and initView runs only after both
		// arrays are filled.
		listCompsText[0] = (LsTextView) view
				.findViewById(R.id.frag_dish_details_comps_0_text);
		listCompsText[1] = (LsTextView) view
				.findViewById(R.id.frag_dish_details_comps_1_text);
		listCompsText[2] = (LsTextView) view
				.findViewById(R.id.frag_dish_details_comps_2_text);
		listCompsText[3] = (LsTextView) view
				.findViewById(R.id.frag_dish_details_comps_3_text);
		listCompsText[4] = (LsTextView) view
				.findViewById(R.id.frag_dish_details_comps_4_text);

		listCompsImg[0] = (ImageView) view
				.findViewById(R.id.frag_dish_details_comps_0_image);
		listCompsImg[1] = (ImageView) view
				.findViewById(R.id.frag_dish_details_comps_1_image);
		listCompsImg[2] = (ImageView) view
				.findViewById(R.id.frag_dish_details_comps_2_image);
		listCompsImg[3] = (ImageView) view
				.findViewById(R.id.frag_dish_details_comps_3_image);
		listCompsImg[4] = (ImageView) view
				.findViewById(R.id.frag_dish_details_comps_4_image);
		initView();
	}

	/**
	 * getDataFromBundle must run before initMealType, because it sets isUpdate and mealType, which
	 * initMealType checks.
	 */
	private void initView() {
		title.setText("食物添加");
		appBack.setOnClickListener(this);
		getDataFromBundle();
		initMealType();
		// 默认显示详情
		layoutDetails.setVisibility(View.VISIBLE);
		// 添加到盒子的界面不显示
		if (isAdd2BoxView) {
			dishAddTimePanel.setVisibility(View.GONE);
			dishAddWeightPanel.setVisibility(View.GONE);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBack();
			break;
		case R.id.frag_dish_add_save:
			save();
			break;
		case R.id.frag_dish_add_dish_details:
			showDishDetails();
			break;
		case R.id.frag_dish_add_dish_make:
			showDishMethod();
			break;
		// An edited record keeps its meal slot. The dialog is built once and reused, and its
		// listener is replaced on every opening.
		case R.id.dish_add_eat_time:// 选择时间
			if (isUpdate) {
				LsToast.show(mContext, "不能修改餐别！");
			} else {
				if (timeDialog == null) {
					timeDialog = new LsChooseDialog(mContext, dataStr);
				}
				timeDialog.show();
				timeDialog
						.setListener(new LsChooseDialog.ChooseBtnListener() {
							@Override
							public void onclick(View v, Integer[] cehcks) {
								// cehcks[0] is used both as the index into dataStr for the label
								// and as the mealType sent to the server, so the dialog's item
								// order must match 0, 1, 2.
								if (timeDialog.isChooseItem()) {
									dishTime.setText(dataStr[cehcks[0]]);
									mealType = cehcks[0];
									timeDialog.dismiss();
								} else {
									LsToast.show(mContext, "请选择用餐时间段！");
								}
							}
						});
			}

			break;
		case R.id.dish_add_eat_weight:// 选择重量
			showNumberInput();
			break;
		case R.id.frag_dish_add_btn:// 添加
			add();
			break;
		}
	}

	/**
	 * Puts the form back to its defaults and then reapplies the arguments. In edit mode the reset
	 * mealType and weight are overwritten again by getDataFromBundle.
	 */
	@Override
	public void refreshView() {
		mealType = -1;
		dishTime.setText("用餐时间段");
		dishWeight.setText("请输入用餐重量");
		isSave.setChecked(false);
		layoutFlipper.setDisplayedChild(0);
		layoutDetails.setVisibility(View.VISIBLE);
		getDataFromBundle();
	}

	/**
	 * 初始化用餐时间段
	 */
	private void initMealType() {
		// Only a value outside 0–2 is replaced, and only for a new record; the slot then comes
		// from the current clock time through LsUtil.
		if (mealType < 0 || mealType > 2) {
			if (!isUpdate) {
				mealType = LsUtil.getMealTypeByTime(Calendar.getInstance());
			}
		}
		dishTime.setText(dataStr[mealType]);
	}

	/**
	 * 显示菜的制作方法
	 */
	private void showDishMethod() {
		// Hides the add form, shows the third page, and fetches the ingredient lists and the
		// method steps for the current dish_id.
		layoutFlipper.setDisplayedChild(2);
		title.setText("原料与做法");
		layoutDetails.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("dish_id", dish_id + "");
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_DISH_PRACTICE,
				new BaseListener() {
					@Override
					public void onComplete(String context) {
						closeProgressDialog();
						try {
							Gson gson = new Gson();
							JsonObject jo = gson.fromJson(context,
									JsonObject.class);
							JsonArray JaMainRaws = jo.get("mainRaws")
									.getAsJsonArray();
							// Each container is cleared before it is filled, so opening this page
							// again does not stack duplicate rows.
							layoutFixZhuliao.removeAllViews();
							if (JaMainRaws.size() > 0) {
								for (int i = 0; i < JaMainRaws.size(); i++) {
									JsonObject joRaw = JaMainRaws.get(i)
											.getAsJsonObject();
									createLstextView(layoutFixZhuliao,
											joRaw.get("name").getAsString(),
											joRaw.get("weight").getAsInt());
								}
							} else {
								// A weight of -1 makes createLstextView leave out the gram suffix,
								// so only the placeholder text is shown when the list is empty.
								createLstextView(layoutFixZhuliao, "营养师正在搜集中",
										-1);
							}

							JsonArray JaOtherRaws = jo.get("auxiliaryRaws")
									.getAsJsonArray();
							layoutFixFuliao.removeAllViews();
							if (JaOtherRaws.size() > 0) {
								for (int i = 0; i < JaOtherRaws.size(); i++) {
									JsonObject joRaw = JaOtherRaws.get(i)
											.getAsJsonObject();
									createLstextView(layoutFixFuliao,
											joRaw.get("name").getAsString(),
											joRaw.get("weight").getAsInt());
								}
							} else {
								createLstextView(layoutFixFuliao, "营养师正在搜集中",
										-1);
							}

							JsonArray JaTiaoliaoRaws = jo.get("seasonings")
									.getAsJsonArray();
							layoutFixTiaoliao.removeAllViews();
							if (JaTiaoliaoRaws.size() > 0) {
								for (int i = 0; i < JaTiaoliaoRaws.size(); i++) {
									JsonObject joRaw = JaTiaoliaoRaws.get(i)
											.getAsJsonObject();
									createLstextView(layoutFixTiaoliao, joRaw
											.get("name").getAsString(), joRaw
											.get("weight").getAsInt());
								}
							} else {
								createLstextView(layoutFixTiaoliao, "营养师正在搜集中",
										-1);
							}

							// Method steps are plain strings, not name and weight objects, so they
							// are built inline as grey text instead of through createLstextView.
							JsonArray JaZuofaRaws = jo.get("practices")
									.getAsJsonArray();
							layoutFixZuofa.removeAllViews();
							if (JaZuofaRaws.size() > 0) {
								for (int i = 0; i < JaZuofaRaws.size(); i++) {
									String practice = JaZuofaRaws.get(i)
											.getAsString();
									LsTextView text = new LsTextView(mContext);
									ViewGroup.LayoutParams lp = new LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									text.setTextSize(14);
									text.setTextColor(getResources().getColor(
											R.color.text_color999));
									text.setGravity(Gravity.CENTER_VERTICAL);
									text.setPadding(5, 8, 5, 8);
									text.setText(practice);
									layoutFixZuofa.addView(text, lp);
								}
							} else {
								ViewGroup.LayoutParams lp = new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								LsTextView text = new LsTextView(mContext);
								text.setTextSize(14);
								text.setTextColor(getResources().getColor(
										R.color.text_color999));
								text.setGravity(Gravity.CENTER_VERTICAL);
								text.setPadding(5, 8, 5, 8);
								text.setText("营养师正在搜集中");
								layoutFixZuofa.addView(text, lp);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
							LsToast.show(getActivity(), "系统异常，请重试");
						}
					}

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}
				});
	}

	/**
	 * 创建文本元素
	 * 
	 * @param v
	 *            布局容器
	 * @param name
	 *            配料名称
	 * @param weight
	 *            重量
	 */
	private void createLstextView(ViewGroup v, String name, int weight) {
		LsTextView text = new LsTextView(mContext);
		ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		text.setTextSize(14);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setPadding(5, 8, 5, 8);
		String str = "";
		str += "<font color='#999999'>";
		str += name;
		str += "</font>";
		if (weight >= 0) {
			str += "<font color='#666666'>";
			str += weight;
			str += "克";
			str += "</font>";
		}
		text.setText(str);
		v.addView(text, lp);
	}

	/**
	 * 显示菜的详情
	 */
	private void showDishDetails() {
		layoutFlipper.setDisplayedChild(1);
		title.setText("食物详情");
		RequestParams params = new RequestParams();
		params.put("dish_id", dish_id + "");
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_DISH_DETAILS,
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
							JsonArray ja = jo.get("mainComposes")
									.getAsJsonArray();
							for (int i = 0; i < ja.size(); i++) {
								JsonObject comJson = ja.get(i)
										.getAsJsonObject();
								// Each main nutrient fills the text slot at its own index i, so
								// the response order decides which slot shows which nutrient.
								listCompsText[i].setText(comJson.get("name")
										.getAsString() + "");
								String rank = "";
								if (comJson.get("rank") != null) {
									// The rank is read as a decimal and cut at the point: "1.0"
									// becomes "1", and "2.50" becomes "2". A missing rank stays
									// "", so no image is set.
									rank = comJson.get("rank").getAsBigDecimal()
											+ "";
									if (rank.contains(".")) {
										rank = rank.substring(0, rank
												.indexOf("."));
									}
								}

								// The first main nutrient also feeds the large summary text and
								// badge; later ones set only the small badge in their own slot.
								if (i == 0) {
									frag_dish_details_bs_txt
											.setText(comJson.get("name")
													.getAsString() + "");
									if (rank.equals("0")) {
										if(i==0){
											frag_dish_details_bs_img
											.setImageResource(R.drawable.ic_gi_green_big);
										}else{
											frag_dish_details_bs_img
											.setImageResource(R.drawable.ic_gi_green);
										}
									} else if (rank.equals("1")) {
										if(i==0){
											frag_dish_details_bs_img
											.setImageResource(R.drawable.ic_gi_yellow_big);
										}else{
											frag_dish_details_bs_img
											.setImageResource(R.drawable.ic_gi_yellow);
										}
									} else if (rank.equals("2")) {
										if(i==0){
											frag_dish_details_bs_img
											.setImageResource(R.drawable.ic_gi_red_big);
										}else{
											frag_dish_details_bs_img
											.setImageResource(R.drawable.ic_gi_red);
										}
									}
								} else {
									if (rank.equals("0")) {
										if(i==0){
											listCompsImg[i].setImageResource(R.drawable.ic_gi_green_big);
										}else{
											listCompsImg[i].setImageResource(R.drawable.ic_gi_green);
										}
										
									} else if (rank.equals("1")) {
										if(i==0){
											listCompsImg[i].setImageResource(R.drawable.ic_gi_yellow_big);
										}else{
											listCompsImg[i].setImageResource(R.drawable.ic_gi_yellow);
										}
										
									} else if (rank.equals("2")) {
										if(i==0){
											listCompsImg[i].setImageResource(R.drawable.ic_gi_red_big);
										}else{
											listCompsImg[i].setImageResource(R.drawable.ic_gi_red);
										}
										
									}
								}
							}

							// One row is inflated per extra nutrient into a cleared container. Its
							// amount is the content followed by the unit, so 12.5 and "g" show as
							// "12.5g".
							JsonArray jaOther = jo.get("otherComposes")
									.getAsJsonArray();
							layoutDishComps.removeAllViews();
							for (int i = 0; i < jaOther.size(); i++) {
								View view = inflater.inflate(
										R.layout.item_dish_details_comps, null);
								LsTextView name = (LsTextView) view
										.findViewById(R.id.item_dish_details_comps_name);
								LsTextView weight = (LsTextView) view
										.findViewById(R.id.item_dish_details_comps_weight);
								ImageView img = (ImageView) view
										.findViewById(R.id.item_dish_details_comps_img);
								JsonObject comJson = jaOther.get(i)
										.getAsJsonObject();
								name.setText(comJson.get("name").getAsString());

								String weightStr = "";
								weightStr += comJson.get("content")
										.getAsBigDecimal();
								weightStr += comJson.get("unit").getAsString();
								weight.setText(weightStr);
								String rank = "";
								if (comJson.get("rank") != null) {
									// Unlike the main nutrients, this rank is read as an int; a
									// value outside 0–2 leaves the row's image as inflated.
									rank = comJson.get("rank").getAsInt() + "";
								}
								if (rank.equals("0")) {
									img.setImageResource(R.drawable.ic_gi_green);
								} else if (rank.equals("1")) {
									img
											.setImageResource(R.drawable.ic_gi_yellow);
								} else if (rank.equals("2")) {
									img.setImageResource(R.drawable.ic_gi_red);
								}

								layoutDishComps.addView(view);
							}

							String characteristic = "";
							// "characteristic" is optional; without it the text is set to "".
							if (jo.get("characteristic") != null) {
								characteristic = jo.get("characteristic")
										.getAsString();
							}
							pingjia.setText(characteristic + "");
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
							LsToast.show(getActivity(), "系统异常，请重试");
						}
					}
				});
	}

	/**
	 * 收藏食物
	 */
	public void save() {
		RequestParams params = new RequestParams();
		params.put("dish_id", dish_id + "");
		HttpUtil.post(params, RequestCommand.REQUEST_DISH_COLLECT,
				new BaseListener() {
					@Override
					public void onComplete(String context) {
						closeProgressDialog();
						LsToast.show(mContext, "操作成功");
					}

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}
				});
	}

	/**
	 * 食物的添加
	 */
	public void add() {
		// Box mode sends the raw synopsis response and the box index back to the previous
		// fragment, without any request or checks.
		if (isAdd2BoxView) {// 添加到饮食盒子
			Bundle bundle = new Bundle();
			bundle.putString("dish", dishData);
			bundle.putInt("boxIndex", boxIndex);
			back2LastFrag(bundle);
		} else {// 添加到饮食记录
			// Record mode needs a meal slot of 0 or more and a weight tag before posting. The tag
			// is an Integer from the number dialog or a Float from the edit arguments, so "250" or
			// "250.0" may be sent.
			if (mealType < 0) {
				LsToast.show(mContext, "请选择用餐时间段！");
			} else if (dishWeight.getTag() == null
					|| StringUtil.isEmpty(dishWeight.getTag().toString())) {
				LsToast.show(mContext, "请选择用餐重量！");
			} else {
				RequestParams params = new RequestParams();
				// The record date is the selected calendar day when one was set through
				// setSelectCal, otherwise today.
				if (selectCal == null) {
					params.put("date",
							StringUtil.getCalendar2Day(Calendar.getInstance()));
				} else {
					params.put("date", StringUtil.getCalendar2Day(selectCal));
				}
				params.put("type", mealType + "");
				params.put("dish_id", dish_id + "");
				params.put("weight", dishWeight.getTag().toString() + "");
				params.put("duration", "0");

				String url;
				// Edit mode adds the record id and posts to the update command; a new record posts
				// to the add command without an id.
				if (isUpdate) {
					params.put("id", id + "");
					url = RequestCommand.REQUEST_DISH_UPDATE;
				} else {
					url = RequestCommand.REQUEST_DISH_ADD;
				}
				HttpUtil.post(params, url, new BaseListener() {
					@Override
					public void onComplete(String context) {
						closeProgressDialog();
						LsToast.show(mContext, "操作成功");
						BaseFragment fragSearch = (BaseFragment) getParentFragment();
						// When the fragment is hosted inside Frag_Search, that parent is asked to
						// close itself; otherwise this fragment goes back.
						if (fragSearch instanceof Frag_Search) {
							((Frag_Search) fragSearch).back2FinshSelf();
						} else {
							onBack();
						}
					}

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}
				});
			}
		}
	}

	/**
	 * 接收上界面传递的参数
	 */
	private void getDataFromBundle() {
		// Edit mode needs both "time" and "weight". In that case "time" is used directly as the
		// dataStr index and the meal type, and "id" and "dish_id" are read too. New mode needs
		// "data", a JSON dish whose "id" becomes dish_id.
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("time")
				&& bundle.containsKey("weight")) {// 修改
			isUpdate = true;
			title.setText("食物修改");
			dishWeight.setText(bundle.getFloat("weight") + "g");
			dishWeight.setTag(bundle.getFloat("weight"));
			dishTime.setText(dataStr[bundle.getInt("time")]);
			mealType = bundle.getInt("time");
			id = bundle.getInt("id");
			dish_id = bundle.getInt("dish_id");
		} else if (bundle != null && bundle.containsKey("data")) {// 新增
			Gson gson = new Gson();
			data = gson.fromJson(bundle.getString("data"), JsonObject.class);
			dish_id = data.get("id").getAsInt();
			isUpdate = false;
			mealType = bundle.getInt("mealType");
			initMealType();
		}
		// A dish_id of 0, from missing or unknown arguments, skips the synopsis request and leaves
		// the header empty.
		if (dish_id > 0) {
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("dish_id", dish_id + "");
			HttpUtil.post(params, RequestCommand.REQUEST_DISH_SYNOPSIS,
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
								JsonObject joEnergy = jo.get(
										"energyWeightRate").getAsJsonObject();
								dishName.setText(jo.get("name").getAsString());
								ImageLoaderUtils.loadImageView(jo
										.get("image").getAsString(), dishImg);
								if (jo.get("collect").getAsInt() == 0) {
									isSave.setChecked(false);
								} else {
									isSave.setChecked(true);
								}
								// The summary reads energy with its unit, then " / ", then weight
								// with its unit, for example "120kcal / 100g", built from the
								// energyWeightRate object.
								String dishStr = "";
								dishStr += StringUtil.getNumberStr(joEnergy
										.get("energy").getAsFloat(), 0);
								dishStr += joEnergy.get("energy_unit")
										.getAsString();
								dishStr += " / ";
								dishStr += joEnergy.get("weight").getAsInt();
								dishStr += joEnergy.get("weight_unit")
										.getAsString();
								dishDsc.setText(dishStr);
								// The whole response text is kept for add() in box mode, so until
								// this response arrives the dish passed back is "".
								dishData = context;
								/* 食物血糖生成指数数值对应值 */
								int gi = jo.get("gi").getAsInt();
								switch (gi) {
								case 0:// 绿色
									frag_dish_details_bs_img
											.setImageResource(R.drawable.ic_gi_green_big);
									break;
								case 1:// 黄色
									frag_dish_details_bs_img
											.setImageResource(R.drawable.ic_gi_yellow_big);
									break;
								case 2:// 红色
									frag_dish_details_bs_img
											.setImageResource(R.drawable.ic_gi_red_big);
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A parse failure falls back to the green large badge without
								// telling the user.
								frag_dish_details_bs_img
										.setImageResource(R.drawable.ic_gi_green_big);
							}
						}
					});
		}
	}

	private void showNumberInput() {
		LsNumInputDialog dialog = new LsNumInputDialog(getActivity());
		// The same 1–999 range is checked again on close. An accepted value is truncated to whole
		// grams, so 250.7 shows as "250g" and is tagged 250.
		dialog.setValueExtent(1.0f, 999.0f);
		dialog.setOnWindowListener(new LsNumInputDialog.OnWindowClose() {
			@Override
			public void onWindowClose(boolean isConfirm, float value) {
				if (isConfirm) {
					if (value >= 1.0f && value <= 999.0f) {
						int tag = (int) value;
						dishWeight.setText(tag + "g");
						dishWeight.setTag(tag);
					} else {
						LsToast.show(getActivity(), "请输入正确的数值（ 1 ~ 999）");
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	public boolean onBack() {
		boolean handled;
		if (layoutFlipper.getDisplayedChild() > 0) {
			layoutFlipper.setDisplayedChild(0);
			if (isUpdate) {
				title.setText("食物修改");
			} else {
				title.setText("食物添加");
			}
			layoutDetails.setVisibility(View.VISIBLE);
			handled = true;
		} else {

			if (getParentFragment() == null) {
				handled = super.onBack();
			} else {
				handled = ((BaseFragment) getParentFragment()).onBack();
			}
		}
		return handled;
	}

	public ViewFlipper getLayoutFlipper() {
		return layoutFlipper;
	}

	/**
	 * Holds the dish JSON parsed from the "data" argument; only its "id" is read in this class.
	 */
	private JsonObject data;
	/**
	 * null means the record is dated today when add() posts it.
	 */
	private Calendar selectCal;

	private String dishData = "";

	public Calendar getSelectCal() {
		return selectCal;
	}

	public void setSelectCal(Calendar selectCal) {
		this.selectCal = selectCal;
	}

	public boolean isAdd2BoxView() {
		return isAdd2BoxView;
	}

	public void setAdd2BoxView(boolean isAdd2BoxView) {
		this.isAdd2BoxView = isAdd2BoxView;
	}

	public int getBoxIndex() {
		return boxIndex;
	}

	public void setBoxIndex(int boxIndex) {
		this.boxIndex = boxIndex;
	}

}
