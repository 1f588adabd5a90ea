/*
 * Checked exception that carries only a detail message.
 */
package com.mivaro.mobile.sdk.exception;

public class AuthoritationException extends Exception {

	public AuthoritationException(String string) {
		super(string);
	}
	
}
