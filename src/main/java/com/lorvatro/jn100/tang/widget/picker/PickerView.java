/*
 * Draws a vertical picker from the array set through setAdapter, with the selected row centred at
 * full size and its neighbours shrinking with distance. Touch moves shift every row by mMoveLen
 * and step mSelected once the offset passes half a row. Release snaps the offset back to zero, and
 * only then is the listener told the selection.
 */
package com.lorvatro.jn100.tang.widget.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下滑动的选择器：中间一行为选中项，上下各显示两行
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(int index, String text);
	}

	private String[] mDataList = new String[0];
	private int mSelected;
	/**
	 * Row height is 1.6 times this size, so the 24dp default gives 38.4dp rows and a preferred
	 * height of five rows, 192dp.
	 */
	private float mMaxTextSize;
	private float mMoveLen;
	private float mLastY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mListener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = 24 * getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(PickerAdapter adapter) {
		mDataList = adapter.getItems();
		setSelected(mSelected);
	}

	/** 选中第 index 项（超出范围时取最近的一项），不通知监听 */
	public void setSelected(int index) {
		// An empty list also ends at 0, because min gives -1 first and max then lifts it.
		mSelected = Math.max(0, Math.min(index, mDataList.length - 1));
		mMoveLen = 0;
		invalidate();
	}

	public String getSelectedItem() {
		return mDataList[mSelected];
	}

	public int getSelectedIndex() {
		return mSelected;
	}

	public int getSize() {
		return mDataList.length;
	}

	public String[] getmDataList() {
		return mDataList;
	}

	public void setOnSelectListener(onSelectListener listener) {
		mListener = listener;
	}

	public void setmMaxTextSize(float size) {
		mMaxTextSize = size;
		invalidate();
	}

	private float itemHeight() {
		return mMaxTextSize * 1.6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight() * 5), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		for (int i = -2; i <= 2; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mDataList.length) {
				continue;
			}
			// Scale falls with the row's drawn distance from centre, measured over three rows: at
			// rest the rows two away get 1 - 2/3 = 1/3, so their text is 0.5 + 0.5/3, about two
			// thirds of the maximum.
			float scale = 1 - Math.min(1f, Math.abs(i * itemHeight() + mMoveLen) / (itemHeight() * 3));
			mPaint.setTextSize(mMaxTextSize * (0.5f + 0.5f * scale));
			mPaint.setColor(i == 0 ? Color.rgb(36, 195, 217) : Color.GRAY);
			// Subtracting half of descent plus ascent centres the glyphs on the row instead of
			// placing the baseline there.
			float y = cy + i * itemHeight() + mMoveLen - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mDataList[index], cx, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// 每滑过一行换一个选中项，到两端为止
			while (mMoveLen > itemHeight() / 2 && mSelected > 0) {
				mSelected--;
				// Taking off a whole row keeps the text under the finger after the step; at either
				// end the loop stops and the offset keeps growing until release.
				mMoveLen -= itemHeight();
			}
			while (mMoveLen < -itemHeight() / 2 && mSelected < mDataList.length - 1) {
				mSelected++;
				mMoveLen += itemHeight();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			// This runs on every release, even when the selection is unchanged, and never during
			// the drag.
			if (mListener != null && mDataList.length > 0) {
				mListener.onSelect(mSelected, mDataList[mSelected]);
			}
			break;
		}
		return true;
	}
}
