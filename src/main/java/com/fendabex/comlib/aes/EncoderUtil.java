package com.fendabex.comlib.aes;

import java.security.MessageDigest;

public class EncoderUtil {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex characters.
	 */
	public static String encodeByMD5(String s) {
		try {
			return Encryption.toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
