/*
 * Callback WheelView makes with the previous and the new current index.
 */
package com.lorvatro.jn100.tang.widget.wheel;

public interface OnWheelChangedListener {
	/**
	 * 当前项改变时回调
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
