// Stand-in for xUtils 2 written for this project: a WHERE clause whose values go to DbUtils as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder mSql = new StringBuilder();
	private final List<String> mArgs = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().expr("", column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return expr(" AND ", column, op, value);
	}

	WhereBuilder or(String column, String op, Object value) {
		return expr(" OR ", column, op, value);
	}

	/** Joins another clause in brackets. */
	WhereBuilder and(WhereBuilder where) {
		mSql.append(" AND (").append(where.mSql).append(')');
		mArgs.addAll(where.mArgs);
		return this;
	}

	private WhereBuilder expr(String join, String column, String op, Object value) {
		mSql.append(join).append('"').append(column).append("\" ");
		if (value == null) {
			mSql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
		} else {
			mSql.append(op).append(" ?");
			// Booleans become "1" or "0", and all else becomes String.valueOf text, so an IN or
			// BETWEEN array stays one value; xUtils expands it.
			mArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return this;
	}

	public String getSql() {
		return mSql.toString();
	}

	public String[] getArgs() {
		return mArgs.toArray(new String[0]);
	}
}
