/*
 * Deprecated class whose three static methods each return null.
 */
package com.fendabex.comlib;

@Deprecated
public class FXBM {

	public static Object ZY() {
		return null;
	}

	public static Object D() {
		return null;
	}

	public static Object WWC() {
		return null;
	}

}
