package com.lorvatro.jn100.tang.widget.lscalendar;

/** 日历中某一天的记录标记 */
public class LsRecordData {
	/** 当天有记录 */
	public boolean hasData;
}
