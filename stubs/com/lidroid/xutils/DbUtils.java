// Stand-in for xUtils 2's DbUtils (com.lidroid.xutils), written for this project: a small working
// replacement over Android's own SQLite. Each entity class has a table made from its annotations
// (db.table.Table) on first use, and @Table's execAfterTableCreated runs right after it is made;
// rows are stored, queried and removed for real, with every value bound as a parameter.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	private static final Map<String, DbUtils> opened = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	/** Tables known to exist in this database. */
	private final Set<String> tables = new HashSet<String>();
	private boolean allowTransaction, debug;

	private DbUtils(Context context, String dbName) {
		database = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** One instance per database file, kept open. */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils db = opened.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.getApplicationContext(), dbName);
			opened.put(path, db);
		}
		return db;
	}

	/** saveAll's rows then go in one transaction. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** Logs each SQL statement. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public long count(Class<?> entityType) throws DbException {
		return DatabaseUtils.queryNumEntries(database, table(entityType).tableName);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return find(selector, Integer.MAX_VALUE);
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> ls = find(selector, 1);
		return ls.isEmpty() ? null : ls.get(0);
	}

	public void save(Object entity) throws DbException {
		save(entity, entity.getClass());
	}

	/** Stores the entity's fields in the table of entityType (a class it shares its fields with). */
	public void save(Object entity, Class<?> entityType) throws DbException {
		insert(entity, table(entityType));
	}

	public void saveAll(List<?> entities) throws DbException {
		saveAll(entities, null);
	}

	/** entityType null stores each entity in its own class's table. */
	public void saveAll(List<?> entities, Class<?> entityType) throws DbException {
		if (entities == null) {
			return;
		}
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			for (Object e : entities) {
				insert(e, table(entityType == null ? e.getClass() : entityType));
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	/** Updates the row with the entity's key, or inserts it when there is none. */
	public void saveOrUpdate(Object entity) throws DbException {
		Table t = table(entity.getClass());
		Object key = t.id.getValue(entity);
		if (!isEmptyKey(key)) {
			ContentValues values = values(entity, t, true);
			debug("UPDATE " + t.tableName + " WHERE " + t.id.getColumnName() + "=" + key);
			try {
				if (database.update(t.tableName, values, t.id.getColumnName() + "=?", new String[] { key.toString() }) > 0) {
					return;
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			}
		}
		insert(entity, t);
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		Table t = table(entityType);
		debug("DELETE FROM " + t.tableName + " WHERE " + where.getSql());
		try {
			database.delete(t.tableName, where.getSql(), where.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void dropTable(Class<?> entityType) throws DbException {
		String name = Table.get(this, entityType).tableName;
		exec("DROP TABLE IF EXISTS " + name);
		tables.remove(name);
	}

	// ------------------------------------------------------------------

	/** The entity's table, made first if it does not exist yet. */
	private synchronized Table table(Class<?> entityType) throws DbException {
		Table t = Table.get(this, entityType);
		if (!tables.contains(t.tableName)) {
			Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { t.tableName });
			boolean exists;
			try {
				exists = c.moveToFirst() && c.getLong(0) > 0;
			} finally {
				c.close();
			}
			if (!exists) {
				exec(t.createTableSql());
				if (t.execAfterTableCreated.length() > 0) {
					exec(t.execAfterTableCreated);
				}
			}
			tables.add(t.tableName);
		}
		return t;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> find(Selector selector, int max) throws DbException {
		Table t = table(selector.getEntityType());
		debug(selector.getSql());
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			c = database.rawQuery(selector.getSql(), selector.getArgs());
			while (result.size() < max && c.moveToNext()) {
				Object entity = newInstance(selector.getEntityType());
				for (Table.Column col : t.columns) {
					int index = c.getColumnIndex(col.getColumnName());
					if (index >= 0) {
						col.setValue(entity, c, index);
					}
				}
				result.add((T) entity);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/** The entity's column values; the key column only withKey. */
	private static ContentValues values(Object entity, Table t, boolean withKey) throws DbException {
		ContentValues values = new ContentValues();
		for (Table.Column c : t.columns) {
			if (c != t.id || withKey) {
				c.putValue(values, entity);
			}
		}
		return values;
	}

	private void insert(Object entity, Table t) throws DbException {
		boolean givenKey = !t.id.isAutoIncrement() || !isEmptyKey(t.id.getValue(entity));
		ContentValues values = values(entity, t, givenKey);
		debug("INSERT INTO " + t.tableName + " " + values);
		long rowId;
		try {
			rowId = database.insertOrThrow(t.tableName, null, values);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
		if (!givenKey) {
			// the key that SQLite gave out goes back into the entity
			t.id.setKey(entity, rowId);
		}
	}

	private static boolean isEmptyKey(Object key) {
		return key == null || (key instanceof Number && ((Number) key).longValue() == 0);
	}

	private static Object newInstance(Class<?> type) throws DbException {
		try {
			java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void exec(String sql) throws DbException {
		debug(sql);
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void debug(String sql) {
		if (debug) {
			Log.d("DbUtils", sql);
		}
	}
}
