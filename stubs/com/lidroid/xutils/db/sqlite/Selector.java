// Stand-in for xUtils 2's Selector (com.lidroid.xutils), written for this project: a SELECT of one
// entity class's table, with a WhereBuilder condition and ORDER BY terms.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (where == null) {
			return where(columnName, op, value);
		}
		where.and(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(columnName).append(desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/**
	 * Unlike xUtils 2's Selector, which writes each value into its SQL text, this SQL keeps ?
	 * marks whose values come from getArgs.
	 */
	public String getSql() {
		return "SELECT * FROM " + TableUtils.getTableName(entityType) + (where == null ? "" : " WHERE " + where.getSql()) + orderBy;
	}

	public String[] getArgs() {
		return where == null ? new String[0] : where.getArgs();
	}
}
