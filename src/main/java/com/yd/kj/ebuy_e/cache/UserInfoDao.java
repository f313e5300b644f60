/*
 * Persists the account name and password, the auth token and the user data in the private
 * "UserInfo" SharedPreferences file, committing each write synchronously. The user data is stored
 * as Gson JSON under the UserInfoTo class name. save removes the key when given null, so get
 * returns null for anything absent. loginOut also drops the saved password, while loginClear keeps
 * it. Both then clear the user data through a failed ResponEntity.
 */
package com.yd.kj.ebuy_e.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.fendabex.comlib.entity.ResponEntity;
import com.yd.kj.ebuy_e.to.LoginTo;
import com.yd.kj.ebuy_e.to.UserInfoTo;

class UserInfoDao {
	private static final String SaveFileName="UserInfo";
	public static void saveUser(Context c,String name,String pass){
		getSharedPreferences(c).edit()
				.putString("username",name)
				.putString("userpwd", pass)
				.commit();
	}
	public static String[] getUserAccount(Context c){
		String[] u=new String[2];
		SharedPreferences sp=getSharedPreferences(c);
		u[0]=sp.getString("username",null);
		u[1]=sp.getString("userpwd", null);
		// Index 0 is the user name and index 1 the password; each is null if it was never saved.
		return u;
	}

	public static void loginOut(Context c) {
		getSharedPreferences(c).edit()
				.remove("userpwd")
				.remove(UserInfoTo.class.getName())
				.remove("Authorization")
				.commit();
		ResponEntity<LoginTo> re=new ResponEntity<>();
		// A failed response makes updataUserData save null, which removes the user data key.
		re.fail(null);
		updataUserData(c, re);
	}
	public static void loginClear(Context c) {
		getSharedPreferences(c).edit()
				.remove("Authorization")
				.remove(UserInfoTo.class.getName())
				.commit();
		ResponEntity<LoginTo> re=new ResponEntity<>();
		re.fail(null);
		updataUserData(c, re);
	}
	public static void saveAuthorization(Context c, String Authorization) {
		save(c,"Authorization",Authorization);
	}

	public static String getAuthorization(Context c) {
		return get(c,"Authorization");
	}
	public static void updataUserData(Context c, ResponEntity<LoginTo> re){
		if(re.isSuccess()){
			// Only a successful response stores data; any failure erases the stored user data.
			saveUserData(c, re.getData());
		}else{
			saveUserData(c,null);
		}
	}

	public static void saveUserData(Context c, UserInfoTo mUserInfoTo) {
		if (mUserInfoTo != null) {
			save(c,UserInfoTo.class.getName(),new Gson().toJson(mUserInfoTo));
		} else {
			save(c, UserInfoTo.class.getName(), null);
		}
	}

	public static UserInfoTo getUserData(Context c) {
		String s=get(c,UserInfoTo.class.getName());
		// A missing key returns null without parsing.
		if(s!=null)
			return new Gson().fromJson(s, UserInfoTo.class);
		else
			return null;
	}

	public static String get(Context c,String key){
		return getSharedPreferences(c).getString(key,null);
	}
	public static void save(Context c,String key,String value){
		if(value==null){
			// Null means delete, so the store never holds a null string value.
			getSharedPreferences(c).edit().remove(key).commit();
		}else{
			getSharedPreferences(c).edit().putString(key,value).commit();
		}
	}
	private static SharedPreferences getSharedPreferences(Context c) {
		return c.getSharedPreferences(SaveFileName, Context.MODE_PRIVATE);
	}
}
