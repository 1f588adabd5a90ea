/*
 * Keeps the application Context and starts the acceleration module: init copies the debug and HTTP
 * switches into LogUtil and MaaConfig, then passes the DNS switch, the key and the Context to
 * MaaCore. onAppResume restarts MaaCore's check thread only when MaaConfig says the proxy is
 * loaded.
 */
package com.mivaro.maa;

import android.content.Context;

import com.mivaro.maa.log.LogUtil;
import com.mivaro.maa.proxy.MaaCore;

/**
 * MAA 模块入口：保存应用 Context，按开关加载 DNS 钩子并请求加速配置
 */
public final class AppContext {
    private static Context context;

    public static void init(Context ctx, boolean debug, boolean dnsFastest, boolean httpFastest, String maaKey) {
        // Only the application-level Context is kept, so the static field does not hold on to a
        // caller's Activity.
        context = ctx.getApplicationContext();
        LogUtil.setEnabled(debug);
        MaaConfig.enabled = httpFastest;
        MaaConfig.proxyEnabled = httpFastest;
        MaaCore.initHook(dnsFastest, context);
        MaaCore.startConfigRequest(httpFastest, maaKey, context);
    }

    public static Context getContext() {
        return context;
    }

    /** 回到前台：代理已加载时重新检测（在后台超过 2 分钟检测线程会退出） */
    public static void onAppResume() {
        if (MaaConfig.proxyLoaded) {
            MaaCore.startCheckThread();
        }
    }
}
