// Stand-in for the charts library: a labelled list of entries with their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
	private final List<T> yVals;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
		colors.add(Color.GRAY);
	}

	public List<T> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public void setColor(int color) {
		colors = new ArrayList<Integer>();
		colors.add(color);
	}

	/** The colour of entry i (the colours repeat). */
	public int getColor(int i) {
		return colors.get(i % colors.size());
	}
}
