/*
 * Row count and row text, which WheelView reads on every draw.
 */
package com.lorvatro.jn100.tang.widget.wheel;

/**
 * WheelView 的数据
 */
public interface WheelAdapter {

	int getItemsCount();

	/** 第 index 项的文字，超出范围时为 null */
	String getItem(int index);
}
