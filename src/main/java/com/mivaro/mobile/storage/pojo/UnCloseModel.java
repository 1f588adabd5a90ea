/*
 * Carries one unclosed shipping document as nine public strings: shipping code, post bill number,
 * company, post date, merchandise description, client address, sort, type and user ID. Values
 * arrive through the nine-argument constructor, the setters or direct field writes. Each getter
 * returns the same variable its setter writes. toString dumps every field twice and adds identity
 * details.
 */
package com.mivaro.mobile.storage.pojo;

/**
 * 发运单据未关闭poJo
 */
public final class UnCloseModel {
	/**
	 * These fields are public, so callers can read and write them without the accessors. Both
	 * paths touch the same variables, so they cannot disagree.
	 */
	public String mShippingCode;
	public String mPostBillNo;
	public String mCompany;
	public String mPostDate;
	public String mMerchandiseDesc;
	public String mClientAddress;
	public String mSort;
	public String mType;
	public String mUserId;
	
	public UnCloseModel() {
		
	}
	
	/**
	 * The argument order differs from the field order: company, client address, merchandise
	 * description, post bill number, post date, shipping code, sort, type, user ID. All nine are
	 * String, so a call written in field order compiles and silently stores values in the wrong
	 * fields.
	 */
	public UnCloseModel(	String pCompany,
							String pClientAddress,
							String pMerchandiseDesc,
							String pPostBillNo,
							String pPostDate,
							String pShippingCode,
							String pSort,
							String pType,
							String pUserId){
		mShippingCode = pShippingCode;
		mPostBillNo = pPostBillNo;
		mCompany = pCompany;
		mPostDate = pPostDate;
		mMerchandiseDesc = pMerchandiseDesc; 
		mClientAddress= pClientAddress;
		mSort = pSort;
		mType = pType;
		mUserId = pUserId;
		
	}

	@Override
	public String toString() {
		// Each value is printed twice, once from the field and once through its getter. Then
		// getClass, hashCode and Object's toString (class name, '@', hex hash) are appended.
		// Because hashCode is not overridden here, two objects with equal fields still print
		// different hashes.
		return "UnCloseModel [mShippingCode=" + mShippingCode
				+ ", mPostBillNo=" + mPostBillNo + ", mCompany=" + mCompany
				+ ", mPostDate=" + mPostDate + ", mMerchandiseDesc="
				+ mMerchandiseDesc + ", mClientAddress=" + mClientAddress
				+ ", mSort=" + mSort + ", mType=" + mType + ", mUserId="
				+ mUserId + ", getmShippingCode()=" + getmShippingCode()
				+ ", getmPostBillNo()=" + getmPostBillNo() + ", getmCompany()="
				+ getmCompany() + ", getmPostDate()=" + getmPostDate()
				+ ", getmMerchandiseDesc()=" + getmMerchandiseDesc()
				+ ", getmClientAddress()=" + getmClientAddress()
				+ ", getmSort()=" + getmSort() + ", getmType()=" + getmType()
				+ ", getmUserId()=" + getmUserId() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

	public String getmShippingCode() {
		return mShippingCode;
	}

	public void setmShippingCode(String mShippingCode) {
		this.mShippingCode = mShippingCode;
	}

	public String getmPostBillNo() {
		return mPostBillNo;
	}

	public void setmPostBillNo(String mPostBillNo) {
		this.mPostBillNo = mPostBillNo;
	}

	public String getmCompany() {
		return mCompany;
	}

	public void setmCompany(String mCompany) {
		this.mCompany = mCompany;
	}

	public String getmPostDate() {
		return mPostDate;
	}

	public void setmPostDate(String mPostDate) {
		this.mPostDate = mPostDate;
	}

	public String getmMerchandiseDesc() {
		return mMerchandiseDesc;
	}

	public void setmMerchandiseDesc(String mMerchandiseDesc) {
		this.mMerchandiseDesc = mMerchandiseDesc;
	}

	public String getmClientAddress() {
		return mClientAddress;
	}

	public void setmClientAddress(String mClientAddress) {
		this.mClientAddress = mClientAddress;
	}

	public String getmSort() {
		return mSort;
	}

	public void setmSort(String mSort) {
		this.mSort = mSort;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	
}
