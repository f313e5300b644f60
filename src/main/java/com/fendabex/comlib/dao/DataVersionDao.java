/*
 * Keeps one version row per cache tag in the user's database, recording the login count and date
 * of the last write. Class tags map to their class name, and the array-filling overloads copy
 * login count then date into slots 0 and 1.
 */
package com.fendabex.comlib.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.fendabex.frame.P;

class DataVersionDao {

	public static long getDataVersionLoginCount(Context context, String userid, Class<?> tag){
		DataVersionPo pd=getDataVersion(context, userid, tag);
		// A missing row reads as 0.
		return (null==pd)? 0:pd.getLoginCount();
	}
	
	public static long getDataVersionDate(Context context, String userid, Class<?> tag){
		DataVersionPo pd=getDataVersion(context, userid, tag);
		return (null==pd)? 0:pd.getDate();
	}
	
	public static void getDataVersion(Context context, String userid, Class<?> tag, long[] outDataVersion){
		getDataVersion(context, userid, tag.getName(), outDataVersion);
	}
	
	public static void getDataVersion(Context context, String userid, String tagname, long[] outDataVersion){
		try {
			DataVersionPo dp=getDataVersion(context, userid, tagname);
			// A missing row makes dp null; the resulting exception is caught, so the array keeps
			// whatever values it had.
			outDataVersion[0]=dp.getLoginCount();
			outDataVersion[1]=dp.getDate();
		} catch (Exception e) {
		}
	}
	
	public static DataVersionPo getDataVersion(Context context, String userid, Class<?> tag){
		return getDataVersion(context, userid, tag.getName());
	}
	
	public static DataVersionPo getDataVersion(Context context, String userid, String tagName){
		DbUtils db = UserDB.getBD(context.getApplicationContext(), userid);
		DataVersionPo dp;
		try {
			// Reads the first row matching the tag; an empty result throws on get(0), which is
			// caught and turned into null.
			dp=(DataVersionPo)db.findAll(Selector.from(DataVersionPo.class).where("tag", "=", tagName)).get(0);
			P.p("==============getDataVersion "+dp.getLoginCount());
		} catch (Exception e) {
			dp=null;
		}
		return dp;
	}

	public static void upDataVersion(Context context, String userid, Class<?> tag, int logincount){
		upDataVersion(context, userid, tag.getName(), logincount);
	}

	public static void upDataVersion(Context context, String userid, String tagname, int logincount){
		DbUtils db = UserDB.getBD(context.getApplicationContext(), userid);
		DataVersionPo dp=new DataVersionPo();
		dp.setDate(DataVersionPo.getCurDate());
		dp.setLoginCount(logincount);
		dp.setTag(tagname);
		try {
			// Deleting before saving keeps at most one row per tag, so lookups by tag stay
			// unambiguous.
			db.delete(DataVersionPo.class, WhereBuilder.b("tag", "=", dp.getTag()));
			db.save(dp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
