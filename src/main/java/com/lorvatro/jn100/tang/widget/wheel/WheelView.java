/*
 * Draws visibleItems rows from a WheelAdapter around currentItem, with the label after the centre
 * row only. Dragging adds to scrollLen and moves currentItem one step per half row crossed, always
 * through setCurrentItem, which wraps or ignores out-of-range indexes and tells every changing
 * listener about each real change. Releasing resets the offset.
 */
package com.lorvatro.jn100.tang.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮：显示 visibleItems 行，中间一行为当前项，其后接 label
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private String label = "";
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Fixed at 1.6 times the 22dp text size, so 35.2dp; the default five rows ask for 176dp.
	 */
	private float itemHeight;
	private float scrollLen;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(22 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = paint.getTextSize() * 1.6f;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 超出范围的项：循环时绕回，否则忽略。项改变时通知监听
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Negatives wrap too: with 12 items, -1 gives (-1 + 12) % 12 = 11, and 13 gives 1.
			index = (index % count + count) % count;
		}
		// An unchanged index neither redraws nor calls listeners.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight * visibleItems), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float cx = getWidth() / 2f;
		// The baseline shift centres the text vertically on each row.
		float cy = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		// Integer halves: five rows give -2..2, and an even count such as 4 also gives -2..2,
		// drawing five rows.
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// In cyclic mode every slot is filled by wrapping, so rows near one end show items
				// from the other.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(i == 0 ? text + label : text, cx, cy + i * itemHeight + scrollLen, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollLen += event.getY() - lastY;
			lastY = event.getY();
			// 每滑过一行当前项加减一
			while (scrollLen > itemHeight / 2) {
				// The offset drops by a row whether or not the index moves, so at a non-cyclic end
				// the loop still stops and the wheel does not stretch.
				scrollLen -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollLen < -itemHeight / 2) {
				scrollLen += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollLen = 0;
			invalidate();
			break;
		}
		return true;
	}
}
