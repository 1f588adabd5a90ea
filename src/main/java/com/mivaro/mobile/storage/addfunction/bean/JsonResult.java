/*
 * Generic holder that adds to BaseBean a voice string, an inStation string and four lists that all
 * use the same element type T. Because every list shares T, one instance carries only one element
 * type: a JsonResult<AdvContactBean> cannot hold other bean types in payOrderList.
 */
package com.mivaro.mobile.storage.addfunction.bean;

import java.util.List;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.JsonResult.java
 */
public class JsonResult<T> extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * voice and inStation are plain strings that this class does not interpret.
     */
    private String voice;

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    private String inStation;

    public String getInStation() {
        return inStation;
    }

    public void setInStation(String inStation) {
        this.inStation = inStation;
    }

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    private List<T> depotStationList;

    public List<T> getDepotStationList() {
        return depotStationList;
    }

    public void setDepotStationList(List<T> depotStationList) {
        this.depotStationList = depotStationList;
    }
    //支付确认码上传支付状态集合
    private List<T> payOrderList;
    
    public List<T> getPayOrderList() {
        return payOrderList;
    }

    public void setPayOrderList(List<T> payOrderList) {
        this.payOrderList = payOrderList;
    }
    //提前电联List
    private List<T> advContactList;
    public List<T> getAdvContactList() {
        return advContactList;
    }

    public void setAdvContactList(List<T> advContactList) {
        this.advContactList = advContactList;
    }

}
