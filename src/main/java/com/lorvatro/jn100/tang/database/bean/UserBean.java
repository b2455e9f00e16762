/*
 * ORMLite row for the signed-in account: user id, name and password. Only the name can be changed
 * through a setter.
 */
package com.lorvatro.jn100.tang.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorvatro.jn100.tang.database.BaseBean;

/**
 * Table ls_user: the signed-in account (login answer userInfo). Only one row, id 0.
 */
@DatabaseTable(tableName = "ls_user")
public class UserBean extends BaseBean {
	@DatabaseField(id = true)
	private int id;

	@DatabaseField(canBeNull = true)
	private long userid;

	@DatabaseField(canBeNull = true)
	private String username;

	@DatabaseField(canBeNull = true)
	private String password;

	public long getUserid() {
		return userid;
	}

	/**
	 * WebViewActivity.loginPost reads this value and getPassword to build the login form body.
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}
}
