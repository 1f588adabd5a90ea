/*
 * Checked exception that carries only a message; IPersistentStore.writeBlock declares it.
 */
package com.mivaro.mobile.sdk.persistent;

/**
 * 持久化存储异常
 */
public class PersistentStoreException extends Exception {

	public PersistentStoreException(String message) {
		super(message);
	}
}
