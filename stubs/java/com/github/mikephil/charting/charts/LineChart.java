// Stand-in for the charts library: each data set as a line through its points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (LineDataSet set : mData.getDataSets()) {
			p.setColor(set.getColor(0));
			// Line width and circle size are used as raw pixels here. MPAndroidChart converts both
			// from dp when they are set.
			p.setStrokeWidth(set.getLineWidth());
			Entry last = null;
			for (Entry e : set.getYVals()) {
				if (last != null) {
					canvas.drawLine(xAt(last.getXIndex()), yAt(last.getVal()), xAt(e.getXIndex()), yAt(e.getVal()), p);
				}
				last = e;
			}
			if (set.isDrawCirclesEnabled()) {
				Paint c = new Paint(Paint.ANTI_ALIAS_FLAG);
				c.setColor(set.getCircleColor());
				for (Entry e : set.getYVals()) {
					canvas.drawCircle(xAt(e.getXIndex()), yAt(e.getVal()), set.getCircleSize(), c);
				}
			}
		}
	}
}
