// Stand-in for the charts library: the bars of a bar chart and the space between them.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
	private float barSpacePercent = 15;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	/** The stand-in draws no shadows and no highlights. */
	public void setBarShadowColor(int color) {
	}

	public void setHighLightAlpha(int alpha) {
	}

	public void setHighLightColor(int color) {
	}
}
