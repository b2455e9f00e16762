/*
 * ORMLite row holding the sign-in token, its lifetime, the time it was saved and the user it
 * belongs to. createTime and userid are set locally through setters.
 */
package com.lorvatro.jn100.tang.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorvatro.jn100.tang.database.BaseBean;

/**
 * Table ls_token: the token of the signed-in account. Only one row, id 0, so a refreshed token
 * replaces the old one.
 */
@DatabaseTable(tableName = "ls_token")
public class TokenBean extends BaseBean {
	@DatabaseField(id = true)
	private int id;

	@DatabaseField(canBeNull = true)
	private String token;

	/** 有效时长（秒） */
	@DatabaseField(canBeNull = true)
	private long duration;

	/** 保存时间（秒） */
	@DatabaseField(canBeNull = true)
	private long createTime;

	@DatabaseField(canBeNull = true)
	private long userid;

	public String getToken() {
		return token;
	}

	public long getDuration() {
		return duration;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Takes seconds, matching StringUtil.getCurrentTimestamp(), so it can be compared with
	 * duration, which is also in seconds.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}
}
