/*
 * Groups one B2C order's barcode payment: the order id, a total price string, a payment status and
 * the list of per-line PayCodeBean details. The total is stored rather than computed, so nothing
 * here keeps it in step with the prices in the list.
 */
package com.mivaro.mobile.storage.addfunction.bean;

import java.util.List;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.PayCodeB2CBean.java
 * @description: B2C条码Bean
 */
public class PayCodeB2CBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String b2cOrderId;//B2c订单号

    private String totalPrice;//合计金额

    private String paymentStatus;//支付状态

    /**
     * The list is stored as given, and the getter returns that same list, so changes made through
     * it affect this bean.
     */
    private List<PayCodeBean> listPayCodeBean;//条码明细

    
    
    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public List<PayCodeBean> getListPayCodeBean() {
        return listPayCodeBean;
    }

    public void setListPayCodeBean(List<PayCodeBean> listPayCodeBean) {
        this.listPayCodeBean = listPayCodeBean;
    }

    public String getB2cOrderId() {
        return b2cOrderId;
    }

    public void setB2cOrderId(String b2cOrderId) {
        this.b2cOrderId = b2cOrderId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

}
