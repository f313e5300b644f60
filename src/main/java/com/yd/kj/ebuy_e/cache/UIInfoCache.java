/*
 * Keeps two UI state flags in the application-wide object store of MyApplicationL, plus a static
 * slot that can hold an OrderDetailActivity.
 */
package com.yd.kj.ebuy_e.cache;

import android.content.Context;

import com.fendabex.comlib.MyApplicationL;
import com.yd.kj.ebuy_e.ui.order.OrderDetailActivity;

public class UIInfoCache {
	public static void setIsLaunching(Context c,boolean Launching){
		// True is stored as an empty string and false as null, so the getters only test whether
		// the key holds anything.
		MyApplicationL.getInstance(c).setObj("ui.state.Launching", Launching?"":null);
	}
	public static boolean getIsLaunching(Context c){
		return MyApplicationL.getInstance(c).getObj("ui.state.Launching")!=null;
	}

	public static void setIsAtLoginPage(Context c,boolean isAt){
		MyApplicationL.getInstance(c).setObj("ui.state.IsAtLoginPage", isAt?"":null);
	}
	public static boolean getIsAtLoginPage(Context c){
		return MyApplicationL.getInstance(c).getObj("ui.state.IsAtLoginPage")!=null;
	}
	public static OrderDetailActivity OrderDetailActivityShowing;
}
