package com.mivaro.mobile.storage.addfunction.bean;

/**
 * 包裹集中收取回缴
 * 
 */
public class PackageReceiveBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * The numbers below are all text, so leading zeros are kept.
     */
    private String shpmntno;// 承运单号

    private String packId;// 条形码

    private String packagecustomer;// 客户单号

    private String packagetransp;// 大网单号

    /**
     * Weight is a string with no unit fixed here.
     */
    private String weight;// 重量

    private String packStatus;// 包裹状态

    private String lineid;// 线路ID

    private String enterStatus;// 入库状态

    private String alertMsg;// 入库提示信息

    /**
     * Starts false. It is not part of the data sent to the server and is flipped as each package
     * is scanned.
     */
    private boolean isScaned = false;

    /**
     * 是否已扫到
     * 
     * @return the isScaned
     */
    public boolean isScaned() {
        return isScaned;
    }

    /**
     * 设置是否已扫描
     * 
     * @param isScaned the isScaned to set
     */
    public void setScaned(boolean isScaned) {
        this.isScaned = isScaned;
    }

    /**
     * 获取客户单号
     * 
     * @return the packagecustomer
     */
    public String getPackagecustomer() {
        return packagecustomer;
    }

    /**
     * 设置客户单号
     * 
     * @param packagecustomer the packagecustomer to set
     */
    public void setPackagecustomer(String packagecustomer) {
        this.packagecustomer = packagecustomer;
    }

    /**
     * 获取条形码
     * 
     * @return the packId
     */
    public String getPackId() {
        return packId;
    }

    /**
     * 设置条形码
     * 
     * @param packId the packId to set
     */
    public void setPackId(String packId) {
        this.packId = packId;
    }

    /**
     * 获取入库提示信息
     * 
     * @return the alertMsg
     */
    public String getAlertMsg() {
        return alertMsg;
    }

    /**
     * 设置入库提示信息
     * 
     * @param alertMsg the alertMsg to set
     */
    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }

    /**
     * 获取入库状态
     * 
     * @return the enterStatus
     */
    public String getEnterStatus() {
        return enterStatus;
    }

    /**
     * 设置入库状态
     * 
     * @param enterStatus the enterStatus to set
     */
    public void setEnterStatus(String enterStatus) {
        this.enterStatus = enterStatus;
    }

    /**
     * 获取线路id
     * 
     * @return the lineid
     */
    public String getLineid() {
        return lineid;
    }

    /**
     * 设置线路ID
     * 
     * @param lineid the lineid to set
     */
    public void setLineid(String lineid) {
        this.lineid = lineid;
    }

    /**
     * 获取包裹状态
     * 
     * @return the packStatus
     */
    public String getPackStatus() {
        return packStatus;
    }

    /**
     * 设置包裹状态
     * 
     * @param packStatus the packStatus to set
     */
    public void setPackStatus(String packStatus) {
        this.packStatus = packStatus;
    }

    /**
     * 获取大网单号
     * 
     * @return the packagetransp
     */
    public String getPackagetransp() {
        return packagetransp;
    }

    /**
     * 设置大网单号
     * 
     * @param packagetransp the packagetransp to set
     */
    public void setPackagetransp(String packagetransp) {
        this.packagetransp = packagetransp;
    }

    /**
     * 获取承运单号
     * 
     * @return the shpmntno
     */
    public String getShpmntno() {
        return shpmntno;
    }

    /**
     * 设置承运单号
     * 
     * @param shpmntno the shpmntno to set
     */
    public void setShpmntno(String shpmntno) {
        this.shpmntno = shpmntno;
    }

    /**
     * 获取重量
     * 
     * @return the weight
     */
    public String getWeight() {
        return weight;
    }

    /**
     * 设置重量
     * 
     * @param weight the weight to set
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }
}
