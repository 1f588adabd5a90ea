package com.mivaro.mobile.sdk.configuration;

/**
 * 当前设备硬件信息
 *
 */
public class DeviceInfos {
    // 手机IMEI信息
    public static String PHONE_IMEI;
    // 手机号码
    public static String PHONE_NUMBER;
    // SDK版本
    public static String SDK_VERSION;
    // 品牌
    public static String BRAND;
    // 手机型号
    public static String MODEL;
    // 运营商信息
    public static String CARRIER;
    /**
     * Filled in elsewhere; every field stays null until set, so readers should expect null.
     */
    public static String DEVICE;
    // 主板
    public static String HARDWARE_INFO;
    // CPU 指令集
    public static String CPU_ABI;


}
