/*
 * Login response, a UserInfoTo whose DZ and DY hold the job codes "1" and "2".
 */
package com.yd.kj.ebuy_e.to;

/**
 * 登陆
 */
public class LoginTo extends UserInfoTo {
	public static String DZ = "1";
	public static String DY = "2";
}
