/*
 * Request and result codes for screens that pick a store.
 */
package com.yd.kj.ebuy_e.ui.common;

public interface MyConstants {
	
	public final int REQUEST_CODE_STORE_MAN=1;
	
	public final  int RESULT_CODE_STORE_MAN=1;

}
