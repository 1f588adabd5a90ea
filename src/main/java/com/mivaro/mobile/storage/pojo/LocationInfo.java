/*
 * Plain holder for one location report: LocationService fills it from a fix and hands it to
 * LocationProcessor.sendRequest. Coordinates, speed and bearing are strings made by String.valueOf
 * from the fix's numbers, and tag holds the provider name. battery stays null when the sticky
 * battery broadcast could not be read.
 */
package com.mivaro.mobile.storage.pojo;

/**
 * GPS上报的位置信息
 */
public class LocationInfo {
	/** 设备IMEI */
	private String imei;
	/** 手机号 */
	private String num;
	/** 纬度 */
	private String lat;
	/** 经度 */
	private String lng;
	/** 速度 */
	private String speed;
	/** 方向 */
	private String bearing;
	/** 电量（百分比） */
	private Integer battery;
	/** 定位来源 */
	private String tag;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getBearing() {
		return bearing;
	}

	public void setBearing(String bearing) {
		this.bearing = bearing;
	}

	public Integer getBattery() {
		return battery;
	}

	public void setBattery(Integer battery) {
		this.battery = battery;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
