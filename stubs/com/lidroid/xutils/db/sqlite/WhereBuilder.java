// Stand-in for xUtils 2's WhereBuilder (com.lidroid.xutils), written for this project: a WHERE
// clause of "column op ?" terms joined by AND, whose values are kept apart as bound arguments.
// "in" takes an array and gives "column IN (?,?,...)"; a null value gives IS NULL / IS NOT NULL.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append(columnName);
		if (value == null) {
			sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else if (value.getClass().isArray()) {
			sql.append(' ').append(op).append(" (");
			for (int i = 0, n = Array.getLength(value); i < n; i++) {
				sql.append(i == 0 ? "?" : ",?");
				args.add(toArg(Array.get(value, i)));
			}
			sql.append(')');
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(toArg(value));
		}
		return this;
	}

	private static String toArg(Object value) {
		return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
	}

	/** The clause without the WHERE keyword. */
	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
