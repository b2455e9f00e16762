/*
 * Generic access to one ORMLite table keyed by an int id. Every SQLException is printed and turned
 * into a quiet result (nothing, an empty list or null) instead of being thrown.
 */
package com.lorvatro.jn100.tang.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一张表的常用操作，SQL异常只打印，不抛出
 */
public class BaseManager<T> {
	private Dao<T, Integer> dao;

	public BaseManager(Context context, Class<T> clazz) {
		try {
			dao = DatabaseHelper.getHelper(context).getDao(clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 新增，id已存在时更新 */
	public void add(T t) {
		try {
			// Rows are keyed on the id field, so a row with an existing id replaces that row's
			// values.
			dao.createOrUpdate(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 按列名=值查询 */
	public List<T> getListByParams(Map<String, Object> params) {
		try {
			// Every entry must match, column name to value, and the values are passed as SQL
			// arguments. On error the result is an empty list, never null.
			return dao.queryForFieldValuesArgs(params);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	/** 第一行（desc为true时按id倒序，即最后一行），表为空时为null */
	public T getFirst(boolean desc) {
		try {
			QueryBuilder<T, Integer> qb = dao.queryBuilder();
			// Without desc no order is set, so the row returned is whichever the database yields
			// first.
			if (desc) {
				qb.orderBy("id", false);
			}
			return qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
