/*
 * Collects what is sent when a transfer bill is closed: the bill number and staff id, the close
 * type, a pickup code, a remark and next time, up to three rejection image references, the
 * coordinates where it was closed, and receipt and packaging-recycle marks. Every value is a
 * string and none is checked here, so deciding which fields are required and what formats they
 * take is left to the caller. It implements Serializable directly with a fixed serialVersionUID.
 */
package com.mivaro.mobile.storage.addfunction.bean;

import java.io.Serializable;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.CloseBillBean.java
 * @description: 转交单关闭前接口Bean
 */

public class CloseBillBean implements Serializable {

    /**
     * This value is kept fixed so that serialized instances still deserialize after compatible
     * changes, such as adding a field. Changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    

    private String postPkNo;// 转交单号
    private String userId;
    private String closeType;// 关闭方式
    private String shippingCode;//提货码

    private String remark;// 备注
    private String closeNextTimeTime;// 下次时间
    /**
     * Three fixed slots stand in for a list. A caller with fewer images leaves the rest null, and
     * a fourth image has nowhere to go.
     */
    private String closeRejectImage1;//拒收影像1
    private String closeRejectImage2;//拒收影像2
    private String closeRejectImage3;//拒收影像3
    /**
     * Coordinates are strings, so there is no range check or number parsing here. Latitude and
     * longitude are set independently, and either may be left unset.
     */
    private String closeLatitude;//关闭纬度
    private String closeLongitude;//关闭经度
    private String site;//回执单托寄物标记
    /**
     * regardNum is a count kept as a string, so nothing here stops non-numeric text.
     */
    private String regardNum;//回执单张数
    private String regardSign;//回执单签收标记
    private String recycleMark;//包装回收标记

    public String getShippingCode() {
        return shippingCode;
    }
    public void setShippingCode(String shippingCode) {
        this.shippingCode = shippingCode;
    }

    

    public String getPostPkNo() {
        return postPkNo;
    }

    public void setPostPkNo(String postPkNo) {
        this.postPkNo = postPkNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCloseType() {
        return closeType;
    }

    public void setCloseType(String closeType) {
        this.closeType = closeType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCloseNextTimeTime() {
        return closeNextTimeTime;
    }

    public void setCloseNextTimeTime(String closeNextTimeTime) {
        this.closeNextTimeTime = closeNextTimeTime;
    }

    public String getCloseRejectImage1() {
        return closeRejectImage1;
    }

    public void setCloseRejectImage1(String closeRejectImage1) {
        this.closeRejectImage1 = closeRejectImage1;
    }

    public String getCloseRejectImage2() {
        return closeRejectImage2;
    }

    public void setCloseRejectImage2(String closeRejectImage2) {
        this.closeRejectImage2 = closeRejectImage2;
    }

    public String getCloseRejectImage3() {
        return closeRejectImage3;
    }

    public void setCloseRejectImage3(String closeRejectImage3) {
        this.closeRejectImage3 = closeRejectImage3;
    }

    public String getCloseLatitude() {
        return closeLatitude;
    }

    public void setCloseLatitude(String closeLatitude) {
        this.closeLatitude = closeLatitude;
    }

    public String getCloseLongitude() {
        return closeLongitude;
    }

    public void setCloseLongitude(String closeLongitude) {
        this.closeLongitude = closeLongitude;
    }

    public String getSite() {
        return site;
    }
    public void setSite(String site) {
        this.site = site;
    }

    public String getRegardNum() {
        return regardNum;
    }
    public void setRegardNum(String regardNum) {
        this.regardNum = regardNum;
    }

    public String getRegardSign() {
        return regardSign;
    }
    public void setRegardSign(String regardSign) {
        this.regardSign = regardSign;
    }

    public String getRecycleMark() {
        return recycleMark;
    }
    public void setRecycleMark(String recycleMark) {
        this.recycleMark = recycleMark;
    }
}
