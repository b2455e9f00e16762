/*
 * Ring gauge: onDraw paints a full background circle plus an arc whose sweep changeScore derives
 * from value/total. setScoreValue either applies a new value at once or animates toward it over
 * 1.5 seconds, passing each animated value through changeScore. The isAmion flag holds off new
 * values until the animation ends. The colour and start-angle setters redraw immediately.
 */
package com.lorvatro.jn100.tang.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvatro.jn100.tang.R;

/**
 * Single-value ring, drawn like RoundScoreViewMulti: a full ring in backColor and, from
 * orgin_angle, an arc of value/total*360 degrees in floatColor.
 */
public class RoundScoreView extends View {

	private float strokeWidth; // 环宽
	private final float padding; // 内边距
	private int backColor = Color.rgb(204, 204, 204);
	private int floatColor = Color.rgb(36, 195, 217);
	private float scoreValue = 0;
	/**
	 * Canvas angle in degrees, clockwise from 3 o'clock; the default of 90 starts the arc at the
	 * bottom.
	 */
	private float orgin_angle = 90;
	private float sweepAngle = 0;
	/**
	 * True while an animation runs; only onAnimationEnd clears it.
	 */
	private boolean isAmion = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rectf = new RectF();

	public RoundScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = getResources().getDimension(R.dimen.score_stroke_width);
		padding = getResources().getDimension(R.dimen.app_page_padding);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Uses the smaller side, so the ring sits in a square anchored at the top-left corner.
		float w = Math.min(getWidth(), getHeight());
		// The stroke is centred on the path, so insetting by half its width keeps the ring's outer
		// edge exactly padding away from the edge.
		float padW = padding + strokeWidth / 2;
		rectf.set(padW, padW, w - padW, w - padW);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(backColor);
		canvas.drawArc(rectf, orgin_angle, 360, false, paint);
		paint.setColor(floatColor);
		canvas.drawArc(rectf, orgin_angle, sweepAngle, false, paint);
	}

	/** 设置分数与总分；变化不小于2时用1.5秒动画过渡，动画期间的调用被忽略 */
	public void setScoreValue(float value, final float total) {
		if (isAmion) {
			return;
		}
		// A small change such as 50 to 51.5 is applied at once; a change such as 0 to 80 animates.
		if (Math.abs(value - scoreValue) < 2) {
			changeScore(value, total);
			return;
		}
		// The animation starts from the score now shown, so the ring moves on from wherever it
		// last stood.
		ValueAnimator animator = ValueAnimator.ofFloat(scoreValue, value).setDuration(1500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				changeScore((Float) animation.getAnimatedValue(), total);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isAmion = false;
			}
		});
		// Set before start; every later call returns early until onAnimationEnd clears it.
		isAmion = true;
		animator.start();
	}

	private void changeScore(float value, float total) {
		// A total of 0 or less gives an empty ring and a score of 0. Example: 30 of 120 gives 0.25
		// × 360 = 90°. Values above total fill the whole ring, and negative values give no arc.
		scoreValue = total > 0 ? value : 0;
		sweepAngle = total > 0 ? Math.max(0, Math.min(value / total, 1)) * 360 : 0;
		postInvalidate();
	}

	/**
	 * Multiplies the current width, so repeated calls compound (2 then 1.5 gives 3×). Scales of 0
	 * or less are ignored. The new width is seen at the next draw.
	 */
	public void setCircleStrokeScale(float scale) {
		if (scale > 0) {
			strokeWidth *= scale;
		}
	}

	public void setOrgin_angle(float orgin_angle) {
		this.orgin_angle = orgin_angle;
		invalidate();
	}

	public void setFloatColor(int color) {
		this.floatColor = color;
		invalidate();
	}

	public void setBackColor(int color) {
		this.backColor = color;
		invalidate();
	}

	public float getScoreValue() {
		return scoreValue;
	}
}
