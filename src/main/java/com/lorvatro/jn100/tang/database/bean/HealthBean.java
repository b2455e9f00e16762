/*
 * ORMLite entity for one user's health profile, with one column per field and plain getters and
 * setters. Every column is declared nullable. Most values are stored as text, including birthday
 * and waist, while height is an int and weight a float. There is no key or id annotation, so the
 * table gets no primary key from this class.
 */
package com.lorvatro.jn100.tang.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorvatro.jn100.tang.database.BaseBean;

/**
 * DatabaseHelper registers this class, so onCreate creates this table and deleteData empties it
 * along with the others.
 */
@DatabaseTable(tableName = "ls_user_health")
public class HealthBean extends BaseBean {

	/**
	 * Declared as an ordinary nullable column, not as an ORMLite id field, so nothing assigns it
	 * automatically.
	 */
	@DatabaseField(canBeNull = true)
	private String id;

	/**
	 * 用户ID
	 */
	@DatabaseField(canBeNull = true)
	private String userid;

	/**
	 * 出生年月
	 */
	@DatabaseField(canBeNull = true)
	private String birthday;

	/**
	 * 身高（cm）
	 */
	@DatabaseField(canBeNull = true)
	private int height;
	/**
	 * 体重（kg）
	 */

	@DatabaseField(canBeNull = true)
	private float weight;

	/**
	 * 腰围（cm）
	 */
	@DatabaseField(canBeNull = true)
	private String waist;
	/**
	 * 运动强度（0-1-2）
	 */
	@DatabaseField(canBeNull = true)
	private String sportLevel;

	/**
	 * 糖尿病类型
	 */
	@DatabaseField(canBeNull = true)
	private String tangType;

	/**
	 * 糖尿病家族史
	 */
	@DatabaseField(canBeNull = true)
	private String tangFamily;

	/**
	 * 近期身体状况
	 */
	@DatabaseField(canBeNull = true)
	private String jinqi;

	/**
	 * 确诊时间
	 */
	@DatabaseField(canBeNull = true)
	private String quezhen;

	/**
	 * 目前合并症状
	 */
	@DatabaseField(canBeNull = true)
	private String muqian;
	/**
	 * 并发症
	 */
	@DatabaseField(canBeNull = true)
	private String bingfa;

	/**
	 * 肝脏药物服用
	 */
	@DatabaseField(canBeNull = true)
	private String hebing;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Primitive int, so a bean whose height was never set returns 0, not null.
	 */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Primitive float, so an unset weight reads 0.0.
	 */
	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	/**
	 * Waist is text, unlike height and weight, so callers must parse it before doing arithmetic.
	 */
	public String getWaist() {
		return waist;
	}

	public void setWaist(String waist) {
		this.waist = waist;
	}

	public String getSportLevel() {
		return sportLevel;
	}

	public void setSportLevel(String sportLevel) {
		this.sportLevel = sportLevel;
	}

	public String getTangType() {
		return tangType;
	}

	public void setTangType(String tangType) {
		this.tangType = tangType;
	}

	public String getTangFamily() {
		return tangFamily;
	}

	public void setTangFamily(String tangFamily) {
		this.tangFamily = tangFamily;
	}

	public String getJinqi() {
		return jinqi;
	}

	public void setJinqi(String jinqi) {
		this.jinqi = jinqi;
	}

	public String getQuezhen() {
		return quezhen;
	}

	public void setQuezhen(String quezhen) {
		this.quezhen = quezhen;
	}

	public String getMuqian() {
		return muqian;
	}

	public void setMuqian(String muqian) {
		this.muqian = muqian;
	}

	public String getBingfa() {
		return bingfa;
	}

	public void setBingfa(String bingfa) {
		this.bingfa = bingfa;
	}

	public String getHebing() {
		return hebing;
	}

	public void setHebing(String hebing) {
		this.hebing = hebing;
	}

}
