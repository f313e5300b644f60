package com.fendabex.frame.file;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names the disk-cache file of a URL: the MD5 of its UTF-8 bytes as 32 lower-case hex characters.
 */
public class MD5FileNameGenerator {

	public static String generate(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// BigInteger(1, ...) reads the digest as positive; %032x puts back the leading zeros
			// the number drops.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
