// Stand-in for xUtils 2 written for this project: a query on one entity class for DbUtils.find*.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> mType;
	private WhereBuilder mWhere;
	private String mOrderBy;

	private Selector(Class<?> type) {
		mType = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(WhereBuilder where) {
		mWhere = where;
		return this;
	}

	public Selector where(String column, String op, Object value) {
		return where(WhereBuilder.b(column, op, value));
	}

	public Selector and(WhereBuilder where) {
		mWhere.and(where);
		return this;
	}

	public Selector or(String column, String op, Object value) {
		mWhere.or(column, op, value);
		return this;
	}

	/**
	 * A later call replaces the order in this stub; xUtils 2 adds each call as a further sort key.
	 */
	public Selector orderBy(String column, boolean desc) {
		mOrderBy = '"' + column + (desc ? "\" DESC" : "\"");
		return this;
	}

	public Class<?> getEntityType() {
		return mType;
	}

	public WhereBuilder getWhere() {
		return mWhere;
	}

	public String getOrderBy() {
		return mOrderBy;
	}
}
