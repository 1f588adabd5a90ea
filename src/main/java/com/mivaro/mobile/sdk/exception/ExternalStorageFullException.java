package com.mivaro.mobile.sdk.exception;

import java.io.IOException;

/**
 * An IOException, so existing handlers for general I/O errors also catch a full external storage.
 */
public class ExternalStorageFullException extends IOException {
    
	/**
	 * Constructs a new {@code ExternalStorageFullException} instance.
	 */
	public ExternalStorageFullException() {
	}
	
	/**
	 * Constructs a new {@code ExternalStorageFullException} instance with the specified detail message.
	 */
	public ExternalStorageFullException(String detailMessage) {
	    super(detailMessage);
	}
    
}
