/*
 * Reads the network-state flag kept by the application object.
 */
package com.fendabex.comlib.help;

import android.content.Context;

import com.fendabex.comlib.MyApplicationL;

/**
 *  可以获取到自身注册的网络状态
 */
public class NetworkHelp {

	
	public static boolean getIsNetworkOK(Context c){
		return (MyApplicationL.getInstance(c).getIsNetworkOK());
	}

}
