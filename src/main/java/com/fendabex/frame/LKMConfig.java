/*
 * Global settings read by the file-path and memory checks, filled at application start.
 */
package com.fendabex.frame;

public class LKMConfig {
	public static String SDRootDir="";
	public static int PhoneMinMemorySize=0;
}
