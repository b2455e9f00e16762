/*
 * Drives the add-food step of a meal. It shows the activity's shared dish list in a BoxGroupView
 * that cannot be dragged and is set to the add state, and it updates each bowl's current weight as
 * the Bluetooth scale reports it. On the start button it sets each dish's intake weight, hands the
 * list back to EatActivity and switches to the eating screen. A lost connection or a failed scan
 * opens a dialog that either reconnects to the stored device or ends the meal, uploading what the
 * eating fragment holds if that fragment exists.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.EatActivity;
import com.lorvatro.jn100.tang.app.BaseFragmentBle;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.boxview.BoxConstant;
import com.lorvatro.jn100.tang.widget.boxview.BoxDish;
import com.lorvatro.jn100.tang.widget.boxview.BoxGroupView;

import roboguice.inject.InjectView;

/**
 * 加饭的碗格
 */
public class Frag_EatAdd extends BaseFragmentBle {
    @InjectView(R.id.app_title)
    private LsTextView title;
    @InjectView(R.id.app_back)
    private ImageView back;
    @InjectView(R.id.boxGroupView)
    private BoxGroupView boxGroupView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_eat_fill, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        title.setText("加饭");
        back.setOnClickListener(this);
        //初始化boxView
        initBoxView();
    }

    /**
     * Sizes the view through EatActivity, then disables dragging, selects the add state and loads
     * the activity's boxDishList. The callbacks below only log the bowl index, so add, delete,
     * replace and detail gestures change nothing else on this screen.
     */
    private void initBoxView() {
        //设置boxView的宽高
        ((EatActivity) getActivity()).setBoxViewHW(boxGroupView);
        //设置boxView中的每个碗格是否可拖拽
        boxGroupView.setDragChange(false);
        //设置状态为加饭操作
        boxGroupView.setBoxGroupState(BoxConstant.TYPE_TANG_ADD);
        //设置boxView展示的数据
        boxGroupView.setBoxDishList(((EatActivity) getActivity()).boxDishList);

        boxGroupView.setBoxCallback(new BoxGroupView.BoxCallback() {
            @Override
            public void onDishDelete(int boxIndex) {
                LogUtils.i("onDishDelete boxIndex = " + boxIndex);
            }

            @Override
            public void onDishAdd(int boxIndex) {
                LogUtils.i("onDishAdd boxIndex = " + boxIndex);
            }

            @Override
            public void onDishReplace(int boxIndex) {
                LogUtils.i("onDishReplace boxIndex = " + boxIndex);
            }

            @Override
            public void onDishDetail(int boxIndex, int dishid) {
                LogUtils.i("onDishDetail boxIndex = " + boxIndex);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                onBack();
                break;
            case R.id.frag_eat_fill_starteat: //开始吃饭
                // Walks the four bowl slots and skips empty (null) ones. Each dish's intake
                // becomes what is in the bowl now plus what was already eaten: 120 current and 30
                // eaten gives an intake weight of 150.
                for (int i = 0; i < 4; i++) {
                    BoxDish boxDish = boxGroupView.getBoxDishList()[i];
                    if (boxDish != null) {
                        int curWeight = boxDish.getCurrWeight();
                        int eatWeight = boxDish.getEated();
                        boxDish.setIntoWeight(curWeight + eatWeight);
                    }
                }
                //传回数据
                ((EatActivity) getActivity()).boxDishList =
                        boxGroupView.getBoxDishList();
                //进入吃饭界面
                ((EatActivity) getActivity()).showEatingFrag();
                break;
        }
    }

    @Override
    public boolean onBack() {
        ((EatActivity) getActivity()).showEatAddFrag();
        return true;
    }

    //蓝牙返回当前碗的真实重量，更新界面
    @Override
    public void weightData(int[] data) {
        //碗的个数
        for (int i = 0; i < 4; i++) {
            // Expects at least four readings, one per bowl in slot order; a shorter array throws
            // ArrayIndexOutOfBoundsException. Each reading becomes the current weight of the
            // matching box item.
            System.out.println("at " + getClass().getName() + " data = " + data[i]);
            boxGroupView.getBoxItems()[i].setCurrWeight(data[i]);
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
        // During a meal, a lost connection uses the EatingBreak message. Confirming shows the
        // scanning dialog and asks EatActivity to reconnect to the MAC held in
        // UserManager.deviceInfo.
        showBlueToothDialog(LsBluetoothMsgType.EatingBreak, new LsJudgeDialog.JudgeListener() {
            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) { //点击重新连接
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    EatActivity main = ((EatActivity) getActivity());
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                } else {    //点击被终止了
                    closeBlueToothDialog();
                    // Declining ends the meal. If EatActivity already has an eating fragment, its
                    // dish data is uploaded; otherwise a toast says the upload failed and asks for
                    // manual entry, and the activity is closed.
                    if (getActivity() instanceof EatActivity
                            && ((EatActivity) getActivity()).eatingFrag != null)
                        ((EatActivity) getActivity()).eatingFrag
                                .uploadDishData((EatActivity) getActivity());
                    else {
                        LsToast.show(mContext, "用餐数据异常上传失败，请手动录入！");
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    public void connectAbort() {
        // An aborted connection is handled exactly like a failed one.
        connectFail();
    }

    @Override
    public void scanNotFindDevice() {
        super.scanNotFindDevice();
        // A scan that finds no device offers the same reconnect-or-stop choice as a lost
        // connection, using the in-meal not-found message.
        showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDeviceInEating, new LsJudgeDialog.JudgeListener() {
            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    EatActivity main = ((EatActivity) getActivity());
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                } else {
                    closeBlueToothDialog();
                    if (getActivity() instanceof EatActivity
                            && ((EatActivity) getActivity()).eatingFrag != null)
                        ((EatActivity) getActivity()).eatingFrag
                                .uploadDishData((EatActivity) getActivity());
                    else {
                        LsToast.show(mContext, "用餐数据异常上传失败，请手动录入！");
                        getActivity().finish();
                    }
                }
            }
        });
    }
}
