/*
 * Opens the xUtils database named after a user id, with transactions and debug mode enabled.
 */
package com.fendabex.comlib.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.fendabex.comlib.MyApplicationL;

public class UserDB{
	
	public static DbUtils getBD(Context context, String userid){
		DbUtils db = DbUtils.create(context, userid);
		db.configAllowTransaction(true);
		db.configDebug(true);
		return db;
	}
	
	public static DbUtils getBDfoUser(Context context){
		// Uses the cached userid, so a logged-out user (-1) opens the database named "-1".
		return getBD(context, ""+MyApplicationL.getInstance(context).getUserInfoCache().userid);
	}
	
}
