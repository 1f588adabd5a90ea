/*
 * Plain holder linking a box code to a delivery order and its shipment, together with the user who
 * made the link. Every field, including the creation date, is kept as a string, with no parsing or
 * checks done here.
 */
package com.mivaro.mobile.storage.pojo;

/**
 * 箱与交货单的对应关系（post_Info_Box）
 */
public class PostInfoBox {
	/** 装运编号 */
	private String shippingCode;
	/** 交货单号 */
	private String postNo;
	/** 箱号 */
	private String gCode;
	/** 用户ID */
	private String userId;
	/** 创建时间 */
	private String createDate;

	public String getShippingCode() {
		return shippingCode;
	}

	public void setShippingCode(String shippingCode) {
		this.shippingCode = shippingCode;
	}

	public String getPostNo() {
		return postNo;
	}

	public void setPostNo(String postNo) {
		this.postNo = postNo;
	}

	public String getgCode() {
		return gCode;
	}

	public void setgCode(String gCode) {
		this.gCode = gCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
