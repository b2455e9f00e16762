// Stand-in for the charts library: the points of a line and how it is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
	private float circleSize = 4;
	private int circleColor = 0xFF888888;
	private float lineWidth = 1;
	private boolean drawCircles = true;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setDrawCircles(boolean draw) {
		drawCircles = draw;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	/** The stand-in draws no fill and no curves. */
	public void setFillAlpha(int alpha) {
	}

	public void setDrawCubic(boolean cubic) {
	}

	public void setDrawFilled(boolean filled) {
	}
}
