/*
 * Holds the order details fetched when an order is re-entered: goods name and quantity, order
 * count and amount, a code-type flag, an isdhjt flag, and clearing and trade identifiers. Every
 * value is an unparsed string, including the quantities and amount, so conversion is left to
 * callers. It neither extends BaseBean nor implements Serializable, and it defines no equality.
 */
package com.mivaro.mobile.storage.addfunction.bean;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.SearchMessage.java
 * @description: 补单时获取订单信息
 */
public class SearchMessage {

    private String goodsName;// 货物名称
    private String goodsQuantity;// 货物数量
    private String orderQuantity;// 订单数量
    private String amount;// 订单金额
    private String codno;// 新旧码标识
    /**
     * isdhjt is a string, not a boolean, so whoever fills it decides which values mean yes or no.
     * Nothing here checks them.
     */
    private String isdhjt;// 是否是代汇交易
    private String clearMerchantid;// 结算流水(细码流水)
    private String clearTerminalid;// 清算终端号(银联批次号)
    /**
     * tracedhjt and tradeName mirror tracedhjt and tradename in BankPayMessage, but the accessor
     * names differ in case (getTradeName versus getTradename). Copying between the two classes
     * therefore needs explicit calls.
     */
    private String tracedhjt;// 代汇交易流水号
    private String tradeName;// 代汇交易单号

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsQuantity() {
        return goodsQuantity;
    }

    public void setGoodsQuantity(String goodsQuantity) {
        this.goodsQuantity = goodsQuantity;
    }

    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderQuantity() {
        return orderQuantity;
    }

    public void setOrderQuantity(String orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public String getCodno() {
        return codno;
    }

    public void setCodno(String codno) {
        this.codno = codno;
    }

    public String getIsdhjt() {
        return isdhjt;
    }

    public void setIsdhjt(String isdhjt) {
        this.isdhjt = isdhjt;
    }

    public String getClearMerchantid() {
        return clearMerchantid;
    }

    public void setClearMerchantid(String clearMerchantid) {
        this.clearMerchantid = clearMerchantid;
    }

    public String getClearTerminalid() {
        return clearTerminalid;
    }

    public void setClearTerminalid(String clearTerminalid) {
        this.clearTerminalid = clearTerminalid;
    }

    public String getTracedhjt() {
        return tracedhjt;
    }

    public void setTracedhjt(String tracedhjt) {
        this.tracedhjt = tracedhjt;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

}
