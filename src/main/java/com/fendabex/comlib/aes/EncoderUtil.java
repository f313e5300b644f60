package com.fendabex.comlib.aes;

import com.fendabex.frame.file.MD5FileNameGenerator;

public class EncoderUtil {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex characters.
	 */
	public static String encodeByMD5(String s) {
		// Same digest MD5FileNameGenerator uses for cache file names.
		return MD5FileNameGenerator.generate(s);
	}
}
