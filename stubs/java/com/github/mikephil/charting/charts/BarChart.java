// Stand-in for the charts library: one coloured bar per entry, its value above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The stand-in draws no shadows behind the bars. */
	public void setDrawBarShadow(boolean draw) {
	}

	@Override
	protected void drawData(Canvas canvas) {
		// Only the first data set is drawn, whereas the library draws every set in the data.
		BarDataSet set = mData.getDataSets().get(0);
		float slot = (right - left) / Math.max(1, mData.getXVals().size());
		float half = slot * (1 - set.getBarSpacePercent() / 100f) / 2;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint text = valuePaint();
		for (int i = 0; i < set.getYVals().size(); i++) {
			BarEntry e = set.getYVals().get(i);
			float x = xAt(e.getXIndex());
			p.setColor(set.getColor(i));
			canvas.drawRect(x - half, yAt(e.getVal()), x + half, yAt(0), p);
			canvas.drawText(String.valueOf(e.getVal()), x, yAt(e.getVal()) - 6, text);
		}
	}
}
