/*
 * Presents a bottom-anchored dialog with four digit wheels (hundreds, tens, ones, tenths) for
 * picking a number between configured bounds within 0 to 999.9. Callers set bounds, integer
 * length, decimal display, default and title before showing. onCreate builds the wheels with 0-9
 * adapters, and onAttachedToWindow applies visibility, narrows each wheel's range and selects the
 * default's digits. Every wheel change reruns setWheelAdapter, which rebuilds the lower wheels'
 * ranges from the digits selected above them, using the per-digit bounds in maxVs and minVs. The
 * buttons dismiss and report CONFIRM or CANCEL to the listener, which reads the result with
 * getWheelsData.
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
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.wheel.NumericWheelAdapter;
import com.lorvatro.jn100.tang.widget.wheel.OnWheelChangedListener;
import com.lorvatro.jn100.tang.widget.wheel.WheelView;

import java.math.BigDecimal;

/**
 * 确定输入数字的范围的dialog,可以是整数，也可以是一位小数
 */
public class LsNumChioceDialog extends Dialog {

	public static final int CHOOSES_CANCEL = R.id.dialog_choose_cancel;
	public static final int CHOOSES_CONFIRM = R.id.dialog_choose_confirm;
	
	/**
	 * Passed as the which argument of the DialogInterface.OnClickListener so the listener can tell
	 * the two buttons apart.
	 */
	public static final int CANCEL = 0;
	public static final int CONFIRM = 1;
	
	private CharSequence titleStr;
	private TextView titleText;
	
	/**
	 * Number of rows each wheel shows at once, applied in initWheel.
	 */
	private int itemCount = 5;
	private WheelView wheelView100;
	private WheelView wheelView10;
	private WheelView wheelView1;
	private WheelView wheelView0;
	
    /**
     * Only 1, 2 or 3 after setNumChioceType; below 3 the hundreds wheel is hidden and its range is
     * not rebuilt, and below 2 the tens wheel is hidden and neither the tens nor the ones range is
     * rebuilt.
     */
    private int mIntLength = 3;//表示整数位数
    /**
     * Preselected on each attach; a value below minNum is raised to minNum there.
     */
    private float defaultValue = 0;
	private String unit = "g";
	private DialogInterface.OnClickListener clickListener;
	private float maxNum = 999.9f;
	private float minNum = 0.0f;
	/**
	 * Hundreds, tens and ones digits of maxNum and minNum, filled by setValueExtent; a max of
	 * 250.5 gives 2, 5, 0.
	 */
	private int[] maxVs = new int[] { 9, 9, 9, 9 };
	private int[] minVs = new int[] { 0, 0, 0, 0 };
	private boolean isShowDecimal = true;//是否显示小数位
		
	
	
