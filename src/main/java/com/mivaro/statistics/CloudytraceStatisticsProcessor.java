/*
 * Static entry point for the statistics client. setAppKey lazily creates the single instance,
 * whose constructor fills the static StatisticsService and Build fields, and returns that Build so
 * options can be chained before start(context) pushes them into StatisticsService, MaaConfig,
 * AppContext and NetCheckManager. The other public static methods forward lifecycle events, data
 * records, the user id and sampling ratios straight to StatisticsService. The service field is set
 * only by that constructor, so setAppKey must run first; only onResume and onPause check for null
 * and do nothing without it.
 */
package com.mivaro.statistics;

import android.content.Context;

import com.mivaro.maa.AppContext;
import com.mivaro.maa.MaaConfig;
import com.mivaro.maa.log.LogUtil;
import com.mivaro.statistics.tools.StatisticsService;
import com.mivaro.statistics.tools.traceroute.NetCheckManager;

/**
 * 
 * @category
 *           <p/>
 *           数据统计客户端主方法
 *           <p/>
 *           接口使用 {@link Build}
 * 
 */
public class CloudytraceStatisticsProcessor {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile CloudytraceStatisticsProcessor statisticsProcessor;

    /**
     * Static, yet assigned in the private constructor, so this and mBuild stay null until
     * getInstance first creates the instance.
     */
    private static StatisticsService mStatisticsService;

    private static Build mBuild;

    private static CloudytraceStatisticsProcessor getInstance() {
        if (statisticsProcessor == null) {
            synchronized (CloudytraceStatisticsProcessor.class) {
                if (statisticsProcessor == null) {
                    statisticsProcessor = new CloudytraceStatisticsProcessor();
                }
            }
        }
        return statisticsProcessor;
    }

    private CloudytraceStatisticsProcessor() {
        mStatisticsService = StatisticsService.getInstance();
        mBuild = new Build();
    }

    /**
     * Calls getInstance first so mBuild exists; every call returns the same Build, so calling
     * setAppKey again only overwrites the key on the shared builder.
     */
    public static Build setAppKey(String appKey) {
        getInstance();
        return mBuild.setAppKey(appKey);
    }

    @SuppressWarnings("static-access")
    public static void setCellPhoneType(String type) {
        mStatisticsService.setCellPhoneType(type);
    }

    /** 设置测试环境 */
    public static void setUrlsitOrprd(int urlsitOrprd) {
        // Applied at once, but start() always calls setUrl again with the builder's prdorsit
        // (default 1), so a value set here before start is replaced by the builder's.
        mStatisticsService.setUrl(urlsitOrprd);

    }

    public static void onResume(Context context) {
        if (mStatisticsService != null) {
            mStatisticsService.onResume(context);
        }
    }

    public static void onPause(Context context) {

        if (mStatisticsService != null) {
            mStatisticsService.onPause(context);
        }
    }

    /** 手动添加性能数据 */
    public static void setPerfData(String name, String sinalStrength, String time, String requestctlongth,
            String responsectlongth) {
        mStatisticsService.recordPerfData(name, sinalStrength, time, requestctlongth, responsectlongth);
    }

    /** 手动添加用户数据（采样） */
    public static void setCustomData(String type, String key, Object object, boolean isSample) {
        mStatisticsService.recordCustomData(type, key, object, isSample, false);
    }

    /** 手动添加用户数据（采样） */
    public static void setCustomData(String type, String key, Object object) {
        // Neither sampled nor sent immediately; only the five-argument overload can pass true for
        // sending.
        mStatisticsService.recordCustomData(type, key, object, false, false);
    }

    /** 手动添加用户数据（实时） */
    public static void setCustomData(String type, String key, Object object, boolean isSample,
            boolean isSendImmediately) {
        mStatisticsService.recordCustomData(type, key, object, isSample, isSendImmediately);
    }

    /**
     * 手动设置用户标识
     * 
     * @param userId
     */
    public static void setUserId(String userId) {
        mStatisticsService.setUserId(userId);
    }

    /** 请求url不含资源后缀 采样 比率 */
    @Deprecated
    public static void setNoResUrlSamplingRate(int noResUrlSamplingRate) {
        mStatisticsService.getSamplingConfig().setNoResRatio(noResUrlSamplingRate);
    }

