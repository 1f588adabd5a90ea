/*
 * Holds four text fields describing a locker, its code, type, name and location, all set together
 * by the constructor. The fields are public as well as having getters and setters, so callers can
 * read or change them either way; nothing validates the values.
 */
package com.mivaro.mobile.storage.pojo;

public class AutoTakeInfo{
	public AutoTakeInfo(String lockerCode, String lockerType,
			String lockerName, String lockerLocation) {
		super();
		this.lockerCode = lockerCode;
		this.lockerType = lockerType;
		this.lockerName = lockerName;
		this.lockerLocation = lockerLocation;
	}
	public String getLockerCode() {
		return lockerCode;
	}
	public void setLockerCode(String lockerCode) {
		this.lockerCode = lockerCode;
	}
	public String getLockerType() {
		return lockerType;
	}
	public void setLockerType(String lockerType) {
		this.lockerType = lockerType;
	}
	public String getLockerName() {
		return lockerName;
	}
	public void setLockerName(String lockerName) {
		this.lockerName = lockerName;
	}
	public String getLockerLocation() {
		return lockerLocation;
	}
	public void setLockerLocation(String lockerLocation) {
		this.lockerLocation = lockerLocation;
	}
	public String lockerCode;
	public String lockerType;
	public String lockerName;
	public String lockerLocation;
}
