/*
 * Holds static acceleration state for the whole process. AppContext.init writes the on/off
 * switches. The mode, domain filter and local proxy's port and readiness flags are kept here as
 * shared fields. getProxyHost reports the loopback address only when proxyAvailable and proxyPort
 * agree that the proxy can be used. The config and check URLs are rebuilt from configHost on each
 * call, so a change to configHost applies to the next call.
 */
package com.mivaro.maa;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MAA 加速的运行配置：开关由 AppContext.init 设置，模式与加速域名来自配置服务（ConfigRequestThread），
 * 本地代理的端口与可用状态由 MaaCore 维护
 */
public final class MaaConfig {

    /** 加速模式：全部开启、关闭、抽样对比 */
    public enum ProxyMode {
        OPEN, CLOSE, SAMPLE
    }

    /** 配置服务所在主机 */
    public static String configHost = "maa.example";

    public static boolean enabled;
    public static boolean proxyEnabled;
    public static boolean webViewEnabled;
    /**
     * Fields that other threads read are volatile. The mode starts at CLOSE, so no traffic is
     * accelerated until some code assigns another mode.
     */
    public static volatile ProxyMode mode = ProxyMode.CLOSE;
    /** 只对 domainList 内的域名加速 */
    public static boolean filterByDomain = true;
    public static List<String> domainList = Collections.emptyList();
    public static int testReqCount;

    /** 抽样模式下记入 HTTP 数据的 maaFast：走加速代理 / 直连 */
    public static final int maaFastCode = 1;
    public static final int directFastCode = 0;

    /**
     * -1 means no port is assigned. getProxyHost then returns null, even if proxyAvailable is
     * already true.
     */
    public static volatile int proxyPort = -1;
    public static volatile boolean proxyLoaded;
    public static volatile boolean proxyAvailable;
    public static volatile boolean sdkReady;
    public static volatile boolean listenReady;
    /** 抽样域名上一次是否走了代理，同时用作锁 */
    public static final Map<String, Boolean> checkCache = new HashMap<String, Boolean>();

    private static String proxyParameter;
    private static int encrypt;
    private static int background;

    public static void setProxyParameter(String parameter) {
        proxyParameter = parameter;
    }

    /** 启动本地代理的参数 */
    public static String getProxyPath() {
        return proxyParameter;
    }

    public static void setEncrypt(int value) {
        encrypt = value;
    }

    /** 快选是否置为后台：0 后台，1 前台 */
    public static void setBackground(int value) {
        background = value;
    }

    /** 本地代理可用时返回其地址，否则 null */
    public static String getProxyHost() {
        return proxyAvailable && proxyPort != -1 ? "127.0.0.1" : null;
    }

    public static String getConfigUrl() {
        return "http://" + configHost + "/maa/config";
    }

    /** 经本地代理访问此地址，200 表示代理可用 */
    public static String getCheckUrl() {
        return "http://" + configHost + "/maa/check";
    }
}
