/*
 * Holds PickerView's rows as strings, built from an integer range plus a suffix (1, 3, "kg" gives
 * 1kg, 2kg, 3kg) or taken as given.
 */
package com.lorvatro.jn100.tang.widget.picker;

/**
 * PickerView 的数据：数字区间（"<n><后缀>"，不补零）或给定的字符串
 */
public class PickerAdapter {

	private String[] items;

	public PickerAdapter(int min, int max, String suffix) {
		items = new String[max - min + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = (min + i) + suffix;
		}
	}

	public PickerAdapter(String[] items) {
		this.items = items;
	}

	public String[] getItems() {
		return items;
	}
}
