/*
 * Holds one leave-station record: a delivery number, a new carrier number, an order-change code
 * and a package number. Equality is decided by the delivery and package numbers.
 */
package com.mivaro.mobile.storage.addfunction.bean;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.LeaveSiteBean.java
 * @description: 离站
 */
public class LeaveSiteBean extends BaseBean {


    private static final long serialVersionUID = 1L;
    private String deliveryno;//交货单号
    private String newShpmntNo;//新的承运单号
    private String orderChangeCode;//转单标识
    private String packageNo;//正向配送单号
    
    
    
    public String getPackageNo() {
        return packageNo;
    }
    public void setPackageNo(String packageNo) {
        this.packageNo = packageNo;
    }
    public String getDeliveryno() {
        return deliveryno;
    }
    public void setDeliveryno(String deliveryno) {
        this.deliveryno = deliveryno;
    }
    public String getNewShpmntNo() {
        return newShpmntNo;
    }
    public void setNewShpmntNo(String newShpmntNo) {
        this.newShpmntNo = newShpmntNo;
    }
    public String getOrderChangeCode() {
        return orderChangeCode;
    }
    public void setOrderChangeCode(String orderChangeCode) {
        this.orderChangeCode = orderChangeCode;
    }
    
    /**
     * Two beans are equal only if they are of the exact same class and their delivery numbers and
     * package numbers match. The new carrier number and order-change code are ignored. Both
     * numbers are compared by calling equals on this bean's values.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || this == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            LeaveSiteBean u = (LeaveSiteBean) o;
            return this.getDeliveryno().equals(u.getDeliveryno()) && this.getPackageNo().equals(u.getPackageNo());
        }
    }

}
