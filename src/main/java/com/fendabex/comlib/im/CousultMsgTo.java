/*
 * Gson model of a consult's conversation response: the patient, the doctor, the message list, a
 * status code and a tips text. The static helpers cache the patient, doctor and status per consult
 * id in three SharedPreferences files, written together by saveCache and cleared together by
 * removeCache. Several JSON keys differ from the field names, so renaming a field is safe but
 * changing an annotation changes the wire format.
 */
package com.fendabex.comlib.im;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CousultMsgTo {
	/**
	 * JSON key "patent" fills the field user.
	 */
	@SerializedName("patent")
	public User user;

	@SerializedName("dcotor")
	public CousultMsgTo.Dcotor dcotor;

	@SerializedName("list")
	public List<CousultMsgTo.CousultMsgs> list;

	public static class CousultMsgs implements Comparable<CousultMsgs> {
		@SerializedName("msg_id")
		public long msg_id;

		@SerializedName("msg")
		public String msg;

		@SerializedName("uuid")
		public String uuid;

		@SerializedName("time")
		private long time;

		public long getTime() {
			// Values below 10^12 are taken as seconds and turned into milliseconds, e.g.
			// 1500000000 becomes 1500000000000. The field itself is rewritten, so later calls
			// return the converted value unchanged.
			if (time < 1000000000000l) {
				time *= 1000;
			}
			return time;
		}

		@SerializedName("msg_type")
		public int msg_type;

		@Override
		public int compareTo(CousultMsgs arg0) {
			// Orders by msg_id using the difference cast to int; a null argument makes this
			// compare as greater.
			return arg0 == null ? 1 : (int) (this.msg_id - arg0.msg_id);
		}
	}

	public static class Dcotor {
		@SerializedName("d_userid")
		public String d_userid;
		@SerializedName("avatar")
		public String avatar;
		@SerializedName("uuid")
		public String uuid;
		@SerializedName("name")
		public String name;
		public static void save(Context c,Dcotor mDcotor,String cons_id){
			// commit writes synchronously, so this blocks until the preference file is written.
			c.getSharedPreferences("chating_doctor", 0).edit().putString(cons_id, new Gson().toJson(mDcotor)).commit();
		}
		public static void remove(Context c,String cons_id){
			c.getSharedPreferences("chating_doctor", 0).edit().remove(cons_id).commit();
		}
		public static void remove(Context c){
			c.getSharedPreferences("chating_doctor", 0).edit().clear().commit();
		}
		public static Dcotor get(Context c,String cons_id){
			// A missing key falls back to "{}", so the result is a Dcotor with null fields rather
			// than null.
			return new Gson().fromJson(c.getSharedPreferences("chating_doctor", 0).getString(""+cons_id, "{}"), Dcotor.class);
		}
	}

	public static class User {
		/**
		 * JSON key "p_userid" is mapped onto the field named d_userid.
		 */
		@SerializedName("p_userid")
		public String d_userid;
		@SerializedName("avatar")
		public String avatar;
		@SerializedName("uuid")
		public String uuid;
		@SerializedName("name")
		public String name;
		@SerializedName("p_aid")
		public long p_aid;
		public static void save(Context c,User mUser,String cons_id){
			c.getSharedPreferences("chating_user", 0).edit().putString(cons_id, new Gson().toJson(mUser)).commit();
		}
		public static void remove(Context c,String cons_id){
			c.getSharedPreferences("chating_user", 0).edit().remove(cons_id).commit();
		}
		public static void remove(Context c){
			c.getSharedPreferences("chating_user", 0).edit().clear().commit();
		}
		public static User get(Context c,String cons_id){
			return new Gson().fromJson(c.getSharedPreferences("chating_user", 0).getString(""+cons_id, "{}"), User.class);
		}
	}
	@SerializedName("status")
	public int status;
	@SerializedName("state_tips")
	public String state_tips;
	public static int getStatus(Context c,String cons_id){
		// Returns 0 when no status has been cached for this consult.
		return c.getSharedPreferences("chating_status", 0).getInt(""+cons_id, 0);
	}
	/**
	 * The doctor, user and status are written with three separate commits, so a failure part-way
	 * can leave the cache partly written.
	 */
	public static void saveCache(Context c,String cons_id,CousultMsgTo mCousultMsgTo){
		Dcotor.save(c, mCousultMsgTo.dcotor, ""+cons_id);
		User.save(c, mCousultMsgTo.user, ""+cons_id);
		c.getSharedPreferences("chating_status", 0).edit().putInt(""+cons_id, mCousultMsgTo.status).commit();
	}
	public static void removeCache(Context c,String cons_id){
		c.getSharedPreferences("chating_status", 0).edit().remove(cons_id).commit();
		Dcotor.remove(c, cons_id);
		User.remove(c, cons_id);
	}
	public static void removeCache(Context c){
		c.getSharedPreferences("chating_status", 0).edit().clear().commit();
		Dcotor.remove(c);
		User.remove(c);
	}
}
