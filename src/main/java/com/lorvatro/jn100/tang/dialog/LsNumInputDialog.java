/*
 * Shows a bottom-anchored dialog in which a NumberInputBar types a number into the title view, and
 * that view serves as the value display. Each input change writes the typed string to titleText
 * and calls showOrHideText, which slides the text in or out when it switches between empty and
 * non-empty. Confirm parses that text and accepts it only within minNum to maxNum inclusive,
 * reporting it through OnWindowClose before dismissing. Out-of-range input shows a toast and keeps
 * the dialog open, and a cancel reports false with 0.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.NumberInputBar;

/**
 * 确定输入数字的范围的dialog,可以是整数，也可以是一位小数
 */
public class LsNumInputDialog extends Dialog {

    public static final int CHOOSES_CONFIRM = R.id.dialog_btn_confirm;

    public static final int CANCEL = 0;
    public static final int CONFIRM = 1;
    private CharSequence titleStr;
    private TextView titleText;
    private Button numPoint;
    private NumberInputBar inputBar;
    private OnWindowClose mOnWindowClose;
    private float maxNum = 999.9f;
    private float minNum = 0.0f;
    private boolean isShowDecimal = false;

    /**
     * textShowStatus records whether the last completed slide left the text shown; isAnimation
     * blocks new slides while one runs.
     */
    private boolean textShowStatus = false;
    private boolean isAnimation = false;

    private Context mContext;

