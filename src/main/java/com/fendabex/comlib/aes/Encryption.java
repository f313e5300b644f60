/*
 * Encrypts UTF-8 text with AES (ECB, PKCS5 padding) and returns lower-case hex, and decrypt
 * reverses this by parsing hex pairs back into bytes. Each call builds a fresh Cipher and wraps
 * any failure, such as a wrong key length or non-hex input, in a RuntimeException.
 */
package com.fendabex.comlib.aes;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) with a 16-character key; the ciphertext travels as hex text.
 */
public class Encryption {

	public static String encrypt(String content, String key) {
		try {
			return toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(String content, String key) {
		try {
			// Two hex characters make one byte, and the integer division drops an odd trailing
			// character.
			byte[] b = new byte[content.length() / 2];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) Integer.parseInt(content.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(b), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return c;
	}

	static String toHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			// Masking gives 0..255, so byte -1 prints as ff, and the width of 2 keeps 0x0a as 0a.
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}
}
