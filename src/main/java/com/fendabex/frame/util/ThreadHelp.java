/*
 * Reports whether the caller runs on the main thread by comparing Loopers.
 */
package com.fendabex.frame.util;

import android.os.Looper;

public class ThreadHelp {
	/**
	 * 检测当前是否运行在UI线程
	 */
	public static boolean checkIsUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
