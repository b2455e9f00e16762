// Stand-in for the charts library: the y labels (the stand-in draws none).
package com.github.mikephil.charting.utils;

public class YLabels {
	public void setLabelCount(int count) {
	}
}
