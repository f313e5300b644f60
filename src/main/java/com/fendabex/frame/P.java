/*
 * Static helper that prints one message line to standard output.
 */
package com.fendabex.frame;

/**
 * 控制面板打印机
 */
public class P {
	public static void p(String message) {
		System.out.println(message);
	}

}
