/*
 * Store staff entry parsed by Gson. It carries string codes for job and claim state, and helpers
 * that turn the job and gender codes into display text.
 */
package com.yd.kj.ebuy_e.to;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 店员信息
 */
public class StoreManTo {
	public static String JOB_DZ = "1";// 店长
	public static String JOB_DY = "2";// 店员

	public static String STORE_MAN_WEI_REN_LIN = "1";// 未认领
	public static String STORE_MAN_YI_REN_LIN = "2";// 已认领
	public static String STORE_MAN_BEI_JU = "3";// 被驱
	public static String STORE_MAN_LEAVED = "4";// 离职

	@SerializedName("employee_id")
	public String employee_id;
	@SerializedName("job")
	public String job;// 1:店长, 2:店员;
	@SerializedName("name")
	public String name;
	@SerializedName("points")
	public String points;
	@SerializedName("gender")
	public String gender;// 0:男, 1:女
	@SerializedName("phone_mob")
	public String phone_mob;
	@SerializedName("avatar")
	public String avatar;

	/**
	 * 是否是店长
	 */
	public boolean isManager() {
		// Calling equals on the literal keeps a null job from throwing; a null job gives false.
		return "1".equals(job);
	}

	public String getJobName() {
		// Starts empty, so a null or unknown job code shows as empty text rather than null.
		String jobName = "";
		if (TextUtils.equals("1", job)) {
			jobName = "店长";
		} else if (TextUtils.equals("2", job)) {
			jobName = "店员";
		}
		return jobName;
	}

	public String getSex() {
		// Follows the same pattern: "0" gives 男, "1" gives 女, and anything else, null included,
		// gives an empty string.
		String Sex = "";
		if (TextUtils.equals("0", gender)) {
			Sex = "男";
		} else if (TextUtils.equals("1", gender)) {
			Sex = "女";
		}
		return Sex;
	}

}
