/*
 * Describes a merchant user record as mapped by Gson, where the JSON names uid, token and sid
 * differ from the field names. A state code has no annotation, so it maps under its own name.
 * Static helpers classify state codes.
 */
package com.yd.kj.ebuy_e.entity;

import com.google.gson.annotations.SerializedName;

public class UserInfoEntity {
	//商家Id
	@SerializedName("uid")
	public long userid;
	//商家用户 手机号
	@SerializedName("phone_mob")
	public String phone_mob;
	//商家用户 key
	@SerializedName("token")
	public String key;
	//商家Logo 原图地址
	@SerializedName("avatar")
	public String avatar;
	//商家banner 原图地址
    @SerializedName("banner")
	public String banner;
	//商家 名称
	@SerializedName("store_name")
	public String store_name;

	@SerializedName("sid")
	public long storeid;

	public String uuid(){
		// The uuid is the id as decimal text; for example, userid 42 gives "42".
		return userid+"";
	}


	public int state;
	public boolean isRegularlogin(){
		// State 0 marks a regular login.
		return state==0;
	}
	public static boolean isUserRegistered(int state){
		// The inclusive range 132 to 139 covers exactly the eight single-code checks below.
		return state>=132&&state<=139;
	}
	public static boolean isNot_store_to_perfect(int status){
		return 132==status;
	}
	public static boolean isDZ_unLoad_to_verify(int status){
		return 133==status;
	}
	public static boolean isDZ_wait_to_verify(int status){
		return 134==status;
	}
	public static boolean isDY_wait_to_verify(int status){
		return 135==status;
	}
	public static boolean isDZ_error_to_verify(int status){
		return 136==status;
	}
	public static boolean isDY_error_to_verify(int status){
		return 137==status;
	}
	public static boolean isDZ_leaved(int status){
		return 138==status;
	}
	public static boolean isDY_leaved(int status){
		return 139==status;
	}

}
