package com.mivaro.mobile.sdk.exception;

import java.io.IOException;

/**
 * An IOException, so existing handlers for general I/O errors also catch a full internal storage.
 */
public class InternalStorageFullException extends IOException {
    
	/**
	 * Constructs a new {@code InternalStorageFullException} instance.
	 */
	public InternalStorageFullException() {
	}
	
	/**
	 * Constructs a new {@code InternalStorageFullException} instance with the specified detail message.
	 */
	public InternalStorageFullException(String detailMessage) {
	    super(detailMessage);
	}
    
}
