package com.mivaro.mobile.storage.addfunction.bean;

public class TMSTruckNoBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String zdtdes; // ZDT站点的名称
	private String zdtseq; // ZDT顺序号
	private String zvehtab; // 车号
	private String shpmntno; // 货物运单号

	public String getZdtdes() {
		return zdtdes;
	}

	public void setZdtdes(String zdtdes) {
		this.zdtdes = zdtdes;
	}

	public String getZdtseq() {
		return zdtseq;
	}

	public void setZdtseq(String zdtseq) {
		this.zdtseq = zdtseq;
	}

	public String getZvehtab() {
		return zvehtab;
	}

	public void setZvehtab(String zvehtab) {
		this.zvehtab = zvehtab;
	}

	public String getShpmntno() {
		return shpmntno;
	}

	public void setShpmntno(String shpmntno) {
		this.shpmntno = shpmntno;
	}
}
