// Stand-in for the charts library: a line chart's labels and lines.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
	public LineData(String[] xVals, List<LineDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
