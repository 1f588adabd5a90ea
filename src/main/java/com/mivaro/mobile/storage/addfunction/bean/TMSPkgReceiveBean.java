package com.mivaro.mobile.storage.addfunction.bean;

public class TMSPkgReceiveBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String packId;
	private String alertMsg; // 返回消息
	private String enterStatus; // 操作结果
	private String packStatus;
	private String shpmntno;

	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId;
	}

	public String getAlertMsg() {
		return alertMsg;
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}

	public String getEnterStatus() {
		return enterStatus;
	}

	public void setEnterStatus(String enterStatus) {
		this.enterStatus = enterStatus;
	}

	public String getPackStatus() {
		return packStatus;
	}

	public void setPackStatus(String packStatus) {
		this.packStatus = packStatus;
	}

	public String getShpmntno() {
		return shpmntno;
	}

	public void setShpmntno(String shpmntno) {
		this.shpmntno = shpmntno;
	}
}
