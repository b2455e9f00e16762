/*
 * Lays the children side by side, each as wide as this view, and shows one of them by scrolling
 * horizontally. Touch handling takes a gesture only after it moves sideways farther than the touch
 * slop and farther than vertically. It then drags the content with the finger and, on release,
 * snaps to the nearest screen through scrollToScreen. The Scroller drives that snap through
 * computeScroll. curScreen changes and is reported as soon as the target is chosen, not when the
 * animation ends.
 */
package com.lorvatro.jn100.tang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one screen as wide as this view. Screens change by a sideways
 * swipe (unless setIsScroll(false)) or by scrollToScreen; each change of screen is reported.
 */
public class ScrollLayout extends ViewGroup {

	public interface OnViewChangeListener {
		void OnViewChange(int position);
	}

	private final Scroller scroller;
	private final int touchSlop;
	/**
	 * Index of the shown screen, kept within 0..childCount-1 by bound.
	 */
	private int curScreen;
	private boolean isScroll = true;
	private float lastX, lastY;
	private OnViewChangeListener onViewChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is forced to exactly this view's width but measured with the parent's
			// height spec; the tallest child sets this view's height.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i sits at x = i*width; with width 1080, child 2 spans 2160..3240.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After layout, for example after a width change, re-aligns to the current screen. It
		// skips this while a snap animation runs, which would otherwise cut the animation short.
		if (scroller.isFinished()) {
			scrollTo(curScreen * width, 0);
		}
	}

	private int bound(int screen) {
		// With 3 children, -1 becomes 0 and 5 becomes 2. With no children the result is max(0, -1)
		// = 0.
		return Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	/** 直接切换到指定屏幕，无动画，不回调 */
	public void setToScreen(int whichScreen) {
		curScreen = bound(whichScreen);
		scroller.forceFinished(true);
		scrollTo(curScreen * getWidth(), 0);
	}

	/** 滑动到指定屏幕，屏幕改变时回调 */
	public void scrollToScreen(int whichScreen) {
		whichScreen = bound(whichScreen);
		// Distance from the current scroll to the target's left edge. Zero means the target is
		// already shown, so no animation starts.
		int dx = whichScreen * getWidth() - getScrollX();
		if (dx != 0) {
			scroller.startScroll(getScrollX(), 0, dx, 0, 300);
			invalidate();
		}
		if (whichScreen != curScreen) {
			curScreen = whichScreen;
			if (onViewChangeListener != null) {
				onViewChangeListener.OnViewChange(curScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Runs each frame while the Scroller still has offsets: it scrolls to the current x and
		// schedules the next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public int getCurScreen() {
		return curScreen;
	}

	public void setIsScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		this.onViewChangeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The DOWN position stored here is what the first drag step in onTouchEvent measures
			// from once the gesture is intercepted.
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - lastX);
			// Takes over only a clearly horizontal drag; a vertical or short move stays with the
			// child.
			return dx > touchSlop && dx > Math.abs(ev.getY() - lastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a snap jumps straight to the snap's target, so dragging starts from a
			// settled position.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				scrollTo(scroller.getFinalX(), 0);
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag is clamped between the first screen (0) and the last screen's left edge.
			int max = (getChildCount() - 1) * getWidth();
			// Moving the finger left (x falling) raises scrollX, so content follows the finger.
			int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
			scrollTo(x, 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (getWidth() > 0) {
				// Rounds to the nearest screen. With width 1000: scrollX 1450 gives 1950/1000 = 1,
				// and scrollX 1600 gives 2.
				scrollToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			break;
		}
		// Consumes every event so the rest of the gesture keeps arriving here.
		return true;
	}
}
