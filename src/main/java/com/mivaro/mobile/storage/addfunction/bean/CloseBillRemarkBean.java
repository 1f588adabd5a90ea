/*
 * Pairs a remark key with its remark text for closing or rebooking a transfer bill. Both are plain
 * strings, and no equality is defined, so two beans with the same key stay distinct in
 * collections.
 */
package com.mivaro.mobile.storage.addfunction.bean;

import java.io.Serializable;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.CloseBillRemarkBean.java
 * @description: 转交单关闭改签备注
 */



public class CloseBillRemarkBean implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    private String remarkKey;
    private String remarkContent;
    public String getRemarkKey() {
        return remarkKey;
    }
    public void setRemarkKey(String remarkKey) {
        this.remarkKey = remarkKey;
    }
    public String getRemarkContent() {
        return remarkContent;
    }
    public void setRemarkContent(String remarkContent) {
        this.remarkContent = remarkContent;
    }
    
    
    

}
