/*
 * Holds one shipping record as strings: a shipping code and number, a set of merchandise and bill
 * values, three repay values, the user, modify type, create time, collected content, a cash repay
 * value and pacNum/pacTai, plus an int isSendData. Each named string field starts out holding a
 * literal. The seventeen-argument constructor replaces all of them except SHIPPING_NO, and the
 * setters replace any one. toString joins the values into one bracketed line but leaves isSendData
 * out. The fields are package-private, so code in the same package can read or write them without
 * the accessors.
 */
package com.mivaro.mobile.storage.pojo;

public final class ShippingModel {
	/**
	 * Every string field from here down to COLLECT_CONTENT starts as its literal text rather than
	 * null. So an object built with the no-argument constructor returns that text until a setter
	 * runs; for example, getSHIPPING_ID gives "shippingCode".
	 */
	String SHIPPING_ID = "shippingCode";
	/**
	 * Not among the constructor arguments, so after the seventeen-argument constructor it still
	 * reads "shippingNo" until setSHIPPING_NO is called.
	 */
	String SHIPPING_NO = "shippingNo";
	String SHIPPING_MUSTSENDMERCHANDISE = "mustSendMerchandise";
	String SHIPPING_MUSTCALLBACKMERCHANDISE = "mustCallBackMerchandise";
	String SHIPPING_MUSTCARRYDRAGBILL = "mustCarryDragBill";
	String SHIPPING_OLDEXCHANGEOFNEWBILL = "oldExchangeOfNewBill";
	String SHIPPING_MUSTCARRYINTENERTBILL = "mustCarryIntenertBill";
	String SHIPPING_MOVEPOSREPAY = "movePosRepay";
	String SHIPPING_TELEREPAY = "teleRepay";
	String SHIPPING_CASHREPAY = "cashRepay";
	String SHIPPING_USERID = "userId";
	String SHIPPING_MODIFYTYPE = "modifyType";
    String SHIPPING_CREATETIME = "createTime";
	String COLLECT_CONTENT = "shippingCollect";
	/**
	 * Separate from SHIPPING_CASHREPAY, with its own constructor argument (pCashRepayvalue) and
	 * its own accessor pair. Setting one leaves the other unchanged.
	 */
	String mCashRepayvalue;
	
	String pacNum;
	String pacTai;

	/**
	 * Defaults to 0 with the no-argument constructor. Only get and set touch it here, so any int
	 * value round-trips unchanged.
	 */
	int isSendData;
	
	
	public ShippingModel() {
		
	}

	/**
	 * Arguments are positional and all but one are String, so swapping two of them still compiles.
	 * Their order follows the field declarations except that SHIPPING_NO is skipped and the int
	 * isSend comes before pacNum, while its field is declared after pacTai.
	 */
	public ShippingModel(String shippingCode, String mustSendMerchandise,
						 String mustCallBackMerchandise, String mustCarryDragBill,
						 String oldExchangeOfNewBill, String mustCarryIntenertBill,
						 String movePosRepay, String teleRepay, String cashRepay,
						 String userId,String modifytype,String createTime,
						 String shippingCollect,String pCashRepayvalue,int isSend
						 ,String pacNum, String pacTai) {
		
		// The assignments are plain, with no null or format checks, so a null argument is stored
		// and later prints as "null" in toString.
		SHIPPING_ID = shippingCode;
		SHIPPING_MUSTSENDMERCHANDISE = mustSendMerchandise;
		SHIPPING_MUSTCALLBACKMERCHANDISE = mustCallBackMerchandise;
		SHIPPING_MUSTCARRYDRAGBILL = mustCarryDragBill;
		SHIPPING_OLDEXCHANGEOFNEWBILL = oldExchangeOfNewBill;
		SHIPPING_MUSTCARRYINTENERTBILL = mustCarryIntenertBill;
		SHIPPING_MOVEPOSREPAY = movePosRepay;
		SHIPPING_TELEREPAY = teleRepay;
		SHIPPING_CASHREPAY = cashRepay;
		SHIPPING_USERID = userId;
		SHIPPING_MODIFYTYPE = modifytype;
		SHIPPING_CREATETIME = createTime;
		COLLECT_CONTENT = shippingCollect;
		mCashRepayvalue = pCashRepayvalue;
		isSendData = isSend;
		// this. is required on these two lines because the parameters share the fields' names. The
		// other assignments need no qualifier because their parameter names differ.
		this.pacNum = pacNum;
		this.pacTai = pacTai;
	
	}

