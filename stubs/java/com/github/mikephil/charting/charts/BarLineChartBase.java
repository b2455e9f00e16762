// Stand-in for the charts library: a chart with one slot per x label, its labels and a base line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();
	private boolean drawXLabels = true;
	private boolean startAtZero = true;
	protected float left, top, right, bottom;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public YLabels getYLabels() {
		return yLabels;
	}

	public void setDrawXLabels(boolean draw) {
		drawXLabels = draw;
	}

	public void setStartAtZero(boolean zero) {
		startAtZero = zero;
	}

	/** The stand-in draws no grid, border, y labels or highlight. */
	public void setDrawVerticalGrid(boolean draw) {
	}

	public void setDrawHorizontalGrid(boolean draw) {
	}

	public void setDrawGridBackground(boolean draw) {
	}

	public void setDrawBorder(boolean draw) {
	}

	public void setDrawYLabels(boolean draw) {
	}

	public void setGridWidth(float width) {
	}

	public void setHighlightLineWidth(float width) {
	}

	/**
	 * Ignored here, whereas the library stops drawing value labels once the entry count reaches
	 * this limit.
	 */
	public void setMaxVisibleValueCount(int count) {
	}

	/** x of the middle of slot i. */
	protected float xAt(int i) {
		return left + (right - left) * (i + 0.5f) / Math.max(1, mData.getXVals().size());
	}

	/** y of value v between the smallest (or 0) and the largest value. */
	protected float yAt(float v) {
		float min = startAtZero ? Math.min(0, mData.getYMin()) : mData.getYMin();
		float max = Math.max(mData.getYMax(), min + 1);
		return bottom - (bottom - top) * (v - min) / (max - min);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float labelHeight = getPaint(PAINT_XLABEL).getTextSize() + 8;
		boolean atTop = xLabels.getPosition() == XLabels.XLabelPosition.TOP;
		left = getPaddingLeft() + 8;
		right = getWidth() - getPaddingRight() - 8;
		top = getPaddingTop() + 32 + (atTop ? labelHeight : 0);
		bottom = getHeight() - getPaddingBottom() - (atTop ? 8 : labelHeight);
		super.onDraw(canvas);
		if (mData == null) {
			return;
		}
		canvas.drawLine(left, bottom, right, bottom, getPaint(PAINT_BORDER));
		if (drawXLabels) {
			getPaint(PAINT_XLABEL).setTextAlign(android.graphics.Paint.Align.CENTER);
			for (int i = 0; i < mData.getXVals().size(); i++) {
				canvas.drawText(mData.getXVals().get(i), xAt(i), atTop ? top - 8 : bottom + labelHeight - 4, getPaint(PAINT_XLABEL));
			}
		}
	}
}
