/*
 * ORMLite row for the account's health profile: owner id, height, gender and membership status. It
 * has setters for the owner, height and status.
 */
package com.lorvatro.jn100.tang.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorvatro.jn100.tang.database.BaseBean;

/**
 * Table ls_user_info: the account's health profile (login answer archiveInfo.profile). Only one
 * row, id 0; height 0 means the profile is not filled in yet.
 */
@DatabaseTable(tableName = "ls_user_info")
public class UserInfoBean extends BaseBean {
	@DatabaseField(id = true)
	private int id;

	@DatabaseField(canBeNull = true)
	private long userId;

	/** 身高（cm） */
	@DatabaseField(canBeNull = true)
	private int height;

	/** 性别 1男 2女 */
	@DatabaseField(canBeNull = true)
	private int gender;

	/** 会员状态 0非会员 1会员 2服务到期 3试用期 4试用到期 */
	@DatabaseField(canBeNull = true)
	private int vipstatus;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * Height is a primitive int, so an unset height reads as 0 rather than null.
	 */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getGender() {
		return gender;
	}

	public int getVipstatus() {
		return vipstatus;
	}

	/**
	 * The states are plain ints; nothing here checks that a set value is one of the listed codes.
	 */
	public void setVipstatus(int vipstatus) {
		this.vipstatus = vipstatus;
	}
}
