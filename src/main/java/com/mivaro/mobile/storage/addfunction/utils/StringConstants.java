/*
 * Shared constants: keys for reading an API result's code and message, day-range selectors,
 * activity request and result codes, POS payment states, payment-type codes and label prefixes for
 * bill numbers.
 */
package com.mivaro.mobile.storage.addfunction.utils;

/**
 * 公用静态变量
 */
public class StringConstants {

    // api返回结果字符串
    public static String RETURN_CODE = "returnCode";
    public static String RETURN_MSG = "returnMsg";

    // 时间区间判断
    public static int DAY_ALL = 0;              // 全部
    public static int DAY_ONE_WEEK = 1;
    public static int DAY_TWO_WEEKS = 2;
    public static int DAY_MORE = 3;

    //  result of activity
    public static int SET_RESULT = 100;

    public static int REQUEST_CODE = 66;
    public static int RESULT_CODE = 88;

    // POS支付状态
    public static final int POS_NEED_PAY = 1;
    public static final int POS_PAYED = 2;
    // 扫码支付（二维码）
    public static String PAY_QRCODE = "09";
    // POS支付
    public static String PAY_POS = "02";

    /**
     * Both labels end with a full-width colon, so a number can follow directly.
     */
    public static final String BILL_TYPE_MERGE = "合并单号:";
    public static final String BILL_TYPE_OMS = "OMS单号:";

}
