package com.mivaro.mobile.sdk.exception;

import java.io.IOException;

/**
 * An IOException, so existing handlers for general I/O errors also catch unmounted external
 * storage.
 */
public class ExternalStorageUnmountedException extends IOException {
    
	/**
	 * Constructs a new {@code ExternalStorageUnmountedException} instance.
	 */
	public ExternalStorageUnmountedException() {
	}
	
	/**
	 * Constructs a new {@code ExternalStorageUnmountedException} instance with the specified detail message.
	 */
	public ExternalStorageUnmountedException(String detailMessage) {
	    super(detailMessage);
	}
}
