package com.mivaro.mobile.storage.addfunction.bean;

public class TMSLoadTruckBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String packageid;
	private String dnid; //DN明细号码
	private String nextsite; //下一站点

	public String getPackageid() {
		return packageid;
	}

	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}

	public String getDnid() {
		return dnid;
	}

	public void setDnid(String dnid) {
		this.dnid = dnid;
	}

	public String getNextsite() {
		return nextsite;
	}

	public void setNextsite(String nextsite) {
		this.nextsite = nextsite;
	}
}