	@Override
	public String toString() {
		// Lists every string field, including SHIPPING_NO, pacNum and pacTai, in declaration
		// order; isSendData is not printed. The separator before pacTai has no space after its
		// comma, unlike the others.
		return "ShippingModel [SHIPPING_ID=" + SHIPPING_ID + ", SHIPPING_NO="
				+ SHIPPING_NO + ", SHIPPING_MUSTSENDMERCHANDISE="
				+ SHIPPING_MUSTSENDMERCHANDISE
				+ ", SHIPPING_MUSTCALLBACKMERCHANDISE="
				+ SHIPPING_MUSTCALLBACKMERCHANDISE
				+ ", SHIPPING_MUSTCARRYDRAGBILL=" + SHIPPING_MUSTCARRYDRAGBILL
				+ ", SHIPPING_OLDEXCHANGEOFNEWBILL="
				+ SHIPPING_OLDEXCHANGEOFNEWBILL
				+ ", SHIPPING_MUSTCARRYINTENERTBILL="
				+ SHIPPING_MUSTCARRYINTENERTBILL + ", SHIPPING_MOVEPOSREPAY="
				+ SHIPPING_MOVEPOSREPAY + ", SHIPPING_TELEREPAY="
				+ SHIPPING_TELEREPAY + ", SHIPPING_CASHREPAY="
				+ SHIPPING_CASHREPAY + ", SHIPPING_USERID=" + SHIPPING_USERID
				+ ", SHIPPING_MODIFYTYPE=" + SHIPPING_MODIFYTYPE
				+ ", SHIPPING_CREATETIME=" + SHIPPING_CREATETIME
				+ ", COLLECT_CONTENT=" + COLLECT_CONTENT
				+ ", mCashRepayvalue=" + mCashRepayvalue + ", pacNum="
				+pacNum + ",pacTai=" + pacTai +"]";
	}

	public String getmCashRepayvalue() {
		return mCashRepayvalue;
	}

	public void setmCashRepayvalue(String mCashRepayvalue) {
		this.mCashRepayvalue = mCashRepayvalue;
	}

	public String getSHIPPING_MODIFYTYPE() {
		return SHIPPING_MODIFYTYPE;
	}

	public void setSHIPPING_MODIFYTYPE(String sHIPPING_MODIFYTYPE) {
		SHIPPING_MODIFYTYPE = sHIPPING_MODIFYTYPE;
	}

	public String getSHIPPING_CREATETIME() {
		return SHIPPING_CREATETIME;
	}

	public void setSHIPPING_CREATETIME(String sHIPPING_CREATETIME) {
		SHIPPING_CREATETIME = sHIPPING_CREATETIME;
	}

	public String getCOLLECT_CONTENT() {
		return COLLECT_CONTENT;
	}

	public void setCOLLECT_CONTENT(String cOLLECT_CONTENT) {
		COLLECT_CONTENT = cOLLECT_CONTENT;
	}

	public String getSHIPPING_ID() {
		return SHIPPING_ID;
	}

	public void setSHIPPING_ID(String sHIPPING_ID) {
		SHIPPING_ID = sHIPPING_ID;
	}

	/**
	 * Returns the literal "shippingNo" until setSHIPPING_NO stores a value, whichever constructor
	 * built the object.
	 */
	public String getSHIPPING_NO() {
		return SHIPPING_NO;
	}

