/*
 * Shows the dishes chosen earlier, held in EatActivity.boxDishList, in the box grid while the
 * scale reports a weight per slot. weightData writes each reported weight into the matching box
 * item. The button has two paths chosen by isTakeFood: upload the slot dish ids as brought food
 * and finish the activity, or, once the grid's total is at least 10, freeze each slot's current
 * weight as its into-weight and move on to the eating screen. Going back empties the grid and
 * returns to the allot screen; Bluetooth failures offer a reconnect or finish the activity.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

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
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.boxview.BoxConstant;
import com.lorvatro.jn100.tang.widget.boxview.BoxDish;
import com.lorvatro.jn100.tang.widget.boxview.BoxGroupView;
import com.lorvatro.jn100.tang.widget.boxview.LsBoxFoodBean;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * 盛饭界面 <br>
 * 接受EatActivity传递过来的食物List , 根据List设置BoxView
 */
public class Frag_EatFill extends BaseFragmentBle {

	@InjectView(R.id.app_title)
	private LsTextView title;
	@InjectView(R.id.app_back)
	private ImageView back;
	@InjectView(R.id.boxGroupView)
	private BoxGroupView boxGroupView;
	@InjectView(R.id.frag_eat_fill_starteat)
	private Button btn ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_eat_fill, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		title.setText("盛饭");
		// isTakeFood sets both this label and which path the button takes in onClick.
		if(((EatActivity) getActivity()).isTakeFood){
			btn.setText("结束带饭");
		}else{
			btn.setText("开始用餐");
		}
		back.setOnClickListener(this);
		initBoxView();
	}

	private void initBoxView() {
		((EatActivity) getActivity()).setBoxViewHW(boxGroupView);
		boxGroupView.setDragChange(true);
		boxGroupView.setBoxGroupState(BoxConstant.TYPE_TANG_FILL);
		// Shows the list that Frag_EatChoose.startDish stored on the activity.
		boxGroupView.setBoxDishList(((EatActivity) getActivity()).boxDishList);
		boxGroupView.setBoxCallback(new BoxGroupView.BoxCallback() {

			@Override
			public void onDishReplace(int boxIndex) {

			}

			@Override
			public void onDishDetail(int boxIndex, int dishid) {

			}

			@Override
			public void onDishDelete(int boxIndex) {

			}

			@Override
			public void onDishAdd(int boxIndex) {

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
		case R.id.frag_eat_fill_starteat:
			// 开始用餐
			if(((EatActivity) getActivity()).isTakeFood){
				// 结束带饭
				uploadTakeFood();
			}else{
				// 开始用餐
				if(boxGroupView.getFilledWeightCount() < 10){
					// A total of 9 shows this message; 10 or more moves on to the eating screen.
					LsToast.show(mContext, "饭盒盛入不能重量小于10g");
				}else{
					// Copies each filled slot's live scale reading into its into-weight, so later
					// weight changes can be compared against what was served.
					for(int i = 0 ; i < 4 ; i ++){
						BoxDish boxDish = boxGroupView.getBoxDishList()[i] ;
						if(boxDish != null){
							int curWeight = boxDish.getCurrWeight();
							boxDish.setIntoWeight(curWeight);
						}
					}
					((EatActivity) getActivity()).boxDishList = boxGroupView.getBoxDishList();
					((EatActivity) getActivity()).showEatingFrag();
				}
			}
			break;
		}
	}
	
	/**
	 * 上传用户本餐带的饭
	 */
	private void uploadTakeFood(){
		// Positions are kept: empty slots send 0, so slots [12, null, 7, null] give "12,0,7,0",
		// the same by-position layout that Frag_EatChoose.getTakeFood reads back.
		String ids = "" ;
		for(int i = 0 ; i < 4 ; i ++){
			BoxDish boxDish = boxGroupView.getBoxDishList()[i] ;
			if(boxDish != null){
				ids += boxDish.getDishId();
				ids += "," ;
			}else{
				ids += 0 ;
				ids += "," ;
			}
		}
		// Always true here, since every one of the four slots adds a comma.
		if(ids.endsWith(",")){
			ids = ids.substring(0 , ids.length() - 1);
		}
		RequestParams	params = new RequestParams();
		params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
		params.put("meal_type", ((EatActivity) getActivity()).curType + "");
		params.put("dish_ids", ids);
		showProgressDialog();
		HttpUtil.post(params, RequestCommand.REQUEST_MEAL_SAVEBROUGHTDINING,
				new BaseListener() {

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String context) {
						// The reply body is not read; any completion counts as saved and closes
						// the activity.
						closeProgressDialog();
						LsToast.show(mContext, "带饭结束");
						getActivity().finish();
					}
				});
	}

	@Override
	public boolean onBack() {
		// Empties the grid to four empty slots before handing control back to the allot screen.
		boxGroupView.setBoxDishList(new LsBoxFoodBean[4]);
		((EatActivity) getActivity()).showAllotFrag();
		return true;
	}
	
	/**
	 * data must hold at least four readings; reading i goes to box item i.
	 */
	@Override
	public void weightData(int[] data) {
		System.out.println("at " + getClass().getName() + " data = " + data);
		for (int i = 0; i < 4; i++) {
			System.out.println("at " + getClass().getName() + " data = "
					+ data[i]);
			boxGroupView.getBoxItems()[i].setCurrWeight(data[i]);
		}
	}

	@Override
	public void connectSuccess() {
		super.connectSuccess();
		closeBlueToothDialog();
	}

	/**
	 * Unlike Frag_EatChoose, cancelling here finishes the whole activity instead of going back.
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
							getActivity().finish();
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
	 * Same reconnect or finish choice as connectFail.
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
							getActivity().finish();
						}
					}
				});
	}
}
