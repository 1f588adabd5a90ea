/*
 * Holds the shared control logic for the local acceleration proxy: deciding per host whether to
 * proxy, loading the native libraries, and watching the proxy's health. ConfigRequestThread fills
 * MaaConfig and configJson and then calls startProxy or startCheckThread. startProxy copies the
 * proxy library from assets, loads it and records the port it listens on. ProxyCheckThread
 * repeatedly fetches a check URL through that port and sets MaaConfig.proxyAvailable, which
 * ProxyRoutePlanner reads before routing a request through the proxy. Only one check thread is
 * meant to run; starting a new one clears the running flag of the previous one.
 */
package com.mivaro.maa.proxy;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivaro.maa.MaaConfig;
import com.mivaro.maa.AppContext;
import com.mivaro.maa.log.LogUtil;
import com.mivaro.maa.screen.ScreenMonitor;
import com.mivaro.maa.utils.HookUtils;
import com.mivaro.statistics.system.AppUtils;
import com.mivaro.statistics.system.DeviceInfoUtil;
import com.mivaro.statistics.tools.StatisticsService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class MaaCore {
    /**
     * Chooses how the health check probes the proxy: HttpURLConnection when true, a
     * DefaultHttpClient with a default proxy when false.
     */
    private static boolean useUrlConnection = true;

    /**
     * Reads the current MaaConfig mode and domain settings on each call, so a new config takes
     * effect for the next request without any restart.
     */
    public static boolean shouldProxy(String host) {
        boolean result = false;
        switch (com.mivaro.maa.MaaConfig.mode) {
            case OPEN:
                if (MaaConfig.filterByDomain) {

                    result = MaaConfig.domainList.contains(host);
                } else {
                    result = true;
                }
            // OPEN has no break of its own and falls into this break, which only leaves the switch
            // and keeps the result computed for OPEN.
            case CLOSE:
                break;
            // In SAMPLE mode a host that passes the domain filter is proxied only on every other
            // call, as decided by checkSample.
            case SAMPLE:
                if (MaaConfig.filterByDomain) {
                    if (!MaaConfig.domainList.contains(host)) {
                        result = false;
                    } else {
                        result = checkSample(host);
                    }
                } else {
                    result = checkSample(host);
                }
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Alternates per host under the cache lock: the first call for a host stores true and returns
     * false, the second returns true and stores false, the third returns false again, so about
     * half of the requests to each host go through the proxy.
     */
    private static boolean checkSample(String host) {
        synchronized (MaaConfig.checkCache) {
            if (MaaConfig.checkCache.containsKey(host)) {
                Boolean sampled = MaaConfig.checkCache.get(host);
                MaaConfig.checkCache.put(host, !sampled);
                return sampled;
            } else {
                MaaConfig.checkCache.put(host, true);
                return false;
            }
        }
    }

    /**
     * Does nothing when disabled; otherwise each call starts a new ConfigRequestThread, and the
     * class lock inside it makes these threads run one after another.
     */
    public static void startConfigRequest(boolean enabled, String appKey, Context context) {

        if (enabled) {
            Thread thread = new ConfigRequestThread(context, appKey);
            thread.start();
        }
    }

    /*使用代理*/
    protected static void startProxy(Context context) {
        // The native proxy exists only for ARM builds and needs API level 14 or higher; on any
        // other device this returns before proxyLoaded is set, so each later config reply tries
        // again.
        String cpuType = getCpuArch();
        if (!cpuType.equals("arm") || Build.VERSION.SDK_INT < 14) {
            LogUtil.debug("HttpOptimizer", "当前Library平台不支持，当前CPU类型:" + cpuType + " sdk版本号:" + Build.VERSION.SDK_INT);
            return;
        }
        boolean loaded = copyAndLoad(context, "liblocalproxy");
        if (loaded) {
            MaaConfig.proxyLoaded = true;
            LogUtil.debug("HttpOptimizer", "ProxyLibrary加载成功");
            // configJson is written by ConfigRequestThread before it calls this method, so the
            // native proxy receives the latest server config before it starts.
            if (!TextUtils.isEmpty(configJson))
                HookUtils.SetSnpxConfig(configJson);
            // The port returned by the native start call is where ProxyCheckThread and
            // ProxyRoutePlanner send proxied traffic.
            int port = HookUtils.startProxyFor(MaaConfig.getProxyPath());
            HookUtils.snpxActive();
            HookUtils.updateNetType(StatisticsService.getInstance().connectType);
            // A port of 0 leaves the previous MaaConfig.proxyPort value in place.
            if (port != 0)
                MaaConfig.proxyPort = port;
        }
    }

    /*检测加速器连接*/
    public static void startCheckThread() {
        // A new check thread starts only when there is a network, a proxy port other than -1, the
        // proxy is enabled and the mode is not CLOSE; otherwise the current check thread keeps
        // running as it was.
        try {
            String networkType = DeviceInfoUtil.getConnectType(AppContext.getContext());
            if (!DeviceInfoUtil.NetType.NONE.equals(networkType)) {
                if (MaaConfig.proxyPort != -1 && MaaConfig.proxyEnabled) {
                    if (!MaaConfig.mode.equals(MaaConfig.ProxyMode.CLOSE)) {
                        synchronized (checkThread) {
                            ProxyCheckThread newcheckThread = new ProxyCheckThread(true);
                            // The old thread is told to stop before the new one takes its place,
                            // so it leaves its loop the next time it checks running.
                            checkThread.running = false;
                            checkThread = newcheckThread;
                            newcheckThread.start();
                            LogUtil.debug("HttpOptimizer", "ProxyCheckThread...startCheckThread " + "");
                        }

                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug("HttpOptimizer", "ProxyCheckThread...Exception e:" + e);
        }
    }

    /**
     * Marks the proxy unavailable at once, so ProxyRoutePlanner stops routing through it even
     * before the thread's loop ends.
     */
    public static void stopCheckThread() {
        MaaConfig.proxyAvailable = false;
        synchronized (checkThread) {
            checkThread.running = false;
        }
    }

    /**
     * Starts as a thread that is never started and whose running flag is false, so the lock and
     * the running assignments always have an object.
     */
    private static ProxyCheckThread checkThread = new ProxyCheckThread(false);

    /*加速器连接状态检测线程*/
    private final static class ProxyCheckThread extends Thread {

        /**
         * Loop flag; cleared by startCheckThread and stopCheckThread to end this thread at its
         * next iteration.
         */
        private boolean running;

        public ProxyCheckThread(boolean paramBoolean) {
            running = paramBoolean;
        }


        @Override
        public final void run() {
            // msleep is the wait after each probe, sleepCheck counts failed rounds toward
            // maxRetry, pingerrorCount counts failures retried at once, and the two times measure
            // how long the app has been in the background.
            int msleep = 20000;
            int sleepCheck = 0;
            int pingerrorCount = 0;
            long backCheckStart = 0;
            long backCheckEnd = 0;
            boolean checking = false;
            while (running) {
                DefaultHttpClient localDefaultHttpClient = null;
                try {
                    if (MaaConfig.mode.equals(MaaConfig.ProxyMode.CLOSE)) {
                        MaaConfig.proxyAvailable = false;
                        return;
                    }
                    // After maxRetry (5) failed rounds with no success in between, the thread
                    // gives up and the proxy stays marked unavailable.
                    if (sleepCheck >= maxRetry) {
                        MaaConfig.proxyAvailable = false;
                        return;
                    }

                    // The two-minute window starts on the first iteration with the app in the
                    // background or the screen off, and it is reset as soon as the app is in the
                    // foreground with the screen on.
                    if (!AppUtils.isAppInBackground(AppContext.getContext()) && ScreenMonitor.screenOn) {
                        checking = false;
                    } else {
                        if (!checking) {
                            checking = true;
                            backCheckStart = System.currentTimeMillis();
                        } else {
                            backCheckEnd = System.currentTimeMillis();
                            if ((backCheckEnd - backCheckStart) >= 1000 * 60 * 2) {
                                LogUtil.debug("HttpOptimizer", "ProxyCheckThread...(backchecktime - backcheckstarttime)" + (backCheckEnd - backCheckStart));
                                MaaConfig.proxyAvailable = false;
                                return;
                            }
                        }
                    }

                    int stcode = -1;
                    String localhostip = InetAddress.getByName("localhost").getHostAddress();
                    // The proxy is probed only when localhost resolves to a loopback address;
                    // otherwise stcode stays -1 and the round counts as a failure.
                    if (localhostip.equals("127.0.0.1") || localhostip.equals("::1")) {
                        if (useUrlConnection) {
                            Proxy localProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", MaaConfig.proxyPort));
                            URL localURL = new URL(MaaConfig.getCheckUrl());
                            URLConnection localURLConnection = localURL.openConnection(localProxy);
                            HttpURLConnection localHttpURLConnection = (HttpURLConnection) localURLConnection;
                            stcode = localHttpURLConnection.getResponseCode();
                        } else {

                            localDefaultHttpClient = new DefaultHttpClient();
                            HttpParams localHttpParams = localDefaultHttpClient.getParams();
                            HttpHost localHttpHost = new HttpHost("127.0.0.1", MaaConfig.proxyPort);
                            localHttpParams.setParameter("http.route.default-proxy", localHttpHost);
                            HttpGet localHttpGet = new HttpGet(MaaConfig.getCheckUrl());
                            HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpGet);
                            StatusLine localStatusLine = localHttpResponse.getStatusLine();
                            stcode = localStatusLine.getStatusCode();

                        }
                    }

                    LogUtil.debug("HttpOptimizer", "ProxyCheckThread....statuscode:" + stcode);
                    if (stcode == 200) {
                        MaaConfig.proxyAvailable = true;
                    } else {
                        // The first two failures loop again straight away, without sleeping or
                        // counting a round; pingerrorCount is reset only on success, so after that
                        // every failure counts.
                        if (pingerrorCount < 2) {
                            pingerrorCount++;
                            continue;
                        }

                        MaaConfig.proxyAvailable = false;
                        sleepCheck++;
                    }

                    if (MaaConfig.proxyAvailable) {
                        msleep = 20000;
                        sleepCheck = 0;
                        pingerrorCount = 0;
                    } else if (sleepCheck == 1) {
                        msleep = 100;
                    } else if (sleepCheck == 2) {
                        msleep = 200;
                    } else {
                        msleep = 20000;
                    }

                    Thread.sleep(msleep);
                } catch (IOException localIOException) {
                    // A failed connection also counts as a failed round, but the loop continues
                    // without the sleep below.
                    LogUtil.debug("HttpOptimizer", "ProxyCheckThread....IOException e " + localIOException);
                    MaaConfig.proxyAvailable = false;
                    sleepCheck++;
                } catch (InterruptedException localInterruptedException) {
                    // Interrupting the thread ends it and leaves the proxy marked unavailable.
                    MaaConfig.proxyAvailable = false;
                    return;
                } finally {
                    // the client is created only on the HttpClient path and is released after every attempt
                    if (localDefaultHttpClient != null) {
                        localDefaultHttpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }
    }

    /**
     * Number of failed rounds ProxyCheckThread tolerates before it ends.
     */
    private static int maxRetry = 5;

    /**
     * Loads both hook libraries on ARM devices with API level 14 or higher and tells HookUtils
     * whether that worked; on other devices, or when disabled, HookUtils.init is not called at
     * all.
     */
    public static void initHook(boolean enabled, Context context) {
        if (enabled) {
            String cpuType = getCpuArch();
            if ((!cpuType.equals("arm")) || (Build.VERSION.SDK_INT < 14)) {
                LogUtil.debug("HttpOptimizer", "当前Library平台不支持，当前CPU类型:" + cpuType + " sdk版本号:" + Build.VERSION.SDK_INT);
                return;
            } else {
                boolean tkHookLoaded = copyAndLoad(context, "libTKHooklib");
                boolean oneHookLoaded = copyAndLoad(context, "libonehook");
                // Both copyAndLoad calls have already run, so a failure of the first library still
                // attempts the second; init(true) needs both to load.
                if (tkHookLoaded & oneHookLoaded)
                    /*拷贝两个动态库成功*/ {
                    LogUtil.debug("HttpOptimizer", "Library加载成功");
                    HookUtils.init(true);
                } else {
                    /*拷贝动态库失败*/
                    LogUtil.debug("HttpOptimizer", "Library加载失败");
                    HookUtils.init(false);
                }

            }
            return;
        } else {

            return;
        }
    }

    /**
     * Any ABI containing "arm" or "ARM", for example "armeabi-v7a" or "arm64-v8a", is reduced to
     * "arm"; any other ABI, for example "x86", is returned unchanged and fails the checks in
     * startProxy and initHook.
     */
    private static String getCpuArch() {
        String cpuArch = Build.CPU_ABI;
        if (!cpuArch.contains("arm") && !cpuArch.contains("ARM"))
            return cpuArch;
        else
            return "arm";
    }

    /**
     * Raw body of the last config reply with status 200; package-private so ConfigRequestThread
     * can write it and startProxy can read it.
     */
    static String configJson;

    /**
     * Copies assets/<arch>/<libName> to <filesDir>/<libName>.so and loads it from there; the
     * result reflects only whether System.load succeeded.
     */
    private static boolean copyAndLoad(Context context, String libName) {
        InputStream in = null;
        FileOutputStream out = null;
        boolean loadResult = false;
        String libPath = context.getFilesDir().getAbsolutePath() + File.separator + libName + ".so";
        File file = new File(libPath);
        /*判断文件是否存在*/
        if (file.exists()) {
            LogUtil.debug("HttpOptimizer", libName + " already exists delete it");
            // The old copy is removed first so a fresh copy is written on each call; if removing
            // it fails this is only logged and the copy below still overwrites it.
            boolean deleted = file.delete();
            if (!deleted) {
                LogUtil.debug("HttpOptimizer", "failed to delete " + libName);
            }
        }
        try {
            // For example, with an ARM ABI and "liblocalproxy" the asset opened is
            // "arm/liblocalproxy".
            String assetPath = MessageFormat.format("{0}/{1}", new Object[]{
                    getCpuArch(), libName
            });
            in = context.getAssets().open(assetPath);
            /*拷贝文件*/
            out = context.openFileOutput(libName + ".so", 0);
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[1024];
            int i;
            while ((i = in.read(buffer)) != -1) {
                out.write(buffer, 0, i);
            }
            out.flush();
        } catch (IOException e) {
            // A failed copy is only logged; loading is still attempted below with whatever file is
            // at the path.
            LogUtil.error("HttpOptimizer", e.getMessage(), e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        /*加载动态库，如果加载失败则记录日志*/
        if (!loadSo(libPath)) {
            LogUtil.debug("HttpOptimizer", "try load library failture");
        } else {
            loadResult = true;
        }
        return loadResult;
    }

    /**
     * Catches Throwable so a library that fails to link, for example with an UnsatisfiedLinkError,
     * turns into false instead of ending the caller; the unusable file is marked for deletion when
     * the process exits.
     */
    private static boolean loadSo(String libPath) {
        boolean loaded = false;
        try {
            System.load(libPath);
            loaded = true;
        } catch (Throwable t) {
            File file = new File(libPath);
            file.deleteOnExit();
            LogUtil.debug("HttpOptimizer", "unable to install liblocalproxy    " + t.getMessage());
            loaded = false;
        }
        return loaded;
    }
}
