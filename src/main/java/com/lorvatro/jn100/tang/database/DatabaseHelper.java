/*
 * Keeps one ORMLite open helper per process for the local SQLite file, built with a table config
 * read from a raw resource. The constructor fills a fixed list of seven bean classes. onCreate,
 * createTable, deleteTable and deleteData all loop over that list, so a new table has to be added
 * in initTables. Callers get the instance through getHelper. close or clearHelper drop the static
 * reference, so the next getHelper builds a new helper. Schema upgrades only log the version pair.
 */
package com.lorvatro.jn100.tang.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.database.bean.ClockBean;
import com.lorvatro.jn100.tang.database.bean.DeviceInfo;
import com.lorvatro.jn100.tang.database.bean.HealthBean;
import com.lorvatro.jn100.tang.database.bean.SearchHistoryBean;
import com.lorvatro.jn100.tang.database.bean.TokenBean;
import com.lorvatro.jn100.tang.database.bean.UserBean;
import com.lorvatro.jn100.tang.database.bean.UserInfoBean;
import com.lorvatro.jn100.tang.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static String DATABASE_NAME = "tong.db";
	/**
	 * Raising this number makes the library call onUpgrade, which only logs, so existing tables
	 * are left as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper databaseHelper;
	private List<Class<?>> listClazz = new ArrayList<Class<?>>();

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				R.raw.ormlite_config);
		initTables();
	}

	/**
	 * Returns the shared helper, creating it with the given context on the first call. Later
	 * context arguments are ignored until close clears the instance.
	 */
	public static DatabaseHelper getHelper(Context context) {
		if (databaseHelper == null)
			databaseHelper = new DatabaseHelper(context);
		return databaseHelper;
	}

	private void initTables() {
		listClazz.clear();
		listClazz.add(HealthBean.class);
		listClazz.add(UserBean.class);
		listClazz.add(UserInfoBean.class);
		listClazz.add(TokenBean.class);
		listClazz.add(SearchHistoryBean.class);
		listClazz.add(DeviceInfo.class);
		listClazz.add(ClockBean.class);

	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			for (Class<?> clazz : listClazz) {
				// createTableIfNotExists lets this run over tables that already exist without
				// failing. An SQLException stops the loop, so classes after the failing one get no
				// table.
				TableUtils.createTableIfNotExists(connectionSource, clazz);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void createTable() throws SQLException {
		initTables();
		for (Class<?> clazz : listClazz) {
			TableUtils.createTableIfNotExists(connectionSource, clazz);
		}
	}

	/**
	 * Creates the table only when clazz is one of the registered classes; any other class is
	 * silently ignored.
	 */
	public void createTable(Class<?> clazz) throws SQLException {
		initTables();
		for (Class<?> cz : listClazz) {
			if (cz.equals(clazz)) {
				TableUtils.createTableIfNotExists(connectionSource, clazz);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		LogUtils.i("oldVersion = " + oldVersion + " newVersion = " + newVersion);
	}

	public void deleteTable() throws SQLException {
		for (Class<?> clazz : listClazz) {
			// The true flag ignores errors, so a table that does not exist does not throw.
			TableUtils.dropTable(connectionSource, clazz, true);
		}
	}

	/**
	 * Removes the rows of every registered table but keeps the schema; UserManager.clearUserData
	 * relies on this.
	 */
	public void deleteData() throws SQLException {
		for (Class<?> clazz : listClazz) {
			TableUtils.clearTable(connectionSource, clazz);
		}
	}

	public void deleteData(Class<?> clazz) throws SQLException {
		TableUtils.clearTable(connectionSource, clazz);
	}

	/**
	 * Reads the table name from the class's ORMLite annotation config. On an SQLException it
	 * prints the error and returns an empty string.
	 */
	public String getTableName(Class<?> clazz) {
		String tableName = "";
		DatabaseTableConfig<?> dataTableConfig;
		try {
			dataTableConfig = DatabaseTableConfig
					.fromClass(connectionSource, clazz);
			tableName = dataTableConfig.getTableName();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tableName;
	}

	public static void clearHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	@Override
	public void close() {
		super.close();
		// Clearing the static field makes the next getHelper call build a fresh helper.
		databaseHelper = null;
	}

}
