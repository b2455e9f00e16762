// Stand-in for the charts library: the x labels and the data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
	private final List<String> xVals;
	private final List<T> dataSets;

	/**
	 * Unlike the library, which throws IllegalArgumentException when a data set holds more entries
	 * than there are x values, this stub checks no sizes.
	 */
	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public ChartData(String[] xVals, List<T> dataSets) {
		this(Arrays.asList(xVals), dataSets);
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T set : dataSets) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
			}
		}
		return min == Float.MAX_VALUE ? 0 : min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T set : dataSets) {
			for (Entry e : set.getYVals()) {
				max = Math.max(max, e.getVal());
			}
		}
		return max == -Float.MAX_VALUE ? 0 : max;
	}
}
