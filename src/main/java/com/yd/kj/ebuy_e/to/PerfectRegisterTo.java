/*
 * Status codes used when completing registration, with helpers that classify the parsed status.
 */
package com.yd.kj.ebuy_e.to;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PerfectRegisterTo {

	public static String DZ = "1";// 店长
	public static String DY = "2";// 店员
	public static String MALE = "0";
	public static String FEMALE = "1";
	public static String DZ_REGISTER = "1";// 店长注册

	public static String DY_REGISTER_HAS_MONITOR = "2";// 店员注册有监工
	public static String DY_REGISTER__NOT_MONITOR = "3";// 店员注册无监工

	@SerializedName("status")
	public String status;

	public boolean isDZ() {

		// Both "1" and "3" count as DZ, while only "2" counts as DY. A null or unknown status
		// gives false from both helpers.
		return TextUtils.equals("1", status)
				|| TextUtils.equals("3", status);
	}

	public boolean isDY() {
		return TextUtils.equals("2", status);
	}

}
