/*
 * Caches one UserManager taken from UserManager.getManager; if that returns null, the next call
 * tries again.
 */
package com.lorvatro.jn100.tang.database;

import android.content.Context;

import com.lorvatro.jn100.tang.database.manager.UserManager;

/**
 * 数据库管理类的工厂
 * 
 */
public class ManagerFactory {

	private static UserManager userManager;

	public static UserManager getUserManager(Context context) {
		
		if (userManager == null) {
			userManager = UserManager.getManager(context);
		}
		return userManager;
	}
	
	

}
