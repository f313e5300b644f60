// Stand-in for xUtils 2's Table (com.lidroid.xutils), written for this project: how an entity
// class maps to a table. Its columns are the fields with @Id or @Column, and the other instance
// fields of a plain type (numbers, boolean, String) under their own names, through the class and
// its superclasses; the key is the @Id field, else a field named id or _id.
package com.lidroid.xutils.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table {
	private static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	public final String tableName;
	public final String execAfterTableCreated;
	public final Column id;
	/** Every column, the key included. */
	public final List<Column> columns = new ArrayList<Column>();

	public static synchronized Table get(DbUtils db, Class<?> entityType) throws DbException {
		Table t = tables.get(entityType);
		if (t == null) {
			t = new Table(entityType);
			tables.put(entityType, t);
		}
		return t;
	}

	private Table(Class<?> entityType) throws DbException {
		tableName = TableUtils.getTableName(entityType);
		com.lidroid.xutils.db.annotation.Table t = entityType.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
		execAfterTableCreated = t == null ? "" : t.execAfterTableCreated();
		Column key = null, named = null;
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				Id idA = f.getAnnotation(Id.class);
				com.lidroid.xutils.db.annotation.Column colA = f.getAnnotation(com.lidroid.xutils.db.annotation.Column.class);
				String name = idA != null ? idA.column() : colA != null ? colA.column() : "";
				// In this stub a field of another type, such as a Date or byte[], is skipped
				// without notice; xUtils stores such types through its column converters.
				if (sqlType(f.getType()) == null) {
					continue;
				}
				Column col = new Column(f, name.length() > 0 ? name : f.getName());
				columns.add(col);
				if (idA != null) {
					key = col;
				} else if (f.getName().equals("id") || f.getName().equals("_id")) {
					named = col;
				}
			}
		}
		id = key != null ? key : named;
		if (id == null) {
			throw new DbException("no id field in " + entityType.getName());
		}
	}

	public String createTableSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		sb.append(id.name).append(id.isAutoIncrement() ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType(id.field.getType()) + " PRIMARY KEY");
		for (Column c : columns) {
			if (c != id) {
				sb.append(", ").append(c.name).append(' ').append(sqlType(c.field.getType()));
			}
		}
		return sb.append(')').toString();
	}

	static String sqlType(Class<?> type) {
		if (type == long.class || type == Long.class || type == int.class || type == Integer.class || type == short.class
				|| type == Short.class || type == byte.class || type == Byte.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return type == String.class ? "TEXT" : null;
	}

	/** One column: the field and the name it is stored under. */
	public static class Column {
		final Field field;
		final String name;

		Column(Field field, String name) {
			this.field = field;
			this.name = name;
			field.setAccessible(true);
		}

		public String getColumnName() {
			return name;
		}

		/** An int or long key, which SQLite gives out when the entity's is 0. */
		public boolean isAutoIncrement() {
			Class<?> t = field.getType();
			return t == long.class || t == Long.class || t == int.class || t == Integer.class;
		}

		/** Sets an int or long key. */
		public void setKey(Object entity, long key) throws DbException {
			try {
				field.set(entity, field.getType() == int.class || field.getType() == Integer.class ? (Object) (int) key : (Object) key);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		public Object getValue(Object entity) throws DbException {
			try {
				return field.get(entity);
			} catch (Exception e) {
				throw new DbException(e);
			}
		}

		public void putValue(ContentValues values, Object entity) throws DbException {
			Object v = getValue(entity);
			if (v == null) {
				values.putNull(name);
			} else if (v instanceof Boolean) {
				values.put(name, (Boolean) v ? 1 : 0);
			} else if (v instanceof Double || v instanceof Float) {
				values.put(name, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				values.put(name, ((Number) v).longValue());
			} else {
				values.put(name, v.toString());
			}
		}

		/** Sets the field from the cursor's column; a NULL leaves a primitive field as it is. */
		public void setValue(Object entity, Cursor cursor, int index) throws DbException {
			Class<?> t = field.getType();
			try {
				if (cursor.isNull(index)) {
					if (!t.isPrimitive()) {
						field.set(entity, null);
					}
				} else if (t == long.class || t == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (t == int.class || t == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (t == short.class || t == Short.class) {
					field.set(entity, cursor.getShort(index));
				} else if (t == byte.class || t == Byte.class) {
					field.set(entity, (byte) cursor.getInt(index));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(entity, cursor.getInt(index) != 0);
				} else if (t == double.class || t == Double.class) {
					field.set(entity, cursor.getDouble(index));
				} else if (t == float.class || t == Float.class) {
					field.set(entity, cursor.getFloat(index));
				} else {
					field.set(entity, cursor.getString(index));
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
	}
}
