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
    private static boolean useUrlConnection = true;

    public static boolean shouldProxy(String paramString) {
        boolean flag1 = true;
        boolean flag2 = false;
        // OPEN has no break and falls into CLOSE, whose break keeps flag2 as set. CLOSE itself
        // always returns false.
        switch (com.mivaro.maa.MaaConfig.mode) {
            case OPEN:
                if (MaaConfig.filterByDomain) {

                    boolean flag = MaaConfig.domainList.contains(paramString);
                    flag2 = flag;
                } else {
                    flag2 = flag1;
                }
            case CLOSE:
                break;
            case SAMPLE:
                if (MaaConfig.filterByDomain) {
                    if (!MaaConfig.domainList.contains(paramString)) {
                        flag2 = false;
                    } else {
                        boolean f = checkSample(paramString);
                        flag2 = f;
                    }
                } else {
                    flag2 = checkSample(paramString);
                }
                break;
            default:
                flag2 = false;
        }
        return flag2;
    }

    /**
     * Alternates per host, starting at false. Successive calls for one host return false, true,
     * false, true, and so on. The cache lock keeps the read and the flip atomic across threads.
     */
    private static boolean checkSample(String paramString) {
        synchronized (MaaConfig.checkCache) {
            if (MaaConfig.checkCache.containsKey(paramString)) {
                Boolean localBoolean = MaaConfig.checkCache.get(paramString);
                MaaConfig.checkCache.put(paramString, localBoolean ? false : true);
                return localBoolean;
            } else {
                MaaConfig.checkCache.put(paramString, true);
                return false;
            }
        }
    }

    public static void startConfigRequest(boolean paramBoolean, String paramString, Context paramContext) {

        if (paramBoolean) {
            Thread localThread = new ConfigRequestThread(paramContext, paramString);
            localThread.start();
        }
    }

    /*使用代理*/
    protected static void startProxy(Context paramContext) {
        String cpuType = getCpuArch();
        // Any ABI containing "arm" is accepted, and API levels below 14 are rejected.
        if (!cpuType.equals("arm") || Build.VERSION.SDK_INT < 14) {
            LogUtil.debug("HttpOptimizer", "当前Library平台不支持，当前CPU类型:" + cpuType + " sdk版本号:" + Build.VERSION.SDK_INT);
            return;
        }
        boolean flag = copyAndLoad(paramContext, "liblocalproxy");
        if (flag) {
            MaaConfig.proxyLoaded = true;
            LogUtil.debug("HttpOptimizer", "ProxyLibrary加载成功");
            // The config must reach the native proxy before startProxyFor runs.
            if (!TextUtils.isEmpty(configJson))
                HookUtils.SetSnpxConfig(configJson);
            int port = HookUtils.startProxyFor(MaaConfig.getProxyPath());
            HookUtils.snpxActive();
            HookUtils.updateNetType(StatisticsService.getInstance().connectType);
            // A port of 0 is treated as failure, and the previous proxyPort is kept.
            if (port != 0)
                MaaConfig.proxyPort = port;
        }
    }

    /*检测加速器连接*/
    public static void startCheckThread() {
        try {
            String networkType = DeviceInfoUtil.getConnectType(AppContext.getContext());
            if (!DeviceInfoUtil.NetType.NONE.equals(networkType)) {
                // No check runs until a port is known and the proxy is enabled.
                if (MaaConfig.proxyPort != -1 && MaaConfig.proxyEnabled) {
                    if (!MaaConfig.mode.equals(MaaConfig.ProxyMode.CLOSE)) {
                        synchronized (checkThread) {
                            ProxyCheckThread newcheckThread = new ProxyCheckThread(true);
                            // The old loop is only told to stop. It exits at its next running
                            // test, so it may finish one more probe after the new thread starts.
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

    public static void stopCheckThread() {
        MaaConfig.proxyAvailable = false;
        synchronized (checkThread) {
            checkThread.running = false;
        }
    }

    /**
     * Built with running false and never started. It only keeps the field non-null so
     * stopCheckThread and the lock have an object.
     */
    private static ProxyCheckThread checkThread = new ProxyCheckThread(false);

    /*加速器连接状态检测线程*/
    private final static class ProxyCheckThread extends Thread {

        private boolean running;

        public ProxyCheckThread(boolean paramBoolean) {
            running = paramBoolean;
        }


        @Override
        public final void run() {
            // The loop ends on CLOSE mode, on reaching maxRetry failed rounds, on interruption, or
            // after two minutes in the background or with the screen off.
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
                    if (sleepCheck >= maxRetry) {
                        MaaConfig.proxyAvailable = false;
                        return;
                    }

                    if (!AppUtils.isAppInBackground(AppContext.getContext()) && ScreenMonitor.screenOn) {
                        checking = false;
                    } else {
                        if (!checking) {
                            checking = true;
                            backCheckStart = System.currentTimeMillis();
                        } else {
                            backCheckEnd = System.currentTimeMillis();
                            // The limit is 1000*60*2 = 120000 ms, measured from the first round
                            // seen in the background.
                            if ((backCheckEnd - backCheckStart) >= 1000 * 60 * 2) {
                                LogUtil.debug("HttpOptimizer", "ProxyCheckThread...(backchecktime - backcheckstarttime)" + (backCheckEnd - backCheckStart));
                                MaaConfig.proxyAvailable = false;
                                return;
                            }
                        }
                    }

                    int stcode = -1;
                    String localhostip = InetAddress.getByName("localhost").getHostAddress();
                    // The probe runs only when "localhost" resolves to loopback. Otherwise stcode
                    // stays -1 and the round counts as a failure.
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
                        // The first two non-200 results are retried at once without sleeping.
                        // After that, each failure marks the proxy unavailable and counts one
                        // round. pingerrorCount is reset only by a success.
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
                    LogUtil.debug("HttpOptimizer", "ProxyCheckThread....IOException e " + localIOException);
                    MaaConfig.proxyAvailable = false;
                    sleepCheck++;
                } catch (InterruptedException localInterruptedException) {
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

    private static int maxRetry = 5;

    public static void initHook(boolean paramBoolean, Context paramContext) {
        if (paramBoolean) {
            String cpuType = getCpuArch();
            if ((!cpuType.equals("arm")) || (Build.VERSION.SDK_INT < 14)) {
                LogUtil.debug("HttpOptimizer", "当前Library平台不支持，当前CPU类型:" + cpuType + " sdk版本号:" + Build.VERSION.SDK_INT);
                return;
            } else {
                boolean localLibTKHooklib = copyAndLoad(paramContext, "libTKHooklib");
                boolean localLibOnehook = copyAndLoad(paramContext, "libonehook");
                // The non-short-circuit & means both libraries are always copied and loaded, even
                // when the first fails.
                if (localLibTKHooklib & localLibOnehook)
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

    private static String getCpuArch() {
        // The same reduced name serves as the support check and as the asset folder, for example
        // "arm/libonehook".
        String cpuArch = Build.CPU_ABI;
        if (!cpuArch.contains("arm") && !cpuArch.contains("ARM"))
            return cpuArch;
        else
            return "arm";
    }

    static String configJson;

    private static boolean copyAndLoad(Context paramContext, String libName) {
        InputStream localInputStream = null;
        FileOutputStream localFileOutputStream = null;
        boolean loadResult = false;
        // This must be the same file that openFileOutput writes in the app files directory.
        String localObject = paramContext.getFilesDir().getAbsolutePath() + File.separator + libName + ".so";
        File file = new File(localObject);
        /*判断文件是否存在*/
        if (file.exists()) {
            LogUtil.debug("HttpOptimizer", libName + " already exists delete it");
            boolean deleted = file.delete();
            if (!deleted) {
                LogUtil.debug("HttpOptimizer", "failed to delete " + libName);
            }
        }
        try {
            String message = MessageFormat.format("{0}/{1}", new Object[]{
                    getCpuArch(), libName
            });
            localInputStream = paramContext.getAssets().open(message);
            /*拷贝文件*/
            localFileOutputStream = paramContext.openFileOutput(libName + ".so", 0);
            byte[] arrayOfByte = new byte[1024];
            int i;
            while ((i = localInputStream.read(arrayOfByte)) != -1) {
                localFileOutputStream.write(arrayOfByte, 0, i);
            }
            localFileOutputStream.flush();
        } catch (IOException localIOException) {
            LogUtil.error("HttpOptimizer", localIOException.getMessage(), localIOException);
        } finally {
            try {
                if (localFileOutputStream != null) {
                    localFileOutputStream.close();
                }
                if (localInputStream != null) {
                    localInputStream.close();
                }
            } catch (IOException localIOException) {
            }
        }
        /*加载动态库，如果加载失败则记录日志*/
        if (!loadSo(localObject)) {
            LogUtil.debug("HttpOptimizer", "try load library failture");
        } else {
            loadResult = true;
        }
        return loadResult;
    }

    private static boolean loadSo(String paramString) {
        boolean bool = false;
        try {
            System.load(paramString);
            bool = true;
        } catch (Throwable localThrowable) {
            File localFile = new File(paramString);
            // A file that fails to load is removed at VM exit, so the next start copies it afresh.
            localFile.deleteOnExit();
            LogUtil.debug("HttpOptimizer", "unable to install liblocalproxy    " + localThrowable.getMessage());
            bool = false;
        }
        return bool;
    }
}
