/*
 * Keeps each user's login count in a SharedPreferences file named by the user id; a missing count
 * reads as 0.
 */
package com.fendabex.comlib.dao;

import android.content.Context;

public class UserDao {

	public static int getLoginCount(Context c, String userid){
		return c.getSharedPreferences(userid, 0).getInt("LoginCount", 0);
	}

	public static void saveLoginCount(Context c, String userid, int LoginCount){
		// Negative counts are clamped to 0 before saving.
		if(LoginCount<0)
			LoginCount=0;
		c.getSharedPreferences(userid, 0).edit().putInt("LoginCount", LoginCount).commit();
	}
}
