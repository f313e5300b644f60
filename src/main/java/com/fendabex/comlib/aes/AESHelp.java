/*
 * Wraps Encryption with a derived key: encodeByMD5 hashes the raw key, and toKey then thins the
 * result to at most 16 characters. encrypt and decrypt use the same derivation, so they undo each
 * other.
 */
package com.fendabex.comlib.aes;

public class AESHelp {

	public static void main(String[] args) {
		String s = "YOUR_KEY";
		String key = toKey(EncoderUtil.encodeByMD5(s));
		System.out.println(key);
		long oldt = System.currentTimeMillis();
		String u = Encryption.decrypt("2ffadaf02bfef157eaa06f2be7938aa9", key);
		System.out.println(System.currentTimeMillis() - oldt);
		System.out.println(u);
	}

	/**
	 * 对内容进行aes加密，key先经过md5再取16位
	 * 
	 * @param content
	 *            调用方要保证这个不能为空
	 */
	public static String encrypt(String keyRaw, String content) {
		String key = AESHelp.toKey(EncoderUtil.encodeByMD5(keyRaw));
		return Encryption.encrypt(content, key);
	}

	/**
	 * 跟encrypt相反的方法
	 */
	public static String decrypt(String keyRaw, String content) {
		String key = AESHelp.toKey(EncoderUtil.encodeByMD5(keyRaw));
		return Encryption.decrypt(content, key);
	}

	/**
	 * 取md5串的奇数位字符，最多16位，作为key
	 */
	private static String toKey(String keyRaw) {
		char[] arr_md5 = keyRaw.toCharArray();
		String key = "";
		// Keeps the characters at odd indices 1, 3, 5 and so on; a 32-character input yields
		// exactly 16, and a shorter one yields fewer.
		for (int i = 0; i < arr_md5.length; i++) {
			if (i % 2 != 0) {
				key += arr_md5[i];
				if (key.length() == 16) {
					break;
				}
			}
		}
		return key;
	}

}
