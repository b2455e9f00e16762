/*
 * Shows the portioned meal before eating. The activity's shared dish list is drawn in a
 * BoxGroupView that cannot be dragged and is set to the allot state. The three gne values from
 * EatActivity fill the text fields, and gne[0] also picks a green, yellow or red level icon. The
 * start button moves on to the fill fragment, back clears the bowls and returns to choosing food,
 * and scale weights are ignored. Bluetooth failures offer a reconnect or close the activity.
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
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.boxview.BoxConstant;
import com.lorvatro.jn100.tang.widget.boxview.BoxGroupView;
import com.lorvatro.jn100.tang.widget.boxview.LsBoxFoodBean;

import roboguice.inject.InjectView;

/**
 * 分餐用的碗格
 */
public class Frag_EatAllot extends BaseFragmentBle {

    @InjectView(R.id.app_title)
    private LsTextView title;
    @InjectView(R.id.app_back)
    private ImageView back;
    @InjectView(R.id.boxGroupView)
    private BoxGroupView boxGroupView;
    @InjectView(R.id.frag_eat_allot_e)
    private LsTextView textE;
    @InjectView(R.id.frag_eat_allot_g)
    private LsTextView textG;
    @InjectView(R.id.frag_eat_allot_n)
    private LsTextView textN;
    @InjectView(R.id.frag_eat_allot_glucose_level_img)
    private ImageView imgG;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_eat_allot, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        title.setText("智能配餐");
        back.setOnClickListener(this);
        //初始化boxView
        initBoxView();
        //get data from Activity set it to TextView
        textG.setText(String.valueOf(((EatActivity) getActivity()).gne[0]));
        try {
            // 0 picks green, 1 yellow and 2 red, and any other integer falls back to green. A
            // non-numeric or null value throws, is caught below and is reported in a toast rather
            // than stopping the screen; the other two fields are still filled afterwards.
            int gLevel = Integer.parseInt(((EatActivity) getActivity()).gne[0]);
            switch (gLevel) {
                case 0: //green
                    imgG.setImageResource(R.drawable.ic_gi_green_big);
                    break;
                case 1: //yellow
                    imgG.setImageResource(R.drawable.ic_gi_yellow_big);
                    break;
                case 2: //red
                    imgG.setImageResource(R.drawable.ic_gi_red_big);
                    break;
                default:    //green
                    imgG.setImageResource(R.drawable.ic_gi_green_big);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(mContext, "数据解析错误：" + e.getLocalizedMessage());
        }
        textN.setText(String.valueOf(((EatActivity) getActivity()).gne[1]));
        textE.setText(String.valueOf(((EatActivity) getActivity()).gne[2]));
    }

    /**
     * Does the same setup as the add screen, except that the allot state is applied after the dish
     * list is loaded.
     */
    private void initBoxView() {
        //设置boxView的宽高
        ((EatActivity) getActivity()).setBoxViewHW(boxGroupView);
        //设置boxView中的每个碗格是否可拖拽
        boxGroupView.setDragChange(false);
        //设置boxView展示的数据
        boxGroupView.setBoxDishList(((EatActivity) getActivity()).boxDishList);
        //设置状态为分餐操作
        boxGroupView.setBoxGroupState(BoxConstant.TYPE_TANG_ALLOT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                onBack();
                break;
            case R.id.frag_eat_allot_startfill: //开始加饭
                ((EatActivity) getActivity()).showFillFrag();
                break;
        }
    }

    @Override
    public boolean onBack() {
        // Back replaces the view's bowls with four empty slots before returning to the choose
        // screen, so no portioned dishes are left showing.
        boxGroupView.setBoxDishList(new LsBoxFoodBean[4]);
        ((EatActivity) getActivity()).showChooseFrag();
        return true;
    }

    //分餐界面不处理重量数据
    @Override
    public void weightData(int[] data) {

    }

    @Override
    public void connectSuccess() {
        super.connectSuccess();
        closeBlueToothDialog();
    }

    @Override
    public void connectFail() {
        super.connectFail();
        // Confirming shows the scanning dialog and reconnects to the MAC in
        // UserManager.deviceInfo. Unlike the add screen, declining here uploads nothing and just
        // closes the activity.
        showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {
            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) { //点击重新连接
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    EatActivity main = ((EatActivity) getActivity());
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                } else { //点击退出
                    closeBlueToothDialog();
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void connectAbort() {
        // Aborts are handled the same way as failures.
        connectFail();
    }

    @Override
    public void scanNotFindDevice() {
        super.scanNotFindDevice();
        // A scan that finds no device gives the same reconnect-or-exit choice, using the
        // ScanNotFindDevice message.
        showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {
            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    EatActivity main = ((EatActivity) getActivity());
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                } else {
                    closeBlueToothDialog();
                    getActivity().finish();
                }
            }
        });
    }
}
