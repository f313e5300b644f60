/*
 * Static entry points that forward login and logout events to the app bridge's user cycle and
 * destroy push before a logout.
 */
package com.fendabex.comlib;

import android.content.Context;

import com.mj.hx.yl.push.PushManage;

public class UserCycleHandleL {
	/** 用户成功登陆后调用 */
	public static void onUserLogin(Context c) {
		AppBridge.getInstance(c).getUserCycle().onUserLogin(c);
	}

	/** 用户退出登陆时调用，会先销毁推送 */
	public static void onUserOutLogin(Context c) {
		PushManage.destory(c);
		AppBridge.getInstance(c).getUserCycle().onUserOutLogin(c);
	}
}
