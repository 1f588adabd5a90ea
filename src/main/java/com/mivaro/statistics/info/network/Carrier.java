/*
 * Plain String constants, so compare them with equals; DeviceInfoUtil.getProvidersName returns one
 * of these four.
 */
package com.mivaro.statistics.info.network;

/**
 * 运营商：中国移动、中国电信、中国联通、未知
 */
public final class Carrier {
    public static final String CMC = "CMC";
    public static final String CTC = "CTC";
    public static final String CUC = "CUC";
    public static final String UNKNOWN = "UNKNOWN";
}
