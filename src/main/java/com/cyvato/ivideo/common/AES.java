/*
 * Turns text into a hex string of AES ciphertext; the key string is hashed to 16 bytes, so a key
 * of any length fits AES-128.
 */
package com.cyvato.ivideo.common;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the 128-bit MD5 digest of the given key string; the result is written
 * in hex so that it can travel in a URL.
 */
public class AES {
	public static String encrypt(String cleartext, String key) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			// b & 0xff maps each signed byte to 0–255, giving exactly two digits per byte; e.g. -1
			// becomes ff and 10 becomes 0a, so 16 padded bytes give 32 characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
