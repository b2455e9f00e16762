/*
 * ORMLite row for one reminder: its time of day, the weekdays it repeats on, its type and whether
 * it is on. The fields are read through getters only.
 */
package com.lorvatro.jn100.tang.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorvatro.jn100.tang.database.BaseBean;

/**
 * Table ls_clock: a reminder, as the server keeps it (id is the server's, 0 for a new one).
 */
@DatabaseTable(tableName = "ls_clock")
public class ClockBean extends BaseBean {
	/**
	 * id is the primary key and is assigned, not generated, so storing a clock with an existing
	 * server id overwrites that row.
	 */
	@DatabaseField(id = true)
	private int id;

	/** 时间 H:M */
	@DatabaseField(canBeNull = true)
	private String time;

	/** 重复的星期，逗号分隔，0为周一 … 6为周日 */
	@DatabaseField(canBeNull = true)
	private String week;

	/** 提醒类型，Frag_Remind_Set.listMessage的下标 */
	@DatabaseField(canBeNull = true)
	private int type;

	/** 1开 0关 */
	@DatabaseField(canBeNull = true)
	private int status;

	public int getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	/**
	 * A week of 0,2,4 means Monday, Wednesday and Friday. The string is returned as stored,
	 * without splitting.
	 */
	public String getWeek() {
		return week;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}
}
