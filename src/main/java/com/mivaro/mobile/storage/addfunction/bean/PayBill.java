/*
 * Describes one bill to be paid as strings: payment type, a POS bill number, the bill-number type
 * and number, the goods count and name, the amount owed and a postNo. It neither extends BaseBean
 * nor implements Serializable, and it defines no equality.
 */
package com.mivaro.mobile.storage.addfunction.bean;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.PayBill.java
 * @description:支付账单对象
 */
public class PayBill {

    private String payMentType;
    private String posBillNum;
    private String payBillNoType;
    private String payBillNo;
    private String merchandiseCount;
    private String arrear;
    private String merchandiseName;
    private String postNo;

    public String getPayMentType() {
        return payMentType;
    }
    public void setPayMentType(String payMentType) {
        this.payMentType = payMentType;
    }
    public String getPosBillNum() {
        return posBillNum;
    }
    public void setPosBillNum(String posBillNum) {
        this.posBillNum = posBillNum;
    }
    public String getPayBillNoType() {
        return payBillNoType;
    }
    public void setPayBillNoType(String payBillNoType) {
        this.payBillNoType = payBillNoType;
    }
    public String getPayBillNo() {
        return payBillNo;
    }
    public void setPayBillNo(String payBillNo) {
        this.payBillNo = payBillNo;
    }
    public String getMerchandiseCount() {
        return merchandiseCount;
    }
    /**
     * The parameter is named billCount, but it sets merchandiseCount, which is the value
     * getMerchandiseCount returns.
     */
    public void setMerchandiseCount(String billCount) {
        this.merchandiseCount = billCount;
    }
    public String getArrear() {
        return arrear;
    }
    public void setArrear(String arrear) {
        this.arrear = arrear;
    }
    public String getMerchandiseName() {
        return merchandiseName;
    }
    public void setMerchandiseName(String merchandiseName) {
        this.merchandiseName = merchandiseName;
    }
    public String getPostNo() {
        return postNo;
    }
    /**
     * Takes a parameter named postPkNo and stores it as postNo, so a postPkNo value from the other
     * beans is passed in here.
     */
    public void setPostNo(String postPkNo) {
        this.postNo = postPkNo;
    }
}
