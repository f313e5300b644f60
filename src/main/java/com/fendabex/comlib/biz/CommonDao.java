/*
 * Stores strings and Gson-serialized objects in one private SharedPreferences file, under either a
 * caller-given key or an object's class name. The raw save and get pair underlies all of the typed
 * helpers.
 */
package com.fendabex.comlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class CommonDao {
	private static final String SaveFileName = "commondao";

	public static void saveError(Context c, String error){
		save(c, "Error", error);
	}

	public static String getError(Context c){
		return get(c, "Error");
	}

	/**
	 * The key is the runtime class name, so only get_notList with that same class reads the object
	 * back; a null object is silently ignored.
	 */
	public static void save(Context c, Object o){
		if(o!=null)
			save(c, o.getClass().getName(), new Gson().toJson(o));
	}
	
	/**
	 * Any parse failure is swallowed and the method returns null, so callers must treat null as
	 * "nothing usable stored".
	 */
	public static <T> T get_notList(Context c, Class<T> clas){
		Object o=null;
		try{
			o=new Gson().fromJson(get(c, clas.getName()), clas);
		}catch(Exception e){
			
		}
		return (T) o;
	}

	/**
	 * A null value removes the key instead of storing null, so a later get returns null for it;
	 * commit writes synchronously.
	 */
	public static void save(Context c, String key, String value){
		if(value==null)
			c.getSharedPreferences(SaveFileName, Context.MODE_PRIVATE).edit()
					.remove(key).commit();
		else
			c.getSharedPreferences(SaveFileName, Context.MODE_PRIVATE).edit()
					.putString(key, value).commit();
	}

	public static String get(Context c, String key){
		return c.getSharedPreferences(SaveFileName, Context.MODE_PRIVATE)
				.getString(key, null);
	}
	
	public static SharedPreferences.Editor getEditor(Context c){
		return c.getSharedPreferences(SaveFileName, Context.MODE_PRIVATE).edit();
	}
	
	public static SharedPreferences getSharedPreferences(Context c){
		return c.getSharedPreferences(SaveFileName, Context.MODE_PRIVATE);
	}
}
