/*
 * Declares one shared int constant with the value 1000.
 */
package com.yd.kj.ebuy_e.common;

public interface Constant {
	public static final int RESULTCODE_CODE_EXTRA_MONEY_REFRESH=1000;
}