	/**
	 * The layout is set in the constructor, so findViewById in initView finds the wheels when
	 * onCreate runs; the window spans the screen width, wraps its content height and sits at the
	 * bottom.
	 */
	public LsNumChioceDialog(Context context) {
		super(context, R.style.progressdialogStyle);
		
		setContentView(R.layout.dialog_num_chioce);
        Window window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        
        window.setWindowAnimations(R.style.drop_dialog_anim);
                
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first so titleText exists before the stored title is applied.
		initView();
		
        if(this.titleStr != null){
        	titleText.setText(titleStr);
        }
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Title and default are re-applied on every attach, so settings changed between shows take
		// effect the next time the dialog appears.
		if(this.titleStr != null){
        	titleText.setText(titleStr);
        }
        setWheelDefault(defaultValue);
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		
        titleText = (TextView) findViewById(R.id.dialog_title_view);

		wheelView100 = (WheelView) findViewById(R.id.wheelView1);
		wheelView10 = (WheelView) findViewById(R.id.wheelView2);
		wheelView1 = (WheelView) findViewById(R.id.wheelView3);
		wheelView0 = (WheelView) findViewById(R.id.wheelView4);
                
        // Confirm dismisses before notifying, while cancel notifies before dismissing; in both
        // cases the wheel views remain, so the listener can still call getWheelsData.
        findViewById(R.id.dialog_btn_confirm).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                        if (clickListener != null) {
                        	clickListener.onClick(LsNumChioceDialog.this, CONFIRM);
                		}
                    }
                });

        findViewById(R.id.dialog_btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (clickListener != null) {
                			clickListener.onClick(LsNumChioceDialog.this, CANCEL);
                		}
                        LsNumChioceDialog.this.dismiss();
                    }
                });
        
        initWheel();
	}
	
	/**
	 * 初始化滚动view
	 */
	private void initWheel(){
		// Every wheel starts with a full 0-9 range; setWheelDefault later narrows them through
		// setWheelAdapter, and the one shared changeListener tells the wheels apart by reference.
		NumericWheelAdapter numericWheelAdapter100 = new NumericWheelAdapter(
				0, 9);
		NumericWheelAdapter numericWheelAdapter10 = new NumericWheelAdapter(
				0, 9);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				0, 9);
		NumericWheelAdapter numericWheelAdapter0 = new NumericWheelAdapter(
				0, 9);
		
		wheelView100.setAdapter(numericWheelAdapter100);
		wheelView10.setAdapter(numericWheelAdapter10);
		wheelView1.setAdapter(numericWheelAdapter1);
		wheelView0.setAdapter(numericWheelAdapter0);
				
		wheelView100.setVisibleItems(itemCount);
		wheelView10.setVisibleItems(itemCount);
		wheelView1.setVisibleItems(itemCount);
		wheelView0.setVisibleItems(itemCount);
		
		wheelView100.setCyclic(true);
		wheelView10.setCyclic(true);
		wheelView1.setCyclic(true);
		wheelView0.setCyclic(true);
		
		wheelView100.setLabel("");// 添加文字
		wheelView10.setLabel("");
		wheelView1.setLabel(isShowDecimal?".":"");
		wheelView0.setLabel("");
		
        wheelView100.addChangingListener(changeListener);
        wheelView10.addChangingListener(changeListener);
        wheelView1.addChangingListener(changeListener);
        wheelView0.addChangingListener(changeListener);
	}
	
	/**
	 * 设置滚动view的默认值和是否显示小数点后的值
	 * @param defaultValue 默认值
	 */
	private void setWheelDefault(float defaultValue){
				
		// Labels are set again because setNumChioceType may change isShowDecimal after onCreate
		// has run initWheel.
		wheelView100.setLabel("");// 添加文字
		wheelView10.setLabel("");
		wheelView1.setLabel(isShowDecimal?".":"");
		wheelView0.setLabel("");
		
		//如果整数小于3. 就将百位wheel隐藏
		wheelView100.setVisibility(this.mIntLength>=3?View.VISIBLE:View.GONE);
		//如果整数小于2. 就将十位wheel隐藏
		wheelView10.setVisibility(this.mIntLength>=2?View.VISIBLE:View.GONE);
		wheelView0.setVisibility(isShowDecimal?View.VISIBLE:View.GONE);
				
		// Only clamps from below; a default above maxNum is still split into digits, and digits
		// outside the narrowed ranges are just not selected by the loops below.
		float revalue = defaultValue<minNum?minNum:defaultValue;
		// Shown tenths take the value rounded to one decimal, so 12.97 carries to 13.0.
		if (isShowDecimal) revalue = Math.round(revalue * 10) / 10f;
		// Digits come from scaling and modulo: 123.4 gives 1.234 % 10 -> 1, 12.34 % 10 -> 2 and
		// 123.4 % 10 -> 3.
		int i100 = (int) (revalue / 100 % 10);
		int i10 = (int) (revalue / 10 % 10);
		int i1 = (int) (revalue % 10);
		int i0 = 0;

		// The tenth is rounded rather than truncated because the float remainder can fall just
		// under the digit: 0.7f is stored as 0.69999..., so 6.9999... must round to 7.
		BigDecimal bigDecimal = new BigDecimal(revalue % 1 * 10);
		BigDecimal decimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);// 四舍五入
		i0 = Integer.parseInt(decimal.toString());
		
		// Ranges are rebuilt before selecting because the loops map each digit to its index in the
		// narrowed adapter; digit 8 sits at index 0 of an 8-9 adapter.
		setWheelAdapter();
		
		int integer = 0;
		// Scans every item and selects the one equal to the digit; when none matches, the wheel
		// keeps its current index.
		for (int i = 0; i < wheelView100.getAdapter().getItemsCount(); i++) {
			integer = wheelView100!=null?Integer.parseInt(wheelView100.getAdapter().getItem(i)):0;
			if (integer == i100) {
				wheelView100.setCurrentItem(i);
			}
		}
		for (int i = 0; i < wheelView10.getAdapter().getItemsCount(); i++) {
			integer = wheelView10!=null?Integer.parseInt(wheelView10.getAdapter().getItem(i)):0;
			if (integer == i10) {
				wheelView10.setCurrentItem(i);
			}
		}
		for (int i = 0; i < wheelView1.getAdapter().getItemsCount(); i++) {
			integer = wheelView1!=null?Integer.parseInt(wheelView1.getAdapter().getItem(i)):0;
			if (integer == i1) {
				wheelView1.setCurrentItem(i);
			}
		}
		for (int i = 0; i < wheelView0.getAdapter().getItemsCount(); i++) {
			integer = wheelView0!=null?Integer.parseInt(wheelView0.getAdapter().getItem(i)):0;
			if (integer == i0) {
				wheelView0.setCurrentItem(i);
			}
		}
		
	}

    @Override
    public void setTitle(CharSequence title) {
        titleStr = title;
    }
    
    @Override
	public void setTitle(int titleId) {
        titleStr = getContext().getText(titleId);
    }
        
    public void setUnitStr(String str) {
		this.unit = str;
	}
    
    /**
     * 配置 整数类型对应的wheel位数和 是否显示小数位类型
     * @param intLength 整数位数(1到3)，多余的wheel滚动view隐藏，其他值按3处理
     * @param isShowDecimal 是否显示小数点
     */
    public void setNumChioceType(int intLength,boolean isShowDecimal){
    	// Out-of-range lengths fall back to 3, so 0 or 5 both show all three integer wheels.
    	if(intLength>0&&intLength<4){
    		this.mIntLength = intLength;
    	}
    	else{
    		this.mIntLength = 3;
    	}
    	this.isShowDecimal = isShowDecimal;

    }
    public void setDefaultValue(float defaultValue) {
		this.defaultValue = defaultValue;
	}
    
    /**
	 * 设置按钮的点击监听事件
	 * 
	 * @param listener
	 */
	public void setOnclickListener(DialogInterface.OnClickListener listener) {
		this.clickListener = listener;
	}
	
    /**
     * 设定这个wheel选择的最大最小值
     * @param maxValue
     * @param minValue
     */
    public void setValueExtent(float maxValue,float minValue){
    	// Reversed bounds are swapped first, so (10, 50) becomes max 50 and min 10.
    	if(maxValue<minValue){
    		float temp = maxValue;
    		maxValue = minValue;
    		minValue = temp;
    		
    	}
    	if(maxValue<0||maxValue>999.9f){
    		this.maxNum = 999.9f;
    		maxVs[0] = 9;
    		maxVs[1] = 9;
    		maxVs[2] = 9;
    		
    	}
    	else{
    		this.maxNum = maxValue;
    		// Digits come from truncating division, so the max's tenth is not stored in maxVs.
    		maxVs[0] = (int) (maxNum / 100);
    		maxVs[1] = (int) (maxNum / 10 % 10);
    		maxVs[2] = (int) (maxNum % 10);
    		
    	}
    	// A min that is out of range or not below the max resets to 0, so equal bounds such as
    	// (50, 50) give 0 to 50.
    	if(minValue<0||minValue>999.9f||minValue>=maxValue){
    		this.minNum = 0.0f;
    		minVs[0] = 0;
    		minVs[1] = 0;
    		minVs[2] = 0;
    		
    	}
    	else{
    		this.minNum = minValue;
    		minVs[0] = (int) (minNum / 100);
    		minVs[1] = (int) (minNum / 10 % 10);
    		minVs[2] = (int) (minNum % 10);
    	}
    }