    /** 请求url含资源后缀的采样 比率 */
    @Deprecated
    public static void setResUrlSamplingRate(int resUrlSamplingRate) {
        mStatisticsService.getSamplingConfig().setResRatio(resUrlSamplingRate);
    }

    private static void setWebViewFaster(boolean webViewFaster) {
        MaaConfig.webViewEnabled = webViewFaster;
    }

    /**
     * 
     * @category
     *           <p/>
     *           参数设置构造类
     *           <p/>
     * 
     *           </p>
     * 
     */
    @SuppressWarnings("static-access")
    public static class Build {

        /** 应用标识 */
        private String appKey;

        /** 渠道 */
        private String channel;

        /** 是否开启位置采集 */
        private boolean isEnableLocation = true;

        /** 是否debug 模式 */
        private boolean isDebug;

        /** 是否测试环境 */
        private int prdorsit = 1;

        /** HTTPDNS */
        private boolean isDnsFastest = false;

        /** 是否开启CloudytraceHTTP */
        private boolean isHttpFastest = false;

        /** maa 平台标识 */
        private String maaKey;

        /** Proxy 代理参数 */
        private String proxyParameter;

        /** 加密解密 */
        private int encrypt = 0;

        /*** 是否捕获crash */
        private boolean isCatchCrash = true;

        public Build setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Build setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        private Build setProxyParameter(String proxyParameter) {
            this.proxyParameter = proxyParameter;
            return this;
        }

        /** 是否开启地理位置采集 */
        public Build enableLocation(boolean enable) {
            this.isEnableLocation = enable;
            return this;
        }

        /** 是否debug模式 */
        public Build enableDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        /** 设置测试环境 */
        public Build setUrlsitOrprd(int urlsitOrprd) {
            // Only stored here; it reaches StatisticsService.setUrl when start runs.
            this.prdorsit = urlsitOrprd;
            return this;
        }

        /**
         * 参数设置 加密解密
         */
        private Build setProxyOrEncrypt(int encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        /**
         * CloudytraceMAA平台标识
         * 
         * @param maaKey
         * */
        private Build setMAAKey(String maaKey) {
            this.maaKey = maaKey;
            return this;
        }

        /** 是否开启httpdns */
        private Build enableDnsAccelerate(boolean fastest) {
            this.isDnsFastest = fastest;
            return this;
        }

        /** 是否开启CloudytraceHTTP */
        private Build enableHttpAccelerate(boolean fastest) {
            this.isHttpFastest = fastest;
            return this;
        }


        /** 是否开启自动捕获crash 默认开启 */
        public Build enableCrash(boolean enable) {
            this.isCatchCrash = enable;
            return this;
        }

        /** 初始化 */
        public void start(Context context) {
            // Order: debug and crash flags, then init with the location flag and the application
            // context, then the app key. AppContext.init below receives the context as passed
            // rather than the application context.
            mStatisticsService.setDebug(isDebug);
            mStatisticsService.setFirstRun(isCatchCrash);
            mStatisticsService.init(isEnableLocation, context.getApplicationContext());
            mStatisticsService.setAppKey(appKey);

            // The null check runs after init and after setAppKey has already received the value. A
            // missing key therefore throws partway through, and the channel, URL, proxy,
            // encryption, AppContext and network-check steps below are skipped. An empty string
            // passes.
            if (appKey == null)
                throw new RuntimeException("appkey can not be empty!!");

            // Forwarded only when set; otherwise the service keeps whatever channel it had.
            if (channel != null)
                mStatisticsService.setChannel(channel);

            // 设置测试环境
            mStatisticsService.setUrl(prdorsit);

            // Proxy 代理参数
            if (proxyParameter != null)
                MaaConfig.setProxyParameter(proxyParameter);

            // 加密解密
            MaaConfig.setEncrypt(encrypt);

            // The Build setters for maaKey and the DNS and HTTP flags are private, so callers
            // outside these classes arrive here with null, false and false.
            AppContext.init(context, isDebug, isDnsFastest, isHttpFastest, maaKey);

            // 初始化 网络探测模块
            NetCheckManager.getInstance().setContext(context.getApplicationContext());

            LogUtil.debug("StatisticsProcessor", "start.... ");
        }

    }

}
