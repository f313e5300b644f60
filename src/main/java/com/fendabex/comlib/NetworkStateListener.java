/*
 * Callback that receives the current connected state as true or false.
 */
package com.fendabex.comlib;

public interface NetworkStateListener {
	public void onNetworkStateChange(boolean isNetworkOK);
}
