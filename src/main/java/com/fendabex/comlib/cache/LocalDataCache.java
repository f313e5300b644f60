/*
 * Thin facade over DataCacheDao that wraps cached data in a ResponEntity carrying the data's
 * version, meaning the login count and save date recorded when it was last written.
 */
package com.fendabex.comlib.cache;

import android.content.Context;

import com.fendabex.comlib.dao.DataCacheDao;
import com.fendabex.comlib.entity.ResponEntity;

import java.lang.reflect.Type;
import java.util.List;

public class LocalDataCache {

	public static void HoldMaxData(Context context, String userid,
			Class<?> clas, int max) {
		DataCacheDao.HoldMaxData(context, userid, clas, max);
	}

	public static <T> ResponEntity<List<T>> getAllDatas(Context context,
			String userid, Class<T> entityType) {
		// DataCacheDao fills slot 0 with the login count and slot 1 with the date; if no version
		// row exists, both stay 0.
		long[] outDataVersion = new long[2];
		List<T> list = DataCacheDao.getAllDatas(context, userid, entityType,
				outDataVersion);
		ResponEntity<List<T>> re = new ResponEntity<List<T>>();
		re.loginCount = outDataVersion[0];
		re.dateVersion = outDataVersion[1];
		// Marked as success even when nothing is cached, so callers tell fresh from missing data
		// by the version fields.
		re.success(list, "");
		return re;
	}

	public static <T> ResponEntity<T> getData(Context context, String userid,
			String tagname, Type t) {
		long[] outDataVersion = new long[2];
		T list = DataCacheDao.getData(context, userid, tagname, t,
				outDataVersion);
		ResponEntity<T> re = new ResponEntity<T>();
		re.loginCount = outDataVersion[0];
		re.dateVersion = outDataVersion[1];
		re.success(list, "");
		return re;
	}

	public static boolean saveData(Context context, String userid,
			String tagname, Object content) {
		return DataCacheDao.saveData(context, userid, tagname, content);
	}
}
