/*
 * Draws a progress ring whose filled arc is the share of a score in a total, either set at once or
 * animated. The setScoreValue and setValues methods compute the score and total, and changeScore
 * turns them into sweepAngle and requests a redraw through postInvalidate. On every pass, onDraw
 * reads sweepAngle, backColor and strokeWidth. Both animated setters share the isAmion flag, so a
 * new request is ignored while an animation runs.
 */
package com.lorvatro.jn100.tang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvatro.jn100.tang.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Draws a full ring in backColor, then an arc of sweepAngle degrees from orgin_angle. Canvas angles run
 * clockwise from three o'clock, so 90 starts at the bottom.
 */
public class RoundScoreViewMulti extends View {

	private float strokeWidth = 36; // 环宽
	private int backColor = Color.rgb(204, 204, 204);// 默认背景色
	private int floatColor = Color.rgb(36,195,217);// 默认前景色
	private float scoreValue = 0; // 分数
	private float topValue = 100; // 总分
	private float scoreAngle = 0; // 分数对应角度
	private Paint backPaint;// 背景画笔
	private Paint floatPaint;// 前景画笔

	private RectF rectf;
	private float orgin_angle = 90;// 默认起始角度
	private float sweepAngle = 0; // 前景弧扫过的角度
	private float padding = 0; // 内边距

	private float[] data;


	public RoundScoreViewMulti(Context context) {
		super(context);
		init(context, null);
	}

