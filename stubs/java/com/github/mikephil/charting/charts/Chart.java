// Stand-in for the charts library: a view that keeps its data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

import java.util.HashMap;
import java.util.Map;

public abstract class Chart<T extends ChartData<?>> extends View {
	public static final int PAINT_YLABEL = 5;
	public static final int PAINT_XLABEL = 6;
	public static final int PAINT_BORDER = 12;

	protected T mData;
	protected int valueTextColor = Color.BLACK;
	private String noDataText = "No chart data available.";
	private final Map<Integer, Paint> paints = new HashMap<Integer, Paint>();

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	/** The paint of one part of the chart (PAINT_XLABEL, PAINT_BORDER, ...). */
	public Paint getPaint(int which) {
		// Any key gets a paint made here on its first request: anti-aliased, dark grey, text size
		// 24. That paint is kept for later calls. MPAndroidChart instead returns the chart's own
		// paint for the part named.
		Paint p = paints.get(which);
		if (p == null) {
			p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setTextSize(24);
			p.setColor(Color.DKGRAY);
			paints.put(which, p);
		}
		return p;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	/** The stand-in draws no description, legend or animation and takes no touches. */
	public void setDescription(String desc) {
	}

	public void setNoDataTextDescription(String desc) {
	}

	public void setDrawLegend(boolean draw) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void animateXY(int durationX, int durationY) {
		invalidate();
	}

	public void animateY(int durationY) {
		invalidate();
	}

	protected Paint valuePaint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(24);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(valueTextColor);
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null) {
			Paint p = valuePaint();
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, p);
		} else {
			drawData(canvas);
		}
	}

	protected abstract void drawData(Canvas canvas);
}
