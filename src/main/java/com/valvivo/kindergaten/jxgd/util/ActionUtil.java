/*
 * Appends one row per user action, with its value and a millisecond timestamp, to the useraction
 * table through the xUtils database from DbHelper. Save failures are logged and dropped, so
 * callers never see them.
 */
package com.valvivo.kindergaten.jxgd.util;

import com.valvivo.core.log.UtilsLog;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.db.DbHelper;

/**
 * 记录用户的行为动作（如 sy.cd 点首页菜单），存进数据库以便用户分析
 */
public class ActionUtil {

	@Table(name = "useraction")
	static class UserAction {
		/**
		 * Left unannotated: xUtils uses a field named id as the table's key, so each save adds a
		 * new row.
		 */
		int id;
		@Column(column = "action")
		String action;
		@Column(column = "value")
		String value;
		@Column(column = "time")
		long time;
	}

	public static void saveAction(String action, String value) {
		UserAction row = new UserAction();
		row.action = action;
		row.value = value;
		row.time = System.currentTimeMillis();
		try {
			DbHelper.getDB(AppContext.getInstance()).save(row);
		} catch (DbException e) {
			UtilsLog.e("ActionUtil", "saveAction: " + e.getMessage());
		}
	}
}
