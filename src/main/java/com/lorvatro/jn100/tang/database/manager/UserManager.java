/*
 * Loads, saves and caches the signed-in user's records: user, profile, token and devices, each
 * through its own DAO from the shared DatabaseHelper. getManager creates one instance lazily.
 * After writes, initUserData copies the first row of each table into public static fields, and the
 * static checks isLogin and isCompleteHealth read those fields. saveLoginInfos replaces all four
 * tables from a login response, so they hold only one session's data at a time. The static fields
 * stay null until initUserData first runs.
 */
package com.lorvatro.jn100.tang.database.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.lorvatro.jn100.tang.database.BaseManager;
import com.lorvatro.jn100.tang.database.DatabaseHelper;
import com.lorvatro.jn100.tang.database.bean.DeviceInfo;
import com.lorvatro.jn100.tang.database.bean.TokenBean;
import com.lorvatro.jn100.tang.database.bean.UserBean;
import com.lorvatro.jn100.tang.database.bean.UserInfoBean;
import com.lorvatro.jn100.tang.utils.StringUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * 用户对象管理类
 * 
 */
public class UserManager {
    private DatabaseHelper dataBaseHelper;
    private Dao<UserBean, Integer> userDao;
    private Dao<UserInfoBean, Integer> userInfoDao;
    private Dao<TokenBean, Integer> tokenDao;
    private Dao<DeviceInfo, Integer> diviceDao;
    public static UserManager manager;
    private Context mContext;

    private UserManager(Context context) throws SQLException {
	dataBaseHelper = DatabaseHelper.getHelper(context);
	userDao = dataBaseHelper.getDao(UserBean.class);
	userInfoDao = dataBaseHelper.getDao(UserInfoBean.class);
	tokenDao = dataBaseHelper.getDao(TokenBean.class);
	diviceDao = dataBaseHelper.getDao(DeviceInfo.class);
	this.mContext = context;
    }

    /**
     * On an SQLException the error is printed and null is returned; a later call tries the
     * construction again.
     */
    public static UserManager getManager(Context context) {
	if (manager == null) {
	    try {
		manager = new UserManager(context);
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	}
	return manager;
    }

    /**
     * 保存登录的信息
     * 
     * @param dataJson
     * @throws Exception
     */
    public void saveLoginInfos(String dataJson) throws Exception {
	Gson gson = new Gson();
	JsonObject jo = gson.fromJson(dataJson, JsonObject.class);
	// Expects the keys userInfo, archiveInfo.profile, tokenInfo and deviceInfo. A missing
	// archiveInfo throws from getAsJsonObject before any table is cleared, because all parsing
	// happens first.
	UserBean userBean = gson.fromJson(jo.get("userInfo"), UserBean.class);
	UserInfoBean userInfoBean = gson.fromJson(jo.get("archiveInfo")
		.getAsJsonObject().get("profile"), UserInfoBean.class);
	TokenBean tokenBean = gson.fromJson(jo.get("tokenInfo"),
		TokenBean.class);
	List<DeviceInfo> listDevice = gson.fromJson(jo.get("deviceInfo"),
		new TypeToken<List<DeviceInfo>>() {
		}.getType());
	// The four tables are emptied before inserting, so only the newest login remains. If a later
	// write throws, the tables after it stay empty.
	dataBaseHelper.deleteData(UserBean.class);
	dataBaseHelper.deleteData(UserInfoBean.class);
	dataBaseHelper.deleteData(TokenBean.class);
	dataBaseHelper.deleteData(DeviceInfo.class);
	userDao.createOrUpdate(userBean);
	userInfoDao.createOrUpdate(userInfoBean);
	// The token row takes the user id from the saved user bean and is stamped with the save time.
	tokenBean.setUserid(userBean.getUserid());
	tokenBean.setCreateTime(StringUtil.getCurrentTimestamp());
	tokenDao.createOrUpdate(tokenBean);
	// 保存设备信息
	if (listDevice != null) {
	    for (DeviceInfo device : listDevice) {
		diviceDao.createOrUpdate(device);
	    }
	}
	// 重新加载数据
	initUserData();
    }

    /**
     * 保存本地的设备信息
     * 
     * @param device
     * @throws SQLException
     */
    public void saveUserDeviceInfo(DeviceInfo device) throws SQLException {
	// Replaces every stored device with the single given one, then refreshes the static caches.
	dataBaseHelper.deleteData(DeviceInfo.class);
	diviceDao.createOrUpdate(device);
	initUserData();
    }

    /**
     * Writes only the user row and does not call initUserData. UserManager.user keeps its old
     * value unless the caller passed that same object.
     */
    public void saveUserNameChanged(UserBean user) throws SQLException {
	userDao.createOrUpdate(user);
    }

    /**
     * Does not refresh the static cache; an SQLException is printed and swallowed.
     */
    public void saveUserInfo(UserInfoBean userInfoBean) {
	try {
	    userInfoDao.createOrUpdate(userInfoBean);
	} catch (SQLException e) {
	    e.printStackTrace();
	}
    }

    public void updateToken(TokenBean tokenBean) {
	try {
	    tokenDao.createOrUpdate(tokenBean);
	    initUserData();
	} catch (SQLException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Empties every table registered in DatabaseHelper, including health, search history and
     * clock, not just the user tables. The static fields keep their values until initUserData
     * runs.
     */
    public void clearUserData() {
	try {
	    dataBaseHelper.deleteData();
	} catch (SQLException e) {
	    e.printStackTrace();
	}
    }

    /**
     * queryForFirst returns null for an empty table, so after clearUserData this sets the fields
     * to null. With several rows it takes whichever row the query returns first, since no order is
     * given.
     */
    public void initUserData() {
	try {
	    user = userDao.queryBuilder().queryForFirst();
	    token = tokenDao.queryBuilder().queryForFirst();
	    userInfo = userInfoDao.queryBuilder().queryForFirst();
	    deviceInfo = getUserDevice();
	} catch (SQLException e) {
	    e.printStackTrace();
	}
    }
    /**
     * 是否登录
     * @return
     */
    public static boolean isLogin() {
	// Reads the cached static user, so the result reflects the last initUserData call, not the
	// table's current contents.
	return user != null
		&& !StringUtil.isEmpty(user.getUserid() + "");
    }
    
    /**
     * 健康信息是否已填写
     * @return
     */
    public static boolean isCompleteHealth() {
	// An unset height of 0 counts as incomplete. For example, a cached profile with height 170
	// passes, and one with height 0 fails.
	return userInfo != null  && userInfo.getHeight()  >= 1;
    }
    public static UserBean user;
    public static TokenBean token;
    public static UserInfoBean userInfo;
    public static DeviceInfo deviceInfo;
    public static String dietEMAccount = "";
    /**
     * Builds a new BaseManager for DeviceInfo on every call and returns its first result.
     */
    public DeviceInfo getUserDevice() {
	return new BaseManager<DeviceInfo>(mContext, DeviceInfo.class)
		.getFirst(false);
    }
}
