/*
 * Draws five stars itself and sets the rating from touch. onMeasure asks for 30dp per star,
 * onTouchEvent turns the touch x into a rating of 1..5 and reports each change, and onDraw fills
 * that many stars in orange and the rest in grey. The rating changes only through touch and starts
 * at 0, so no star is filled before the first touch.
 */
package com.lorvatro.jn100.tang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars; touching or dragging over them sets the rating (1..5 filled stars), and each
 * change is reported.
 */
public class MyRatingBar extends View {

	public interface OnRatingChangeListener {
		void onRatingChange(int ratingCount);
	}

	private static final int STAR_COUNT = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path star = new Path();
	/**
	 * Count of filled stars: 0 until the first touch, then always 1..5.
	 */
	private int rating;
	private OnRatingChangeListener onRatingChangeListener;

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRatingChangeListener(OnRatingChangeListener listener) {
		this.onRatingChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With density 2 each star gets 60px, so the view asks for 300×60 before resolveSize
		// applies the parent's limits.
		int size = (int) (30 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			// Each star owns a fifth of the width. With width 500 and x 130: 130*5/500 = 1.3,
			// truncated to 1, plus 1 gives rating 2.
			int count = (int) (event.getX() * STAR_COUNT / getWidth()) + 1;
			// Dragging past either edge holds the rating at 1 or 5 instead of leaving the range.
			count = Math.max(1, Math.min(STAR_COUNT, count));
			// Only a real change redraws and notifies, so a drag that stays over one star reports
			// once.
			if (count != rating) {
				rating = count;
				invalidate();
				if (onRatingChangeListener != null) {
					onRatingChangeListener.onRatingChange(rating);
				}
			}
		}
		// Returning true claims the gesture, so MOVE and UP events keep arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = (float) getWidth() / STAR_COUNT;
		// Radius is 45% of the smaller of one star's cell and the height, so the star fits inside
		// its cell with a margin.
		float r = Math.min(w, getHeight()) * 0.45f;
		for (int i = 0; i < STAR_COUNT; i++) {
			// One Path is reused for every star; reset clears the previous star's outline.
			star.reset();
			// Ten vertices 36° apart, starting at the top (-90°), alternate between the outer
			// radius and 0.4 of it to form a five-pointed star.
			for (int k = 0; k < 10; k++) {
				double a = Math.PI * k / 5 - Math.PI / 2;
				float rr = k % 2 == 0 ? r : r * 0.4f;
				float x = w * i + w / 2 + (float) (rr * Math.cos(a));
				float y = getHeight() / 2f + (float) (rr * Math.sin(a));
				if (k == 0) {
					star.moveTo(x, y);
				} else {
					star.lineTo(x, y);
				}
			}
			star.close();
			paint.setColor(i < rating ? Color.rgb(255, 170, 0) : Color.rgb(221, 221, 221));
			canvas.drawPath(star, paint);
		}
	}
}
