/*
 * Carries the outcome of handling one advance-contact entry: the transfer number it refers to, a
 * processing status, an appointment date and time as separate strings, and a remark. It has no
 * equals or hashCode of its own, so two results compare by identity.
 */
package com.mivaro.mobile.storage.addfunction.bean;

import java.io.Serializable;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.AdvContactResultBean.java
 * @description: 提前电联结果
 */
public class AdvContactResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String postPkNo;//转交单号
    private String procStatus;//处理状态
    /**
     * Date and time stay separate strings, and this class does not parse, join or validate them.
     */
    private String nextDate;//预约日期
    private String nextTime;//预约时间
    private String procRemark;//备注


    public String getPostPkNo() {
        return postPkNo;
    }

    public void setPostPkNo(String postPkNo) {
        this.postPkNo = postPkNo;
    }

    public String getProcStatus() {
        return procStatus;
    }

    public void setProcStatus(String procStatus) {
        this.procStatus = procStatus;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getNextTime() {
        return nextTime;
    }

    public void setNextTime(String nextTime) {
        this.nextTime = nextTime;
    }

    public String getProcRemark() {
        return procRemark;
    }

    public void setProcRemark(String procRemark) {
        this.procRemark = procRemark;
    }
}