	public void setSHIPPING_NO(String sHIPPING_NO) {
		SHIPPING_NO = sHIPPING_NO;
	}

	public String getSHIPPING_MUSTSENDMERCHANDISE() {
		return SHIPPING_MUSTSENDMERCHANDISE;
	}

	public void setSHIPPING_MUSTSENDMERCHANDISE(String sHIPPING_MUSTSENDMERCHANDISE) {
		SHIPPING_MUSTSENDMERCHANDISE = sHIPPING_MUSTSENDMERCHANDISE;
	}

	public String getSHIPPING_MUSTCALLBACKMERCHANDISE() {
		return SHIPPING_MUSTCALLBACKMERCHANDISE;
	}

	public void setSHIPPING_MUSTCALLBACKMERCHANDISE(
			String sHIPPING_MUSTCALLBACKMERCHANDISE) {
		SHIPPING_MUSTCALLBACKMERCHANDISE = sHIPPING_MUSTCALLBACKMERCHANDISE;
	}

	public String getSHIPPING_MUSTCARRYDRAGBILL() {
		return SHIPPING_MUSTCARRYDRAGBILL;
	}

	public void setSHIPPING_MUSTCARRYDRAGBILL(String sHIPPING_MUSTCARRYDRAGBILL) {
		SHIPPING_MUSTCARRYDRAGBILL = sHIPPING_MUSTCARRYDRAGBILL;
	}

	public String getSHIPPING_OLDEXCHANGEOFNEWBILL() {
		return SHIPPING_OLDEXCHANGEOFNEWBILL;
	}

	public void setSHIPPING_OLDEXCHANGEOFNEWBILL(
			String sHIPPING_OLDEXCHANGEOFNEWBILL) {
		SHIPPING_OLDEXCHANGEOFNEWBILL = sHIPPING_OLDEXCHANGEOFNEWBILL;
	}

	public String getSHIPPING_MUSTCARRYINTENERTBILL() {
		return SHIPPING_MUSTCARRYINTENERTBILL;
	}

	public void setSHIPPING_MUSTCARRYINTENERTBILL(
			String sHIPPING_MUSTCARRYINTENERTBILL) {
		SHIPPING_MUSTCARRYINTENERTBILL = sHIPPING_MUSTCARRYINTENERTBILL;
	}

	public String getSHIPPING_MOVEPOSREPAY() {
		return SHIPPING_MOVEPOSREPAY;
	}

	public void setSHIPPING_MOVEPOSREPAY(String sHIPPING_MOVEPOSREPAY) {
		SHIPPING_MOVEPOSREPAY = sHIPPING_MOVEPOSREPAY;
	}

	public String getSHIPPING_TELEREPAY() {
		return SHIPPING_TELEREPAY;
	}

	public void setSHIPPING_TELEREPAY(String sHIPPING_TELEREPAY) {
		SHIPPING_TELEREPAY = sHIPPING_TELEREPAY;
	}

	public String getSHIPPING_CASHREPAY() {
		return SHIPPING_CASHREPAY;
	}

	public void setSHIPPING_CASHREPAY(String sHIPPING_CASHREPAY) {
		SHIPPING_CASHREPAY = sHIPPING_CASHREPAY;
	}

	public String getSHIPPING_USERID() {
		return SHIPPING_USERID;
	}

	public void setSHIPPING_USERID(String sHIPPING_USERID) {
		SHIPPING_USERID = sHIPPING_USERID;
	}

	public int getIsSendData() {
		return isSendData;
	}

	public void setIsSendData(int isSendData) {
		this.isSendData = isSendData;
	}

	public String getPacNum() {
		return pacNum;
	}

	public void setPacNum(String pacNum) {
		this.pacNum = pacNum;
	}

	public String getPacTai() {
		return pacTai;
	}

	public void setPacTai(String pacTai) {
		this.pacTai = pacTai;
	}
	
	
	
}
