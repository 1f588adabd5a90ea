/*
 * Placeholder IPersistentStore that keeps nothing: every write, delete and save is dropped, and
 * every read or size query answers as if empty.
 */
package com.mivaro.mobile.sdk.persistent;

public class DefaultPersistentStore implements IPersistentStore {

	@Override
	public void clearPreferences() {

	}

	@Override
	public void deleteAllBlocks(String name) {

	}

	@Override
	public boolean deleteBlock(String key) {
		return false;
	}

	@Override
	public int getBlockSize(String key) {
		return 0;
	}

	@Override
	public int getDataSize(String name) {
		return 0;
	}

	@Override
	public String[] listBlocks(String name) {
		// Returns null, not an empty array, so callers must check for null before iterating.
		return null;
	}

	@Override
	public byte[] readBlock(String key) {
		return null;
	}

	@Override
	public String readPreference(String key) {
		return "";
	}

	@Override
	public void savePreferences() {

	}

	@Override
	public long getFreeSpace(int cardSt) {
		return 0;
	}

	@Override
	public boolean setPreference(String key, String value) {
		// Reports success even though nothing is stored, so a later readPreference still returns
		// an empty string.
		return true;
	}

	@Override
	public int writeBlock(byte[] data, String name)
			throws PersistentStoreException {
		return 0;
	}

}
