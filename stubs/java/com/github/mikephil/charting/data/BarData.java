// Stand-in for the charts library: a bar chart's labels and bars.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {
	public BarData(List<String> xVals, BarDataSet dataSet) {
		super(xVals, Collections.singletonList(dataSet));
	}
}
