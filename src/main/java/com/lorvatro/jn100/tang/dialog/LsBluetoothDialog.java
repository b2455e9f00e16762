/*
 * Specializes the judge dialog for Bluetooth connection states: a LsBluetoothMsgType supplies the
 * message and both button labels, and a fixed title is set alongside them. The dialog cannot be
 * cancelled by the back key or by an outside touch, so it closes only through its buttons or from
 * code. One instance can be reused by calling show with a new type and listener, which rewrites
 * the views before displaying.
 */
package com.lorvatro.jn100.tang.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lorvatro.jn100.tang.R;

public class LsBluetoothDialog extends LsJudgeDialog {

    /**
     * While this is null, initBlueToothView changes nothing and leaves whatever the parent's
     * initView set.
     */
    public LsBluetoothMsgType msgType;

    public LsBluetoothDialog(Context context, String[] items) {
        super(context, items);
        initView();
    }

    public LsBluetoothDialog(Context context, LsJudgeDialog.JudgeListener listener) {
        super(context, listener);
        initView();
    }

    public LsBluetoothDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected LsBluetoothDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public LsBluetoothDialog(Context context, boolean isTop) {
        super(context, isTop);
        this.isTop = isTop;
        initView();
    }

    /**
     * The listener and the type are assigned before initView, so the first build already shows
     * that type's texts.
     */
    public LsBluetoothDialog(Context context, LsBluetoothMsgType msgType, LsJudgeDialog.JudgeListener listener) {
        super(context, R.style.progressdialogStyle);
        this.listener = listener;
        this.msgType = msgType;
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initBlueToothView();
    }

    public void initBlueToothView() {
        if (msgType != null) {
            titleText.setText("蓝牙连接提示");
            noBtn.setText(msgType.getLeftBtnText());
            yesBtn.setText(msgType.getRightBtnText());
            contentText.setText(msgType.getMsg());
            // ScanDevice, Zero and Connecting are progress states with no buttons, so the dialog
            // stays up until code dismisses it. Visibility is set in both branches, so a reused
            // instance gets its buttons back when it moves to any other type.
            switch (msgType) {
                case ScanDevice:
                case Zero:
                case Connecting:
                    noBtn.setVisibility(View.GONE);
                    yesBtn.setVisibility(View.GONE);
                    break;
                default:
                    noBtn.setVisibility(View.VISIBLE);
                    yesBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The fields are set first, then the views are refreshed, then the dialog is shown, so it
     * never appears with the previous type's text.
     */
    public void show(LsBluetoothMsgType msgType, LsJudgeDialog.JudgeListener listener) {
        this.listener = listener;
        this.msgType = msgType;
        initBlueToothView();
        show();
    }
}
