/*
 * Holds one bank-card payment record as plain strings: the payment trace, amount, batch and
 * reference numbers, card number, issuer, timestamps, clearing data and two trade identifiers. It
 * neither extends BaseBean nor implements Serializable, and it defines no equals or hashCode, so
 * instances compare by identity. Each field is only stored and returned through its own accessor
 * pair.
 */
package com.mivaro.mobile.storage.addfunction.bean;

/**
 * @className:com.mivaro.mobile.storage.addfunction.bean.BankPayMessage.java
 * @description: 获取银联支付信息
 */
public class BankPayMessage {
    private String paytrace;// 支付流水
    /**
     * The amount is a string, and nothing here parses it or handles currency, so callers must
     * convert it themselves.
     */
    private String amount;// 支付金额
    private String batchno;// 批次号
    /**
     * The data field pairs with the time field further down. Both are plain strings with no format
     * enforced.
     */
    private String data;// 银联日期
    private String referenceNo;// 银联参考号
    private String cardNo;// 卡号
    private String issuername;// 发卡行名称
    private String successtime;// 银联时间
    private String cleardate;// 清算日期
    /**
     * querytrace, clearmerchantid, clearterminalid, time, traceNo, issuerId and issue carry no
     * comment, and each is only stored and returned.
     */
    private String querytrace;
    private String clearmerchantid;
    private String clearterminalid;
    private String time;
    private String traceNo;
    private String issuerId;
    private String issue;
    private String tradename;// 代汇交账单号
    private String tracedhjt;// 代汇交账流水号
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaytrace() {
        return paytrace;
    }

    public void setPaytrace(String paytrace) {
        this.paytrace = paytrace;
    }

    public String getBatchno() {
        return batchno;
    }

    public void setBatchno(String batchno) {
        this.batchno = batchno;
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

    public String getIssuername() {
        return issuername;
    }
    public void setIssuername(String issuername) {
        this.issuername = issuername;
    }

    public String getSuccesstime() {
        return successtime;
    }

    public void setSuccesstime(String successtime) {
        this.successtime = successtime;
    }

    public String getCleardate() {
        return cleardate;
    }

    public void setCleardate(String cleardate) {
        this.cleardate = cleardate;
    }

    public String getQuerytrace() {
        return querytrace;
    }

    public void setQuerytrace(String querytrace) {
        this.querytrace = querytrace;
    }
    public String getClearmerchantid() {
        return clearmerchantid;
    }

    public void setClearmerchantid(String clearmerchantid) {
        this.clearmerchantid = clearmerchantid;
    }

    public String getClearterminalid() {
        return clearterminalid;
    }

    public void setClearterminalid(String clearterminalid) {
        this.clearterminalid = clearterminalid;
    }
    
    /**
     * The two trade fields are set independently, and nothing here requires them to be filled
     * together.
     */
    public String getTracedhjt() {
		return tracedhjt;
	}

	public void setTracedhjt(String tracedhjt) {
		this.tracedhjt = tracedhjt;
	}

	public String getTradename() {
		return tradename;
	}

	public void setTradename(String tradename) {
		this.tradename = tradename;
	}

	public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
    /**
     * time is independent of successtime, so setting one leaves the other unchanged.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