    public LsNumInputDialog(Context context) {
        super(context, R.style.progressdialogStyle);

        setContentView(R.layout.dialog_num_input);
        mContext = context;
        Window window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.timechoseranim);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        if (this.titleStr != null) {
            titleText.setText(titleStr);
        }
        // Cancelling fires this, but dismiss from the confirm button does not, so the listener
        // hears exactly one of confirm or cancel.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDialogCancel();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (this.titleStr != null) {
            titleText.setText(titleStr);
        }
        inputBar.setFocusTextView(titleText);
    }

    /**
     * 初始化view
     */
    private void initView() {

        titleText = (TextView) findViewById(R.id.dialog_title_view);
        // Text changes from the input bar reach the dialog only through the listener set below.
        inputBar = new NumberInputBar(getContext(), findViewById(R.id.num_input_bar));

        findViewById(R.id.dialog_btn_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is parsed again for each bound check and for the callback; bounds are
                // inclusive, so with 0 to 999.9 both ends pass.
                if (getInputData() >= minNum && getInputData() <= maxNum) {
                    if (mOnWindowClose != null) {
                        mOnWindowClose.onWindowClose(true, getInputData());
                    }
                    dismiss();
                } else {
                    // Without decimals the bounds are formatted with no decimal places in the
                    // message.
                    if (isShowDecimal) {
                        LsToast.show(getContext(), "取值范围不合理，应该在（" + minNum + "," + maxNum + "）之间");
                    } else {
                        LsToast.show(getContext(), "取值范围不合理，应该在（" + StringUtil.getNumberStr(minNum, 0) + "," + StringUtil.getNumberStr(maxNum, 0)
                                + "）之间");
                    }
                }
            }

        });

        numPoint = (Button) findViewById(R.id.num_point);
        // setShowDecimal after onCreate sets both visibility and clickability.
        if (isShowDecimal) {
            numPoint.setClickable(true);
        } else {
            numPoint.setClickable(false);
        }
        // 监听numInput 文字改变时重新设置LabelText;
        inputBar.setOnInputChangeListener(new NumberInputBar.OnInputChangeListener() {
            @Override
            public void onInputChange(TextView v, String valueStr) {
                if (titleText != null) {
                    titleText.setText(valueStr);
                }
                showOrHideText();
            }
        });

    }

    @Override
    public void setTitle(CharSequence title) {
        titleStr = title;
    }

    @Override
    public void setTitle(int titleId) {
        titleStr = getContext().getText(titleId);
    }

    /**
     * 用户取消dialog时通知监听者
     */
    private void onDialogCancel() {
        if (mOnWindowClose != null) {
            mOnWindowClose.onWindowClose(false, 0);
        }
    }

    /**
     * 获取输入的数字
     * 
     * @return
     */
    private float getInputData() {
        float backValue = 0;
        // The value comes from the title view's text, not from the input bar, because the input
        // listener copies each change there.
        String valueStr = titleText.getText().toString().trim();
        // ".5" becomes "0.5" before parsing. The title shown before any digit is typed reads as
        // empty input.
        if (valueStr.startsWith(".")) {// 小数格式不对 应该是0.值
            valueStr = "0" + valueStr;
        }
        // Empty text, as after show clears it, yields 0, which passes the default 0 to 999.9
        // range.
        backValue = StringUtil.isEmpty(valueStr) || (titleStr != null && valueStr.equals(titleStr.toString().trim())) ? 0 : Float.parseFloat(valueStr);
        return backValue;
    }

    /**
     * 设置dialog关闭的监听事件
     * 
     * @param listener
     */
    public void setOnWindowListener(OnWindowClose listener) {
        mOnWindowClose = listener;
    }

    /**
     * 设定输入的最大最小值
     * 
     * @param maxValue
     * @param minValue
     */
    public void setValueExtent(float maxValue, float minValue) {
        // Bounds are swapped when reversed and otherwise stored as given, with no clamping to
        // 0-999.9.
        if (maxValue < minValue) {
            float temp = maxValue;
            maxValue = minValue;
            minValue = temp;
        }
        this.maxNum = maxValue;
        this.minNum = minValue;
    }

    public boolean isShowDecimal() {

        return isShowDecimal;
    }

    /**
     * After onCreate the point button is hidden with INVISIBLE, so it keeps its layout space.
     */
    public void setShowDecimal(boolean isShowDecimal) {
        this.isShowDecimal = isShowDecimal;
        if (numPoint != null) {
            if (isShowDecimal) {
                numPoint.setVisibility(View.VISIBLE);
            } else {
                numPoint.setVisibility(View.INVISIBLE);
            }
            numPoint.setClickable(isShowDecimal);
        }
    }

    public void showOrHideText() {
        if (titleText != null) {
            // Calls during the 300 ms slide are ignored, so an emptiness change in that time is
            // caught only by the next input change.
            if (!isAnimation) {
                final boolean isShow = !StringUtil.isEmpty(titleText.getText().toString());// 文本是否显示

                // Animates only when emptiness differs from the state the last slide ended in.
                if (textShowStatus != isShow) {// 文本显示与否的状态发生变化
                    titleText.setVisibility(View.VISIBLE);// 动画前需要设置
                                                          // 否则文本不可见
                    titleText.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    // The slide distance is the view's own height; before the first layout the
                    // height is 0 and the slide moves nothing.
                    float titleHeight = titleText.getHeight();
                    TranslateAnimation slideAnimation;
                    if (isShow) {
                        slideAnimation = new TranslateAnimation(0, 0, titleHeight, 0);
                    } else {
                        slideAnimation = new TranslateAnimation(0, 0, 0, titleHeight);
                    }
                    slideAnimation.setDuration(300);
                    titleText.startAnimation(slideAnimation);
                    slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimation = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnimation = false;

                            // The end state, not the start, updates textShowStatus, and a
                            // slide-out leaves the view invisible on a transparent background.
                            if (isShow) {
                                titleText.setVisibility(View.VISIBLE);
                                titleText.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                                textShowStatus = true;
                            } else {
                                titleText.setVisibility(View.INVISIBLE);// 执行完动画
                                                                        // 设置不可见
                                titleText.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                                textShowStatus = false;
                            }

                        }
                    });
                }
            }

        }
    }

    @Override
    public void show() {
        // On the first show titleText is still null because onCreate runs inside super.show(), so
        // clearing and the slide check happen only on later shows.
        if (titleText != null) {
            titleText.setText("");
        }
        showOrHideText();
        super.show();
    }

    /**
     * Receives true with the parsed value after a valid confirm, or false with 0 after a cancel.
     */
    public interface OnWindowClose {
        /**
         * 与用户交互时,点击dialog 换回的值
         * 
         * @param isConfirm
         *            是否点击的是确认
         * @param data
         *            输入返回的值
         */
        void onWindowClose(boolean isConfirm, float data);

    }
}
