/*
 * Exposes the native proxy library to Java. Native entry points start the proxy, apply
 * configuration, report activity, and receive background, network-type and carrier-change updates.
 * init decides whether the library is in use: it calls maainit only when enabled, and it records
 * that choice in a flag that setBackground checks before it calls into native code. The network
 * update methods are gated instead on MaaConfig.sdkReady. They translate string constants into the
 * numeric codes or carrier names that the native side takes.
 */
package com.mivaro.maa.utils;

import com.mivaro.maa.MaaConfig;
import com.mivaro.maa.log.LogUtil;
import com.mivaro.statistics.info.network.Carrier;
import com.mivaro.statistics.info.network.NetType;

/**
 * JNI Abstraction
 */
public final class HookUtils {

    private static String TAG = HookUtils.class.getSimpleName();
    private static boolean initialized = false;

    public native static int startProxy(String cfg);

    /**
     * Passes the string unchanged to the native startProxy and returns its result.
     */
    public static int startProxyFor(String url) {
        return startProxy(url);
    }

    public native static int snpxActive();

    public native static int SetSnpxConfig(String cfg);

    public static void setBackground(int back) {
        if (initialized) {
            setAppBckgroundFlag(back);
        } else {
            LogUtil.debug(TAG, "该函数依赖库未进行初始化");
        }
    }

    private native static int maainit();

    private native static void setAppBckgroundFlag(int back);

    public static int init(boolean use) {
        // Stays -1 when use is false, so a caller can tell that no native initialization ran.
        int initValue = -1;
        if (use) {
            // The flag is set before maainit runs, so it reads true whatever maainit returns.
            initialized = true;
            initValue = maainit();
        } else {
            initialized = false;
        }
        return initValue;
    }

    /**
     * 网络制式更新
     *
     * @param netinfo 连接类型
     */
    public static void updateNetType(String netinfo) {
        if (MaaConfig.sdkReady) {
            // Codes run from 5 for Wi-Fi, through 4, 3 and 2 for cellular generations, down to 1
            // for other or unknown. Any other string sends nothing. netinfo must be non-null,
            // because equals is called on it.
            if (netinfo.equals(NetType.WIFI)) {
                // Wi-Fi
                SetNetType(5);
            } else if (netinfo.equals(NetType.NET_4G)) {
                SetNetType(4);
            } else if (netinfo.equals(NetType.NET_3G)) {
                SetNetType(3);
            } else if (netinfo.equals(NetType.NET_2G)) {
                SetNetType(2);
            } else if ((netinfo.equals(NetType.NET_OTHER)) || (netinfo.equals(NetType.NET_UNKNOWN))) {
                SetNetType(1);
            }
        } else {
            LogUtil.debug(TAG, "maa依赖库未进行初始化");
        }
    }

    /**
     * 网络变化通知
     *
     * @param connectiontype 连接类型
     * @param ispinfo        网络运营供应商
     */
    public static void updateNetExchange(String connectiontype, String ispinfo) {
        if (MaaConfig.sdkReady) {
            LogUtil.debug(TAG, "ispinfo=" + ispinfo);
            // Wi-Fi takes precedence, so the carrier string is ignored on Wi-Fi. Off Wi-Fi, a
            // carrier that matches none of the constants sends no notification. Both arguments are
            // dereferenced and must be non-null.
            if (connectiontype.equals(NetType.WIFI)) {
                // Wi-Fi
                netExchange(System.currentTimeMillis(), "WIFI");
            } else if (ispinfo.equals(Carrier.CMC)) {
                netExchange(System.currentTimeMillis(), "CMC");
            } else if (ispinfo.equals(Carrier.CTC)) {
                netExchange(System.currentTimeMillis(), "CTC");
            } else if (ispinfo.equals(Carrier.CUC)) {
                netExchange(System.currentTimeMillis(), "CUC");
            } else if (ispinfo.equals(Carrier.UNKNOWN)) {
                netExchange(System.currentTimeMillis(), "UNKNOWN");
            }
            LogUtil.debug(TAG, "connecttype=" + connectiontype);
        } else {
            LogUtil.debug(TAG, "maa依赖库未进行初始化");
        }
    }

    public native static void netExchange(long cur_time_ms, String netType);

    public native static void SetNetType(int type);

}