	public RoundScoreViewMulti(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	public RoundScoreViewMulti(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * Dimension resources replace the field defaults with pixel values, so setCircleStrokeScale
	 * scales the resource width.
	 */
	public void init(Context context, AttributeSet attrs) {
		// 获取像素值
		strokeWidth = getResources().getDimension(R.dimen.score_stroke_width);
		padding = getResources().getDimension(R.dimen.app_page_padding);

		backPaint = new Paint();
		backPaint.setAntiAlias(true);
		backPaint.setColor(backColor);
		backPaint.setStrokeWidth(strokeWidth);
		backPaint.setStyle(Paint.Style.STROKE);

		floatPaint = new Paint();
		floatPaint.setAntiAlias(true);
		floatPaint.setColor(floatColor);
		floatPaint.setStrokeWidth(strokeWidth);
		floatPaint.setStyle(Paint.Style.STROKE);

		data = new float[3];
		data[0] = 10;
		data[1] = 20;
		data[2] = 30;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		backPaint.setColor(backColor);
		// The ring fits the smaller side, so on a 400×300 view it is 300 across and aligned to the
		// top-left.
		float w = this.getWidth() > this.getHeight() ? this.getHeight() : this.getWidth();
		// A stroke is centred on the arc edge, so insetting by padding plus half the stroke keeps
		// it inside the view. With padding 16 and stroke 36, the rect runs from 34 to w - 34.
		float padW = padding+strokeWidth/2;
		// The rect follows each draw's size and stroke width.
		if(rectf==null) {
			rectf = new RectF();
		}
		rectf.set(padW, padW, w - padW, w - padW);

		Paint arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(floatColor);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStyle(Paint.Style.STROKE);
		// The arc is green when sweepAngle is an exact multiple of 5 degrees and red otherwise, so
		// 90 gives green and 91.5 gives red.
		if(sweepAngle%5==0){
			arcPaint.setColor(getResources().getColor(R.color.gi_green));
		}else{
			arcPaint.setColor(getResources().getColor(R.color.gi_red));
		}

		canvas.drawArc(rectf, orgin_angle, 360, false, backPaint);
		canvas.drawArc(rectf, orgin_angle, sweepAngle, false, arcPaint);
	}

	// 以各值之和为总数，第一个值为分数
	public void setValues(float ... values){
		// At least one value is needed, because values[0] throws ArrayIndexOutOfBoundsException on
		// an empty call. With (10, 20, 30) the total is 60 and the score is 10, giving a 60-degree
		// arc.
		int [] colors = new int[]{getResources().getColor(R.color.gi_green),getResources().getColor(R.color.gi_blue),getResources().getColor(R.color.gi_red)};
		float totalTmp = 0;
		for(float tmp : values){
			totalTmp +=tmp;
		}
		float total = totalTmp;
		float value = values[0];


		if(!isAmion){
			// A change under 2 units is applied at once. A larger change animates from the current
			// scoreValue over 1500 ms, and each frame calls changeScore with the same total.
			if((Math.abs(value-scoreValue)<2)){
				changeScore(value,total);
			}else{
				ValueAnimator animator = ValueAnimator.ofFloat(scoreValue,value).setDuration(1500);
				animator.start();

				isAmion = true;

				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						isAmion = false;
					}
				});
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						float score = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
						changeScore(score,total);
					}
				});
			}
		}
	}


	/**
	 * This follows the same animation rules as setValues, but the total is passed directly. Calls
	 * made while isAmion is true are dropped, not queued.
	 */
	public void setScoreValue(float value,float total){
		if(!isAmion){
			if((Math.abs(value-scoreValue)<2)){
				changeScore(value,total);
			}else{
				ValueAnimator animator = ValueAnimator.ofFloat(scoreValue,value).setDuration(1500);
				animator.start();

				isAmion = true;

				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						isAmion = false;
					}
				});
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						float score = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
						changeScore(score,total);
					}
				});
			}
		}
	}

	boolean isAmion = false;

	public void changeScore(float value,float total) {
		// A score below the total gives value / total * 360, so 30 of 120 is 90 degrees. A score
		// at or above a positive total fills the ring. A total of zero or less empties the ring
		// and leaves topValue unchanged.
		if (total > 0 && total > value) {
			this.scoreValue = value;
			this.topValue = total;
			scoreAngle = (value / total) * 360;
			sweepAngle = scoreAngle;
			this.postInvalidate();
		} else if (total > 0 && total <= value) {
			this.scoreValue = value;
			this.topValue = total;
			scoreAngle = 360;
			sweepAngle = scoreAngle;
			this.postInvalidate();
		} else {
			this.scoreValue = 0;
			scoreAngle = 0;
			sweepAngle = scoreAngle;
			this.postInvalidate();
		}
	}

	// value范围为0-1的小数，表示百分比，表示分数
	public void setScoreValue(float value) {
		// Here value is a fraction of one, so 0.25 gives 90 degrees. Above 1 the ring is full but
		// scoreValue keeps the raw value; below 0 the score is reset to 0.
		if (value >= 0 && value <= 1) {
			this.scoreValue = value;
			this.topValue = 1;
			scoreAngle = value * 360;
			sweepAngle = scoreAngle;
			this.postInvalidate();
		} else if (value < 0) {
			this.scoreValue = 0;
			this.topValue = 1;
			scoreAngle = 0;
			sweepAngle = scoreAngle;
			this.postInvalidate();
		} else {
			this.scoreValue = value;
			this.topValue = 1;
			scoreAngle = 360;
			sweepAngle = scoreAngle;
			this.postInvalidate();
		}
	}


	public void setCircleStrokeScale(float scale) {
		// The scale multiplies the current width, so repeated calls compound: 36 scaled by 0.5
		// twice gives 9. A zero or negative scale leaves the width unchanged, and no redraw is
		// requested.
		if(scale>0) {
			this.strokeWidth = (this.strokeWidth * scale);
		}

		if(backPaint!=null&&floatPaint!=null) {
			backPaint.setStrokeWidth(this.strokeWidth);
			floatPaint.setStrokeWidth(this.strokeWidth);
		}
	}

	public void setFloatColor(int color){
		this.floatColor = color;
	}

	/**
	 * Neither colour setter requests a redraw. backColor is reapplied to backPaint at the start of
	 * each onDraw.
	 */
	public void setBackColor(int color){
		this.backColor = color;
	}

	public float getScoreValue() {
		return scoreValue;
	}

}
