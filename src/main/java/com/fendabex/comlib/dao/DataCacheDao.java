/*
 * Per-user cache store in two forms. Single values are kept as files under the key
 * "userid_tagname", and entity lists are kept as rows in the user's xUtils database. Each
 * successful write stamps a version row in DataVersionDao with the user's current login count and
 * the date. Reads copy that version into a caller-supplied two-slot array.
 */
package com.fendabex.comlib.dao;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.db.table.TableUtils;
import com.fendabex.comlib.help.CacheFileHelp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataCacheDao {

	public static boolean saveData(Context context, String userid,
			String tagname, String content) {
		boolean z = false;
		// The version is updated only after the file write succeeds, so a failed save leaves the
		// old version in place.
		if (CacheFileHelp.save(context, userid + "_" + tagname, content)) {
			DataVersionDao.upDataVersion(context, userid, tagname,
					UserDao.getLoginCount(context, userid));
			z = true;
		}
		return z;
	}

	public static boolean saveData(Context context, String userid,
			String tagname, Object content) {
		boolean z = false;
		if (CacheFileHelp.save(context, userid + "_" + tagname, content)) {
			DataVersionDao.upDataVersion(context, userid, tagname,
					UserDao.getLoginCount(context, userid));
			z = true;
		}
		return z;
	}

	public static String getData(Context context, String userid, String tagname,
			long[] outDataVersion) {
		// The version is read before the content; if no version row exists, outDataVersion is left
		// untouched.
		DataVersionDao.getDataVersion(context, userid, tagname, outDataVersion);
		return CacheFileHelp.get(context, userid + "_" + tagname);
	}

	public static <T> T getData(Context context, String userid, String tagname,
			Type type, long[] outDataVersion) {
		DataVersionDao.getDataVersion(context, userid, tagname, outDataVersion);
		return CacheFileHelp.get(context, userid + "_" + tagname, type);
	}

	/**
	 * Keeps only the newest max rows by id. With max 10 and ids 1..15, the DESC query with offset
	 * 9 and limit 1 reads id 6, and every id below 6 is deleted.
	 */
	public static void HoldMaxData(Context context, String userid,
			Class<?> clas, int max) {
		try {
			DbUtils db = UserDB.getBD(context, userid);
			long count = db.count(clas);
			// A count of max or fewer means there is nothing to trim.
			if (count > max) {
				int id = -1;

				Cursor mCursor = null;
				try {
					String table = TableUtils.getTableName(clas);
					String idColumn = Table.get(db, clas).id.getColumnName();
					mCursor = db
							.getDatabase()
							.query(table, new String[] { idColumn }, null,
									null, null, null, idColumn + " DESC",
									(max - 1) + ",1");
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						id = mCursor.getInt(mCursor.getColumnIndex(idColumn));
						mCursor.moveToNext();
					}

					// If the query returned no row, id stays -1 and nothing is deleted.
					if (id != -1) {
						db.delete(clas,
								WhereBuilder.b(idColumn, "<", Integer.valueOf(id)));
					}
				} finally {
					if (mCursor != null) {
						mCursor.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static <T> List<T> getAllDatas(Context context, String userid,
			Class<T> entityType, long[] outDataVersion) {
		List<T> fs = null;
		try {
			DbUtils db = UserDB.getBD(context, userid);
			fs = db.findAll(Selector.from(entityType));
			DataVersionDao.getDataVersion(context, userid, entityType,
					outDataVersion);
		} catch (Exception e) {
			// Nested try because the caller's array may be null or too short.
			try {
				outDataVersion[0] = 0;
				outDataVersion[1] = 0;
			} catch (Exception e1) {
			}
			e.printStackTrace();
		} finally {
			// Never returns null: any failure yields an empty list.
			if (null == fs)
				fs = new ArrayList<T>();
		}
		return fs;
	}

	public static <T> boolean addData(Context context, String userid,
			List<T> fes, Class c) {
		return saveData(context, userid, fes, c, false);
	}

	public static <T> boolean upAlldata(Context context, String userid,
			List<T> fes, Class c) {
		return saveData(context, userid, fes, c, true);
	}

	private static <T> boolean saveData(Context context, String userid,
			List<T> fes, Class c, boolean isDeleteOld) {
		boolean z = false;
		try {
			DbUtils db = UserDB.getBD(context, userid);
			// A full replace drops the whole table before saving the new rows.
			if (isDeleteOld)
				db.dropTable(c);
			db.saveAll(fes);
			// Versioned by class name, matching the key getAllDatas reads with entityType.
			DataVersionDao.upDataVersion(context, userid, c,
					UserDao.getLoginCount(context, userid));
			z = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return z;
	}
}
