/*
 * Reports a client ID and an error report. Each call hands its arguments to the AppBridge instance
 * for the given Context and returns that call's Result as is.
 */
package com.fendabex.comlib.netapi;

import android.content.Context;

import com.fendabex.comlib.AppBridge;

/**
 * 基本api集，如推送等
 */
public class APIURLL extends HttpRequest {
	
	/**
	 * 上报ID
	 */
	public static Result updataClientID(Context c, String userid, String clientid) {
		return AppBridge.getInstance(c).updataClientID(c, userid, clientid);
	}
	
	/**
	 * 上报错误
	 * @param error 错误信息
	 */ 
	public static Result upError(Context c, String app_name, String app_version, String error) {
		return AppBridge.getInstance(c).upError(c, app_name, app_version, error);
	}
}
