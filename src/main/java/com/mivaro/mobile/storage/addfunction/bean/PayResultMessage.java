/*
 * Carries the fields of one card payment as text, exactly as received, with getters and setters
 * and no checks or conversions.
 */
package com.mivaro.mobile.storage.addfunction.bean;

/**
 * POS刷卡支付返回的交易信息。
 */
public class PayResultMessage {

    /**
     * Kept as a string, so callers format or parse the amount themselves; nothing here fixes its
     * unit or its decimal places.
     */
    private String amount;// 交易金额
    private String traceNo;// 终端交易流水号
    private String referenceNo;// 终端参考号
    private String cardNo;// 卡号
    private String issuerId;// 交易代理机构标识码
    private String issue;// 发卡行标识码
    /**
     * Date and time are separate strings; join them in that order when a single timestamp is
     * needed.
     */
    private String date;// 交易日期（yyyyMMdd）
    private String time;// 交易时间（hhmmss）

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getIssuerId() {
        return issuerId;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
