// Stand-in for the charts library: a pie (a ring when the hole radius is set) of the data set's slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
	private float holeRadius = 50;
	private float startAngle = 270;
	private boolean drawYValues = true;
	private boolean drawXValues = true;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Percent of the pie's radius. */
	public void setHoleRadius(float percent) {
		holeRadius = percent;
		invalidate();
	}

	public void setStartAngle(float angle) {
		startAngle = angle;
		invalidate();
	}

	public void setDrawYValues(boolean draw) {
		drawYValues = draw;
	}

	public void setDrawXValues(boolean draw) {
		drawXValues = draw;
	}

	/** The stand-in draws no centre text or translucent ring and does not rotate. */
	public void setRotationEnabled(boolean enabled) {
	}

	public void setDrawCenterText(boolean draw) {
	}

	public void setTransparentCircleRadius(float percent) {
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = mData.getDataSets().get(0);
		float total = 0;
		for (Entry e : set.getYVals()) {
			total += e.getVal();
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		RectF box = new RectF(cx - r, cy - r, cx + r, cy + r);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint text = valuePaint();
		float angle = startAngle;
		for (int i = 0; i < set.getYVals().size() && total > 0; i++) {
			Entry e = set.getYVals().get(i);
			float sweep = 360 * e.getVal() / total;
			p.setColor(set.getColor(i));
			canvas.drawArc(box, angle, sweep, true, p);
			double mid = Math.toRadians(angle + sweep / 2);
			float tx = cx + (float) Math.cos(mid) * r * 0.8f, ty = cy + (float) Math.sin(mid) * r * 0.8f;
			// Each value is cut to a whole number and shown after its x label. MPAndroidChart
			// formats slice values with its own decimal format instead.
			String label = (drawXValues ? mData.getXVals().get(e.getXIndex()) + " " : "") + (drawYValues ? (int) e.getVal() : "");
			canvas.drawText(label.trim(), tx, ty, text);
			angle += sweep;
		}
		p.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, r * holeRadius / 100, p);
	}
}
