/*
 * Holds the status fields shared by server responses; response types such as TMSJsonResult extend
 * it.
 */
package com.mivaro.mobile.storage.addfunction.bean;

import java.io.Serializable;

/**
 * 接口返回的公共字段：返回码、返回信息、提示语音、服务器时间。
 */
public class BaseBean implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * returnCode, returnMsg and currentTime have no setters, so only direct field access, such as
     * reflective deserialization, can fill them.
     */
    private String returnCode;// 返回码 S/E
    private String returnMsg;// 返回信息
    private String message;// 提示信息
    private String alertMusic;// 提示语音
    private String currentTime;// 服务器时间

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAlertMusic() {
        return alertMusic;
    }

    public void setAlertMusic(String alertMusic) {
        this.alertMusic = alertMusic;
    }

    public String getCurrentTime() {
        return currentTime;
    }

}
