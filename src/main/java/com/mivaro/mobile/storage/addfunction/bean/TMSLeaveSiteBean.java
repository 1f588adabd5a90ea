package com.mivaro.mobile.storage.addfunction.bean;

public class TMSLeaveSiteBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int scanStatus; //0：未扫   1：已扫
	private String address; // 收件地址
	private String status; // 作业状态
	private String dnId; //DN明细号码
	private String packageId; //包裹号

	public int getScanStatus() {
		return scanStatus;
	}

	public void setScanStatus(int scanStatus) {
		this.scanStatus = scanStatus;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDnId() {
		return dnId;
	}

	public void setDnId(String dnId) {
		this.dnId = dnId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
}
