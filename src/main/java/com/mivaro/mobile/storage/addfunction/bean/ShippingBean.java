package com.mivaro.mobile.storage.addfunction.bean;

import java.io.Serializable;

public class ShippingBean implements Serializable{
	private static final long serialVersionUID = 1L;

	   //货物批次号
	 private String shippingCode;
	 //货物运单运费
	 private String shippingCollect;
	 //是否揽件0否1是
	 private String mustSendMerchandise;
	 //是否退件 0否1是
	 private String mustCallBackMerchandise;
	 //是否收回拖车单0否1是
	 private String mustCarryDragBill;
	 //是否收回电子保修单0否1是
	 private String mustCarryIntenertBill;
	 //是否移动pos刷卡0否1是
	 private String movePosRepay;
	 //装箱数量
	 private String pacNum;
	 //是否投币还款1非只差1只差
	 private String cashRepay;
	 //投币还款金额非只差为空
	 private String cashRepayvalue;
	 //批次创建时间
	 private String createTime;
	 //用户ID
	 private String userId;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getShippingCode() {
		return shippingCode;
	}
	public void setShippingCode(String shippingCode) {
		this.shippingCode = shippingCode;
	}
	public String getShippingCollect() {
		return shippingCollect;
	}
	public void setShippingCollect(String shippingCollect) {
		this.shippingCollect = shippingCollect;
	}
	public String getMustSendMerchandise() {
		return mustSendMerchandise;
	}
	public void setMustSendMerchandise(String mustSendMerchandise) {
		this.mustSendMerchandise = mustSendMerchandise;
	}
	public String getMustCallBackMerchandise() {
		return mustCallBackMerchandise;
	}
	public void setMustCallBackMerchandise(String mustCallBackMerchandise) {
		this.mustCallBackMerchandise = mustCallBackMerchandise;
	}
	public String getMustCarryDragBill() {
		return mustCarryDragBill;
	}
	public void setMustCarryDragBill(String mustCarryDragBill) {
		this.mustCarryDragBill = mustCarryDragBill;
	}
	public String getMustCarryIntenertBill() {
		return mustCarryIntenertBill;
	}
	public void setMustCarryIntenertBill(String mustCarryIntenertBill) {
		this.mustCarryIntenertBill = mustCarryIntenertBill;
	}
	public String getMovePosRepay() {
		return movePosRepay;
	}
	public void setMovePosRepay(String movePosRepay) {
		this.movePosRepay = movePosRepay;
	}
	
	public String getPacNum() {
		return pacNum;
	}
	public void setPacNum(String pacNum) {
		this.pacNum = pacNum;
	}
	public String getCashRepay() {
		return cashRepay;
	}
	public void setCashRepay(String cashRepay) {
		this.cashRepay = cashRepay;
	}
	public String getCashRepayvalue() {
		return cashRepayvalue;
	}
	public void setCashRepayvalue(String cashRepayvalue) {
		this.cashRepayvalue = cashRepayvalue;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	 
	 
}
