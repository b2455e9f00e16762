// Stand-in for the charts library: a pie's labels and slices.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
	public PieData(String[] xVals, PieDataSet dataSet) {
		super(xVals, Collections.singletonList(dataSet));
	}
}
