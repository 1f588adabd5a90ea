/*
 * Plain String constants compared with equals; DeviceInfoUtil.getConnectType returns the mobile
 * values and WIFI, while its NONE exists only in DeviceInfoUtil.NetType.
 */
package com.mivaro.statistics.info.network;

/**
 * 连接方式，取值与 DeviceInfoUtil.getConnectType 的返回值相同
 */
public final class NetType {
    public static final String WIFI = "WIFI";
    public static final String NET_4G = "4G";
    public static final String NET_3G = "3G";
    public static final String NET_2G = "2G";
    public static final String NET_OTHER = "OTHER";
    public static final String NET_UNKNOWN = "UNKNOWN";
}