/**
 * 设置wheelView 的adapter
 */
	public void setWheelAdapter() {
		// wheelV100 and wheelV10 stay 0 when their wheels are hidden, so the max comparisons below
		// treat hidden positions as 0.
		int wheelV100 = 0;
		int wheelV10 = 0;
		int wheelV1 = 0;
		
		NumericWheelAdapter numericWheelAdapter100;
		NumericWheelAdapter numericWheelAdapter10;
		NumericWheelAdapter numericWheelAdapter1;
		NumericWheelAdapter numericWheelAdapter0;
		
		if(mIntLength >= 3){
			numericWheelAdapter100 = new NumericWheelAdapter(
					minVs[0], maxVs[0]);
			wheelView100.setAdapter(numericWheelAdapter100);
			wheelV100 = wheelView100!=null?Integer.parseInt(wheelView100.getAdapter().getItem(wheelView100.getCurrentItem())):0;
			
			//十位的取值范围
			if((maxNum-minNum)/10<9)
			{
				if(maxVs[1]<minVs[1]){
					if(wheelV100==maxVs[0]){
						numericWheelAdapter10 = new NumericWheelAdapter(
								0, maxVs[1] );
					}
					else{
						numericWheelAdapter10 = new NumericWheelAdapter(
								minVs[1], 9);
					}
				}
				else{
					numericWheelAdapter10 = new NumericWheelAdapter(
							minVs[1], maxVs[1]);
				}
				
			}
			else{
				// Wider spans allow any tens digit except under the top hundred: max 250 with
				// hundreds at 2 gives tens 0-5.
				numericWheelAdapter10 = new NumericWheelAdapter(
						0, wheelV100==maxVs[0]?maxVs[1]:9);
				}
			wheelView10.setAdapter(numericWheelAdapter10);
			
		}
		if(mIntLength >= 2){
			// The tens index is read as 0 when it lies past the end of a just-shrunk adapter, so
			// index 7 on a 0-2 range reads item 0.
			wheelV10 = wheelView10!=null?Integer.parseInt(wheelView10.getAdapter().getItem(wheelView10.getCurrentItem()>wheelView10.getAdapter().getItemsCount()-1?0:wheelView10.getCurrentItem())):0;
			// Same scheme one place lower: spans under 9 wrap across ten, so min 18, max 23 gives
			// ones 0-3 with tens at 2 and 8-9 otherwise.
			if((maxNum - minNum) < 9){
				if(maxVs[2]<minVs[2]){
					if(wheelV10 == maxVs[1]){
						numericWheelAdapter1 = new NumericWheelAdapter(
								0, maxVs[2]);
					}else{
						numericWheelAdapter1 = new NumericWheelAdapter(
								minVs[2], 9);
					}
				}
				else{
					numericWheelAdapter1 = new NumericWheelAdapter(
							minVs[2], maxVs[2]);
				}
			}else if(wheelV100 == maxVs[0] && wheelV10 == maxVs[1]){
				numericWheelAdapter1 = new NumericWheelAdapter(
						0, maxVs[2]);
			}else{
				numericWheelAdapter1 = new NumericWheelAdapter(
						0, 9);
			}
			wheelView1.setAdapter(numericWheelAdapter1);
		}
		
		// Read even when mIntLength is 1, where the ones wheel keeps the 0-9 adapter from
		// initWheel.
		wheelV1 = wheelView1!=null?Integer.parseInt(wheelView1.getAdapter().getItem(wheelView1.getCurrentItem()>wheelView1.getAdapter().getItemsCount()-1?0:wheelView1.getCurrentItem())):0;
		
		//小数部分
		if(isShowDecimal)
		{
			if(!(StringUtil.isAllNumber(wheelView100.getAdapter().getItem(wheelView100.getCurrentItem()))&&StringUtil.isAllNumber(wheelView10.getAdapter().getItem(wheelView10.getCurrentItem()))&&StringUtil.isAllNumber(wheelView1.getAdapter().getItem(wheelView1.getCurrentItem())))){
				numericWheelAdapter0 = new NumericWheelAdapter(
						0, 9);
				wheelView0.setAdapter(numericWheelAdapter0);
			}else if(wheelV100==maxVs[0]&&wheelV10==maxVs[1]&&wheelV1==maxVs[2])
			{
				numericWheelAdapter0 = new NumericWheelAdapter(
						0, 0);
				wheelView0.setAdapter(numericWheelAdapter0);
				wheelView0.setCurrentItem(0);
			}
			else
			{
				numericWheelAdapter0 = new NumericWheelAdapter(
						0, 9);
				wheelView0.setAdapter(numericWheelAdapter0);
			}
		}
	}
	
	/**
	 * All four wheels are read regardless of visibility, so a hidden wheel adds whatever digit it
	 * holds; wheels 1, 2, 3, 4 give about 123.4, and the tenth is dropped when decimals are off.
	 */
	public float getWheelsData(){
		float wheelData = 0.0f;
		int wheelV100 = Integer.parseInt(wheelView100.getAdapter().getItem(wheelView100.getCurrentItem()));
		int wheelV10 = Integer.parseInt(wheelView10.getAdapter().getItem(wheelView10.getCurrentItem()));
		int wheelV1 = Integer.parseInt(wheelView1.getAdapter().getItem(wheelView1.getCurrentItem()));
		int wheelV0 = Integer.parseInt(wheelView0.getAdapter().getItem(wheelView0.getCurrentItem()));
		wheelData = wheelV100*100+wheelV10*10+wheelV1+ (isShowDecimal ? wheelV0*0.1f : 0);
		return wheelData;
	}
		
	public WheelView getWheelView100() {
		return wheelView100;
	}

	/**
	 * Replacing a wheel here attaches neither adapter nor change listener; those are set only in
	 * initWheel.
	 */
	public void setWheelView100(WheelView wheelView100) {
		this.wheelView100 = wheelView100;
	}

	public WheelView getWheelView10() {
		return wheelView10;
	}

	public void setWheelView10(WheelView wheelView10) {
		this.wheelView10 = wheelView10;
	}

	public WheelView getWheelView1() {
		return wheelView1;
	}

	public void setWheelView1(WheelView wheelView1) {
		this.wheelView1 = wheelView1;
	}

	public WheelView getWheelView0() {
		return wheelView0;
	}

	public void setWheelView0(WheelView wheelView0) {
		this.wheelView0 = wheelView0;
	}

	/**
	 * WheelView滚动事件的监听器
	 */
	private OnWheelChangedListener changeListener = new OnWheelChangedListener() {
		// Any wheel move rebuilds all ranges first; the next lower wheel then returns to its first
		// item if its old index no longer fits its new adapter.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			setWheelAdapter();
			if(wheel.equals(wheelView100)){
				//百位滚动时候，因为百，十和个位的范围可能不一样，要判断十和个位是否要重新定
				if(wheelView10.getCurrentItem()>wheelView10.getAdapter().getItemsCount()-1){
					wheelView10.setCurrentItem(0);
				}
			}
			
			else if(wheel.equals(wheelView10)){
				if(wheelView1.getCurrentItem()>wheelView1.getAdapter().getItemsCount()-1){
					wheelView1.setCurrentItem(0);
				}
			}
			else if(wheel.equals(wheelView1)){
			}
		}
	};
}
