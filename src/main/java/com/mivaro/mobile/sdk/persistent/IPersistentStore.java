/*
 * Declares a store with two parts: string preferences addressed by key, and byte blocks grouped
 * under a name and addressed by key. writeBlock is the only operation declared to throw
 * PersistentStoreException.
 */
package com.mivaro.mobile.sdk.persistent;

/**
 * 持久化存储：键值偏好和数据块
 */
public interface IPersistentStore {

	void clearPreferences();

	void deleteAllBlocks(String name);

	boolean deleteBlock(String key);

	int getBlockSize(String key);

	int getDataSize(String name);

	String[] listBlocks(String name);

	byte[] readBlock(String key);

	String readPreference(String key);

	void savePreferences();

	long getFreeSpace(int cardSt);

	boolean setPreference(String key, String value);

	int writeBlock(byte[] data, String name) throws PersistentStoreException;
}
