/*
 * Shows a centered, full-width dialog with two number pickers, the left for systolic and the right
 * for diastolic pressure, each given an adapter built from 30 to 300 with an empty suffix. Cancel
 * dismisses the dialog. Confirm parses both selections and calls the shared choose listener only
 * when systolic is strictly greater; otherwise it shows a toast. Callers read the chosen pair
 * through getData and can preselect values with setDefaultValue, which assumes position 0 holds
 * 30.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.widget.picker.PickerAdapter;
import com.lorvatro.jn100.tang.widget.picker.PickerView;

public class LsBloodPressureDialog extends Dialog {

    public void setListener(LsChooseDialog.ChooseBtnListener listener) {
        this.listener = listener;
    }

    public LsChooseDialog.ChooseBtnListener listener;

    private PickerView mpickerSystolic, mpickerDiastolic;//左测，右侧
    private Button yesBtn, noBtn;
    private Context mContext;

    /**
     * The theme argument is not used; like the one-argument constructor, this always applies
     * progressdialogStyle.
     */
    public LsBloodPressureDialog(Context context, int theme) {
        super(context, R.style.progressdialogStyle);
        mContext = context;
        initView();
    }

    public LsBloodPressureDialog(Context context) {
        super(context, R.style.progressdialogStyle);
        mContext = context;
        initView();
    }

    /**
     * Every constructor calls this once. setContentView must come before the findViewById calls,
     * or they return null and the listener setup throws.
     */
    private void initView() {
        setContentView(R.layout.dialog_blood_pressure);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.drop_dialog_anim);

        mpickerSystolic = (PickerView) findViewById(R.id.dialog_blood_pressure_name);
        mpickerDiastolic = (PickerView) findViewById(R.id.dialog_blood_pressure_value);
        yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
        noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
        yesBtn.setOnClickListener(BtnClick());
        noBtn.setOnClickListener(BtnClick());

        // The empty suffix keeps each item a bare number, which the Integer.parseInt calls in the
        // click handler and in getData depend on.
        mpickerSystolic.setAdapter(new PickerAdapter(30, 300, ""));
        mpickerDiastolic.setAdapter(new PickerAdapter(30, 300, ""));

    }

    /**
     * Unlike the other constructors, this one passes no style, so the platform's default dialog
     * theme applies along with the given cancel settings.
     */
    protected LsBloodPressureDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    public View.OnClickListener BtnClick() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_choose_cancel:
                        dismiss();
                        break;
                    case R.id.dialog_choose_confirm:
                        // With no listener set, confirm does nothing at all, not even the range
                        // check.
                        if (listener != null) {
                            // The array always holds a single 0 and carries none of the chosen
                            // values, so those are read through getData.
                            Integer[] result = new Integer[]{0};
                            int systolic=Integer.parseInt(mpickerSystolic.getSelectedItem());
                            int diastolic=Integer.parseInt(mpickerDiastolic.getSelectedItem());
                            // The check is strict, so 120 over 120 is rejected with the toast.
                            // Neither branch dismisses the dialog.
                            if(systolic>diastolic) {
                                listener.onclick(view, result);
                            }else {
                                LsToast.show(mContext,"收缩压必须大于舒张压！");
                            }
                        }
                        break;
                }
            }
        };
    }

    /** 根据默认值初始化选择框
     * @param systolic 第一个
     * @param diastolic 第二个
     */
    public void setDefaultValue(int systolic,int diastolic) {
        // The position is the value minus 30, so 120 selects position 90 and 80 selects 50. Values
        // under 30 give negative positions, which are handed to PickerView as they are.
        mpickerDiastolic.setSelected(diastolic - 30);
        mpickerSystolic.setSelected(systolic - 30);
    }

    /**
     * @return string类型数据，例如111/222
     */
    public String getData() {
        // There is no order check here: systolic 120 and diastolic 80 give "120/80", and the
        // reverse pair gives "80/120".
        int systolic=Integer.parseInt( mpickerSystolic.getSelectedItem());
        int diastolic=Integer.parseInt( mpickerDiastolic.getSelectedItem());

        return  systolic+ "/" + diastolic;
    }
}
