/*
 * Tracks the food eaten during a meal from live tray weights. On start it fetches the recommended
 * energy, fat, protein and carbohydrate totals for the meal, and until that succeeds weightData
 * ignores readings. After that, each reading becomes eaten grams per box of the EatActivity's
 * boxDishList. Those grams are summed into nutrient totals and shown on four rings against the
 * fetched totals. They are also stored by dish id in idWeight and checked for overeating, with a
 * one-time alarm per box. Ending the meal, or declining to reconnect after a Bluetooth failure,
 * uploads idWeight and finishes the activity; adding a dish first copies the eaten grams onto the
 * activity's dishes.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.EatActivity;
import com.lorvatro.jn100.tang.app.BaseFragmentBle;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.RoundScoreView;
import com.lorvatro.jn100.tang.widget.boxview.BoxConstant;
import com.lorvatro.jn100.tang.widget.boxview.BoxDish;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class Frag_Eating extends BaseFragmentBle {
	@InjectView(R.id.app_back)
	private ImageView back;

	@InjectView(R.id.app_title)
	private LsTextView title;// 标题

	@InjectView(R.id.frag_eat_ing_energy_roundscroeview)
	private RoundScoreView roundScoreViewEnergy;

	@InjectView(R.id.frag_eat_ing_energy_value)
	private LsTextView energyText;// 热量数值

	@InjectView(R.id.frag_eat_ing_zf_roundscroeview)
	private RoundScoreView roundScoreViewZf;

	@InjectView(R.id.frag_eat_ing_zf_value)
	private LsTextView zfText;// 脂肪数值

	@InjectView(R.id.frag_eat_ing_dbz_roundscroeview)
	private RoundScoreView roundScoreViewDBZ;

	@InjectView(R.id.frag_eat_ing_dbz_value)
	private LsTextView dbzText;// 蛋白质数值

	@InjectView(R.id.frag_eat_ing_tshhw_roundscroeview)
	private RoundScoreView roundScoreViewTshhw;

	@InjectView(R.id.frag_eat_ing_tshhw_value)
	private LsTextView tshhwText;// 碳水化合物数值

	/**
	 * Maximum values for the rings, replaced by the truncated server totals once the
	 * recommendation arrives.
	 */
	private int allEnergy = 1, allDbz = 1, allZf = 1, allTshhw = 1;// 热量、蛋白质、脂肪、碳水化合物的总量
	/**
	 * Set only after the recommendation parses; while it is false every weight reading is dropped.
	 */
	private boolean isGetCommentEnergyDone = false;
	/**
	 * Maps dish id to the latest eaten grams; each reading overwrites the previous value.
	 */
	private Map<Integer, Integer> idWeight = new HashMap<Integer, Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_eat_ing, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		back.setVisibility(View.INVISIBLE);
		title.setText("用餐中");
		roundScoreViewEnergy.setCircleStrokeScale(1.5f);
		roundScoreViewEnergy.setBackColor(getResources().getColor(R.color.text_gray04));
		roundScoreViewEnergy.setFloatColor(getResources().getColor(R.color.gi_blue));
		roundScoreViewZf.setCircleStrokeScale(1.5f);
		roundScoreViewZf.setBackColor(Color.rgb(227, 227, 227));
		roundScoreViewZf.setFloatColor(getResources().getColor(R.color.gi_red));
		roundScoreViewDBZ.setCircleStrokeScale(1.5f);
		roundScoreViewDBZ.setBackColor(Color.rgb(227, 227, 227));
		roundScoreViewDBZ.setFloatColor(Color.rgb(230, 211, 145));
		roundScoreViewTshhw.setCircleStrokeScale(1.5f);
		roundScoreViewTshhw.setBackColor(Color.rgb(227, 227, 227));
		roundScoreViewTshhw.setFloatColor(getResources().getColor(R.color.gi_blue));
		getDishEnergyComment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_eat_ing_add:// 添加菜品
			addDish();
			break;
		case R.id.frag_eat_ing_end:// 结束用餐
			// Ending uploads the meal, and the activity finishes whatever the server replies.
			uploadDishData((EatActivity) getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * 添加食物
	 */
	private void addDish() {
		// Copies each dish's eaten grams onto every non-null dish with that id before the add
		// screen opens.
		for (Map.Entry<Integer, Integer> entry : idWeight.entrySet()) {
			int eatenWeight = entry.getValue();
			for (BoxDish dish : ((EatActivity) getActivity()).boxDishList) {
				if (dish != null && dish.getDishId() == entry.getKey()) {
					dish.setEated(eatenWeight);
				}
			}
		}
		((EatActivity) getActivity()).showEatAddFrag();
	}

	/**
	 * 获得菜品热量，脂肪，蛋白质，碳水化合物
	 */
	private void getDishEnergyComment() {
		RequestParams params = new RequestParams();
		// meal_type is sent as curType times 2 here, while uploadDishData sends curType itself.
		params.put("meal_type", (((EatActivity) getActivity()).curType * 2) + "");
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_MEAL_GETRECOMMENDCOMPOSES, new BaseListener() {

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
					JsonObject jo = gson.fromJson(context, JsonObject.class);
					// Values are read as floats and cut to int, so 650.9 becomes 650.
					allEnergy = (int) jo.get("energy").getAsFloat();
					allZf = (int) jo.get("fat").getAsFloat();
					allDbz = (int) jo.get("protein").getAsFloat();
					allTshhw = (int) jo.get("carbohydrate").getAsFloat();
					// Only reached if all four keys parsed; on failure the flag stays false and
					// the rings never update.
					isGetCommentEnergyDone = true;
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
					LsToast.show(getActivity(), "系统异常，请重试");
				}
			}
		});
	}

	/**
	 * 上传用餐记录
	 */
	public void uploadDishData(final EatActivity eatActivity) {
		String ids = "";
		String weights = "";
		Map<Integer, Integer> uploadIdWeight = new HashMap<>();
		for (Map.Entry<Integer, Integer> entry : idWeight.entrySet()) {
			// Only weights above 1 gram are uploaded, so boxes with 0 or 1 gram eaten are left
			// out.
			if (entry.getValue() > 1) {
				uploadIdWeight.put(entry.getKey(), entry.getValue());
			}
		}
		// ids and weights are built in one pass so position n in each list is the same dish; for
		// {12:60, 20:35} they become "12,20" and "60,35", in the map's iteration order.
		for (Map.Entry<Integer, Integer> entry : uploadIdWeight.entrySet()) {
			ids = ids + entry.getKey();
			ids = ids + ",";
			weights = weights + entry.getValue();
			weights = weights + ",";
		}
		// Strips the trailing comma; with nothing to upload, both strings stay empty.
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		if (weights.endsWith(",")) {
			weights = weights.substring(0, weights.length() - 1);
		}

		RequestParams params = new RequestParams();
		params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
		params.put("meal_type", eatActivity.curType + "");
		params.put("dish_ids", ids);
		params.put("dish_weights", weights);
		params.put("duration", "0");
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_MEAL_SAVEMEAL, new BaseListener() {

			@Override
			public void onError(String err) {
				closeProgressDialog();
				LsToast.show(mContext, err);
				// The activity closes on failure as well as on success, so a failed upload is not
				// retried.
				eatActivity.finish();
			}

			@Override
			public void onComplete(String context) {
				closeProgressDialog();
				LsToast.show(mContext, "用餐记录上传成功！");
				eatActivity.finish();
			}
		});

	}

	/**
	 * 根据各餐区当前重量计算已吃掉的热量及营养素
	 */
	private void countEnergy(int[] data) {
		int eatEnergy = 0;// 吃过的热量
		int eatDbz = 0;// 吃过的蛋白质
		int eatZf = 0;// 吃过的脂肪
		int eatTshhw = 0;// 吃过的碳水化合物
		// Boxes 0 to 3 are read, so data and boxDishList must each hold at least four entries.
		for (int i = 0; i < 4; i++) {
			// A null dish list ends the activity with a toast instead of computing.
			if (getActivity() != null && ((EatActivity) getActivity()).boxDishList == null) {
				LsToast.show(mContext, "系统异常请重试！");
				getActivity().finish();
				return;
			}
			BoxDish boxDish = ((EatActivity) getActivity()).boxDishList[i];
			if (boxDish != null) {
				int curWeight = data[i];
				// The reading is handed to the dish before getFillWeight is read, so the fill
				// weight reflects that call.
				boxDish.setBoxWeight(curWeight, BoxConstant.TYPE_TANG_FILL);
				int fillWeight = boxDish.getFillWeight();
				// Eaten grams are fill weight minus current weight, floored at 0 so food put back
				// never counts as negative. For fill 200 and current 140, eatenWeight is 60, and with an
				// energy factor of 1.2 that adds 72 kcal.
				int eatenWeight = fillWeight - curWeight;
				if (eatenWeight < 0) {
					eatenWeight = 0;
				}
				// Each nutrient is the eaten grams times the dish's factor, truncated per box; 60
				// g at a factor of 0.35 adds 21.
				eatEnergy += (int) (eatenWeight * boxDish.getDishEnergy());
				eatDbz += (int) (eatenWeight * boxDish.getDishDbz());
				eatZf += (int) (eatenWeight * boxDish.getDishZf());
				eatTshhw += (int) (eatenWeight * boxDish.getDishTshhw());

				// Stored even when 0, so the map always holds the latest value for each dish with
				// a box.
				idWeight.put(boxDish.getDishId(), eatenWeight);
				checkBoxIsOverEat(boxDish, curWeight, i);
			}
		}
		// The energy text has no unit; the three nutrients are shown in grams.
		roundScoreViewEnergy.setScoreValue(eatEnergy, allEnergy);
		energyText.setText(eatEnergy + "");
		roundScoreViewZf.setScoreValue(eatZf, allZf);
		zfText.setText(eatZf + "g");
		roundScoreViewDBZ.setScoreValue(eatDbz, allDbz);
		dbzText.setText(eatDbz + "g");
		roundScoreViewTshhw.setScoreValue(eatTshhw, allTshhw);
		tshhwText.setText(eatTshhw + "g");
	}

	/**
	 * Box positions that already triggered the overeat alarm; nothing here clears it, so each box
	 * alarms at most once while this fragment lives.
	 */
	Map<Integer, Boolean> over = new HashMap<Integer, Boolean>();

	/**
	 * 当前餐区是否吃过量
	 * 
	 * @param boxDish
	 * @param curWeight
	 * @param pos
	 *            餐区的位置
	 */
	private void checkBoxIsOverEat(BoxDish boxDish, int curWeight, int pos) {
		int cateringWeight = boxDish.getCateringWeight();
		int fillWeight = boxDish.getFillWeight();
		int eatenWeight = fillWeight - curWeight;
		if (eatenWeight < 0) {
			eatenWeight = 0;
		}
		// With catering 100, fill 250 and current 140, eaten is 110, which is over the limit.
		if (eatenWeight > cateringWeight) {// 过量
			if (!over.containsKey(pos)) {
				over.put(pos, true);
				EatActivity main = (EatActivity) getActivity();
				// The eat_over_remind preference, true when unset, is passed along with the box
				// position.
				main.sendAlarmlight(mContext, pos, PreferenceUtil.getBoolean("eat_over_remind", true));
			}
		}

	}

	@Override
	public boolean onBack() {
		LsToast.show(mContext, "请结束用餐！");
		// Back is refused with a prompt; the meal must be ended with the end button.
		return true;
	}

	@Override
	public void weightData(int[] data) {
		super.weightData(data);
		for (int i = 0; i < 4; i++) {
			// Until the recommendation arrives, the loop breaks at once and the reading is lost;
			// after that, countEnergy runs four times on the same reading.
			if (!isGetCommentEnergyDone) {
				break;
			}
			countEnergy(data);
		}
	}

	@Override
	public void connectSuccess() {
		super.connectSuccess();
		closeBlueToothDialog();
	}

	@Override
	public void connectFail() {
		super.connectFail();
		showBlueToothDialog(LsBluetoothMsgType.EatingBreak, new LsJudgeDialog.JudgeListener() {

			@Override
			public void onclick(View v, boolean isConfirm) {
				// Confirm shows the scanning dialog and asks the activity to reconnect to the
				// stored device MAC; cancel closes the dialog and uploads, which finishes the
				// activity.
				if (isConfirm) {
					showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
					EatActivity main = (EatActivity) getActivity();
					main.sendConnectOrder(UserManager.deviceInfo.getMac());
				} else {
					closeBlueToothDialog();
					uploadDishData((EatActivity) getActivity());
				}
			}
		});
	}

	@Override
	public void connectAbort() {
		// An aborted connection gets the same reconnect-or-finish dialog as a failure.
		connectFail();
	}

	@Override
	public void scanNotFindDevice() {
		super.scanNotFindDevice();
		// Offers the same choice as connectFail, with a message for a device that scanning did not
		// find.
		showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDeviceInEating, new LsJudgeDialog.JudgeListener() {

			@Override
			public void onclick(View v, boolean isConfirm) {
				if (isConfirm) {
					showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
					EatActivity main = (EatActivity) getActivity();
					main.sendConnectOrder(UserManager.deviceInfo.getMac());
				} else {
					closeBlueToothDialog();
					uploadDishData((EatActivity) getActivity());
				}
			}
		});
	}
}
