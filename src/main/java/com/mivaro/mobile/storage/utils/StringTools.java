/*
 * Symmetric encryption of text fields with a fixed AES key. encrypt returns the ciphertext as
 * lowercase hex, two digits per byte, and decrypt reverses that. Null or empty input gives an
 * empty string in both directions.
 */
package com.mivaro.mobile.storage.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 敏感字段（账号、密码、客户信息）的加解密：AES，密文为十六进制文本
 */
public final class StringTools {

	private static final SecretKeySpec KEY = new SecretKeySpec("mivaro-storage16".getBytes(StandardCharsets.UTF_8), "AES");

	private StringTools() {
	}

	public static String encrypt(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		byte[] data = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String decrypt(String hex) {
		if (hex == null || hex.length() == 0) {
			return "";
		}
		// Each pair of hex characters becomes one byte. An odd trailing character is ignored, and
		// a non-hex pair throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(crypt(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, KEY);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// A bad key, bad padding or corrupt ciphertext all surface as an unchecked
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
}
