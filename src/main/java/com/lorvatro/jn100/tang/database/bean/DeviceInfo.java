/*
 * ORMLite row for a bound device, holding its server id as primary key and its Bluetooth address.
 */
package com.lorvatro.jn100.tang.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorvatro.jn100.tang.database.BaseBean;

/**
 * Table ls_device: the user's bound lunch box (login answer deviceInfo[] / getMyDeviceInfo).
 */
@DatabaseTable(tableName = "ls_device")
public class DeviceInfo extends BaseBean {
	/** 设备在服务器上的id */
	@DatabaseField(id = true)
	private int id;

	/** 蓝牙地址 */
	@DatabaseField(canBeNull = true)
	private String mac;

	/**
	 * Returns the address as stored, or null when none was stored.
	 */
	public String getMac() {
		return mac;
	}
}
