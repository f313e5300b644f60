package com.fendabex.comlib.aes;

import static org.junit.Assert.*;

import org.junit.Test;

/** The encoding of the login, register and reset calls (HttpRequest.getStringEncrypt). */
public class AESHelpTest {

	private static final String RAND = "ENCRYPT_KEY_PLACEHOLDER";
	private static final String PARAMS = "mobile=13800000000&password=abc123";
	/**
	 * AES-128/ECB/PKCS5 of PARAMS with the key "888f863ba01756dd" (the odd characters of
	 * MD5(RAND) = a858987fd88693cbcae0216775b60d4d), made with openssl.
	 */
	private static final String CIPHER = "c6a3bc6676cf1b887e3a604e0657d2fce29dca885c9d589851e2d8c1e31492c3"
			+ "d26e9df7af4d03058d70e2007c773120";

	@Test
	public void paramsTravelAsHexUnderTheKeyMadeFromRand() {
		// Both directions are checked against fixed openssl output, so any change to key
		// derivation, cipher mode, padding or hex case breaks this test.
		assertEquals(CIPHER, AESHelp.encrypt(RAND, PARAMS));
		assertEquals(PARAMS, AESHelp.decrypt(RAND, CIPHER));
	}
}
