/*
 * Holds one pick-and-deliver task: group id, delivery number, customer number, address, two name
 * fields, state and planned delivery time. Equality compares the delivery number and customer
 * number through Android's TextUtils.equals, which accepts nulls. The hash uses the delivery
 * number only.
 */
package com.mivaro.mobile.storage.addfunction.bean;

import android.text.TextUtils;

/**
 * 拣货配送任务
 */

public class PickUpGoodsBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String GROUP_ID;// 组ID

    private String DELIVERYNO;// 大网单号

    private String PACKAGECUSTOMER;// 客户单号

    private String ADDRESS;// 客户地址

    /**
     * RNAME and CUSTOMERNAME are separate fields, each with its own accessors, so setting one
     * leaves the other unchanged.
     */
    private String RNAME;// 客户名称

    private String STATE;// 状态

    private String DATEARRIVALPLANNED;// 配送时间

    private String CUSTOMERNAME;// 客户姓名

    public String getCUSTOMERNAME() {
        return CUSTOMERNAME;
    }

    public void setCUSTOMERNAME(String cUSTOMERNAME) {
        CUSTOMERNAME = cUSTOMERNAME;
    }

    public String getDATEARRIVALPLANNED() {
        return DATEARRIVALPLANNED;
    }

    public void setDATEARRIVALPLANNED(String dATEARRIVALPLANNED) {
        DATEARRIVALPLANNED = dATEARRIVALPLANNED;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }

    public String getGROUP_ID() {
        return GROUP_ID;
    }

    public void setGROUP_ID(String GROUP_ID) {
        this.GROUP_ID = GROUP_ID;
    }

    public String getDELIVERYNO() {
        return DELIVERYNO;
    }

    public void setDELIVERYNO(String dELIVERYNO) {
        DELIVERYNO = dELIVERYNO;
    }

    public String getPACKAGECUSTOMER() {
        return PACKAGECUSTOMER;
    }

    public void setPACKAGECUSTOMER(String pACKAGECUSTOMER) {
        PACKAGECUSTOMER = pACKAGECUSTOMER;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String aDDRESS) {
        ADDRESS = aDDRESS;
    }

    public String getRNAME() {
        return RNAME;
    }

    public void setRNAME(String rNAME) {
        RNAME = rNAME;
    }

    /**
     * Hashes only the delivery number, and an unset one hashes like an empty string. Equal beans
     * share a delivery number, so they share a hash. Example: delivery D with customer numbers C1
     * and C2 hashes alike in both cases, but the two beans are not equal.
     */
    @Override
    public int hashCode() {
        return DELIVERYNO == null ? "".hashCode() : DELIVERYNO.hashCode();
    }

    /**
     * Equal only when both the delivery number and the customer number match; an unset one matches
     * only an unset one.
     */
    @Override
    public boolean equals(Object o) {
        // The runtime class must match exactly, so a subclass instance never equals a
        // PickUpGoodsBean.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            PickUpGoodsBean u = (PickUpGoodsBean) o;
            return TextUtils.equals(this.getDELIVERYNO(), u.getDELIVERYNO()) && TextUtils.equals(this.getPACKAGECUSTOMER(), u.getPACKAGECUSTOMER());
        }
    }
}
