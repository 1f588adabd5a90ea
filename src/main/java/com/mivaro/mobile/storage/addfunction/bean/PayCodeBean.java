/*
 * Holds one line of a B2C order's barcode payment: order id, transfer number, document and
 * line-item numbers, customer name and mobile, goods name, amounts and quantity, payment status,
 * and whether its barcode was sent. Equality and hashing both use the B2C order id alone, so a
 * HashSet keeps only one line per order even when the line-item numbers differ.
 */
package com.mivaro.mobile.storage.addfunction.bean;

import com.mivaro.mobile.storage.addfunction.utils.StringUtils;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.PayCodeBean.java
 * @description: B2C条码明细Bean
 */
public class PayCodeBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String b2cOrderId;//B2c订单号
    private String postNo;//转交单号

    private String vbeln;//VBELN 单号

    private String orderItemId;//orderItemId 行项目号

    private String memName;//顾客姓名

    private String mobPhoneNum;//顾客手机

    private String cmmdtyName;//商品名称

    private String price;//商品金额

    private String saleQty;//商品数量

    private String salePrice;//商品价格

    private String paymentStatus;//支付状态
    
    /**
     * This is a primitive boolean, so it stays false until setSend is called.
     */
    private boolean isSend;//是否发送条码
    
    

    
    /**
     * Returns postNo after passing it through StringUtils.removeNullString, so callers read that
     * helper's result for the stored value rather than the field itself.
     */
    public String getPostNo() {
        return StringUtils.removeNullString(postNo);
    }

    public void setPostNo(String postNo) {
        this.postNo = postNo;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean isSend) {
        this.isSend = isSend;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getVbeln() {
        return vbeln;
    }

    public void setVbeln(String vbeln) {
        this.vbeln = vbeln;
    }

    public String getB2cOrderId() {
        return b2cOrderId;
    }

    public void setB2cOrderId(String b2cOrderId) {
        this.b2cOrderId = b2cOrderId;
    }

    public String getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(String saleQty) {
        this.saleQty = saleQty;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCmmdtyName() {
        return cmmdtyName;
    }

    public void setCmmdtyName(String cmmdtyName) {
        this.cmmdtyName = cmmdtyName;
    }

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) {
        this.memName = memName;
    }

    public String getMobPhoneNum() {
        return mobPhoneNum;
    }

    public void setMobPhoneNum(String mobPhoneNum) {
        this.mobPhoneNum = mobPhoneNum;
    }

    /**
     * Hashes the B2C order id, and an unset id hashes like an empty string. This agrees with
     * equals, which also looks only at the order id.
     */
    @Override
    public int hashCode() {
        return b2cOrderId == null ? "".hashCode() : b2cOrderId.hashCode();
    }

    /**
     * Requires the same runtime class, then compares order ids with String.equals called on this
     * bean's id. Example: lines for order A with item 10 and item 20 are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || this == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            PayCodeBean u = (PayCodeBean) o;
            return this.getB2cOrderId().equals(u.getB2cOrderId());
        }

    }

}
