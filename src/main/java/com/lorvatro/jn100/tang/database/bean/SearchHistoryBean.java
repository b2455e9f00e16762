/*
 * ORMLite entity for stored search entries, registered in DatabaseHelper so its table is created
 * with the others. The database assigns the row key. userid is a long here, while HealthBean keeps
 * its userid as a String. createTime is kept as text, with no format enforced in this class.
 */
package com.lorvatro.jn100.tang.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorvatro.jn100.tang.database.BaseBean;

@DatabaseTable(tableName = "ls_search_history")
public class SearchHistoryBean extends BaseBean {
	/**
	 * generatedId means the database picks this value on insert. Leave it unset for new rows;
	 * after create, the field holds the new key.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * 用户ID
	 */
	@DatabaseField(canBeNull = true)
	private long userid;

	@DatabaseField(canBeNull = true)
	private int canbie;

	/**
	 * 记录
	 */
	@DatabaseField(canBeNull = true)
	private String searchKey;
	
	/**
	 * 创建时间
	 */
	@DatabaseField(canBeNull = true)
	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public int getCanbie() {
		return canbie;
	}

	public void setCanbie(int canbie) {
		this.canbie = canbie;
	}

	 

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/**
	 * Plain text; whatever format the caller writes is stored unchanged.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	 
	

}
