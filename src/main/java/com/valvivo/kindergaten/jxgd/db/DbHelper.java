/*
 * Opens the app's single xUtils database by name and keeps the account table holding only the
 * account passed last.
 */
package com.valvivo.kindergaten.jxgd.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.core.log.UtilsLog;

/**
 * 应用数据库：一个文件，账号表只存当前账号
 */
public class DbHelper {

	public static final String DB_NAME = "jxgd.db";

	/**
	 * The application context is used so that an Activity passed in is not held by the database
	 * handle.
	 */
	public static DbUtils getDB(Context context) {
		return DbUtils.create(context.getApplicationContext(), DB_NAME);
	}

	/** 登录后：数据库中的账号换成这个账号 */
	public static void updateDBUtils(AccountInfo info) {
		if (info == null) {
			return;
		}
		try {
			DbUtils db = getDB(AppContext.getInstance());
			// Clearing the table first keeps at most one account row.
			db.deleteAll(AccountInfo.class);
			info.setId(0);
			db.save(info);
		} catch (DbException e) {
			UtilsLog.e("DbHelper", "updateDBUtils: " + e.getMessage());
		}
	}

	/** 更新保存的账号：账号表只存这一个 */
	public static void updateAccountInfo(AccountInfo info) {
		updateDBUtils(info);
	}

	/** 建好账号表，保证读写前它已在 */
	public static void initSql() {
		try {
			// The result is discarded; only the read itself and any logged failure matter.
			getDB(AppContext.getInstance()).findFirst(AccountInfo.class);
		} catch (DbException e) {
			UtilsLog.e("DbHelper", "initSql: " + e.getMessage());
		}
	}
}
