/*
 * Holds one entry of the advance-contact list as strings: a transfer number, a separate
 * postPkNoList value, the consignee's name, address and phone, a staff id, and a goods description
 * and count. Its equals and hashCode treat two beans with the same phone and transfer number as
 * one, so a HashSet keeps a single bean per such pair.
 */
package com.mivaro.mobile.storage.addfunction.bean;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.AdvContactBean.java
 * @description: 提前电联列表
 */
public class AdvContactBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String postPkNo;//转交单号
    /**
     * Kept apart from postPkNo. Nothing in this class joins or splits it, and it plays no part in
     * equals or hashCode.
     */
    private String postPkNoList;
    private String clientName;//收货人姓名
    private String clientAddress;//收货人详细地址
    private String clientPhone;//收货人联系方式
    private String userId; //工号
    private String mdseDesc;// 商品描述

    // 商品数量
    private String mdseCount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPostPkNoList() {
        return postPkNoList;
    }

    public void setPostPkNoList(String postPkNoList) {
        this.postPkNoList = postPkNoList;
    }

    public String getPostPkNo() {
        return postPkNo;
    }

    public void setPostPkNo(String postPkNo) {
        this.postPkNo = postPkNo;
    }

    public String getMdseCount() {
        return mdseCount;
    }

    public void setMdseCount(String mdseCount) {
        this.mdseCount = mdseCount;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(String clientAddress) {
        this.clientAddress = clientAddress;
    }

    public String getMdseDesc() {
        return mdseDesc;
    }

    public void setMdseDesc(String mdseDesc) {
        this.mdseDesc = mdseDesc;
    }

    /**
     * Hashes the phone alone, and an unset phone hashes like an empty string. Equal beans always
     * share a phone, so they always share a hash. Example: two beans with phone A and transfer
     * numbers X and Y get the same hash but are not equal, so a HashSet keeps both.
     */
    @Override
    public int hashCode() {
        return clientPhone == null ? "".hashCode() : clientPhone.hashCode();
    }

    /**
     * Two beans are equal only when both the phone and the transfer number match. Either field may
     * be unset; two unset values count as matching.
     */
    @Override
    public boolean equals(Object o) {
        // The runtime class must match exactly, so a subclass instance never equals an
        // AdvContactBean.
        if (o == null || this == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            AdvContactBean u = (AdvContactBean) o;
            return (this.getClientPhone() == null ? u.getClientPhone() == null : this.getClientPhone().equals(u.getClientPhone()))
                    && (this.getPostPkNo() == null ? u.getPostPkNo() == null : this.getPostPkNo().equals(u.getPostPkNo()));
        }
    }

}
