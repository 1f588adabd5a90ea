/*
 * Delegates to android.util.Base64.encode, so flags take that class's constants, such as NO_WRAP.
 */
package com.mivaro.mobile.sdk.utils;

/**
 * Base64 编码
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}
}
