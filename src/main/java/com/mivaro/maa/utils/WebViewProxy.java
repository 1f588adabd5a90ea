/*
 * Points a WebView's HTTP traffic at the accelerator proxy, or clears that setting, by reaching
 * into Android internals through reflection. applyProxy decides per URL. A non-https URL whose
 * host MaaCore accepts gets MaaConfig's proxy host and port, and every other URL gets an empty
 * host with port 0. applyProxyBySdk then chooses one of four strategies by API level. Each
 * strategy locates the object that holds proxy settings in that generation of WebView or app
 * internals, and reports success as a boolean while logging its failures.
 */
package com.mivaro.maa.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.WebView;

import com.mivaro.maa.MaaConfig;
import com.mivaro.maa.log.LogUtil;
import com.mivaro.maa.proxy.MaaCore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;

import org.apache.http.HttpHost;

/**
 * Private WebView Proxy API
 */
public final class WebViewProxy {

    public static boolean applyProxy(WebView webView, String url) {
        try {
            // Only URLs not starting with "https" are considered. new URL throws on a malformed
            // string, and the catch then returns false without clearing anything. url must be
            // non-null.
            if (!url.startsWith("https") && MaaCore.shouldProxy(new URL(url).getHost())) {
                String address = MaaConfig.getProxyHost();
                if (!TextUtils.isEmpty(address)) {
                    return applyProxyBySdk(webView.getContext().getApplicationContext(), webView, address, MaaConfig.proxyPort);
                }
                // An empty configured host is logged and then falls through to the clearing path
                // below.
                LogUtil.error("ProxySettings", "proxy address is empty.");
            }
        } catch (Exception e) {
            return false;
        }

        // Not accelerated: clear the proxy
        LogUtil.debug("ProxySettings", "白名单不支持加速域名:" + url);
        // Clearing passes an empty host and port 0. The outcome of the clear is ignored, and the
        // method still reports false because nothing was proxied.
        applyProxyBySdk(webView.getContext().getApplicationContext(), webView, "", 0);
        return false;
    }

    private static boolean applyProxyBySdk(Context context, WebView webView, String address, int port) {
        // API levels 13 and below use android.webkit.Network, 14 to 15 the ICS bridge, 16 to 18
        // WebViewClassic, and 19 and up the receiver-broadcast route.
        if (Build.VERSION.SDK_INT <= 13) {
            return setPreIcsProxy(webView, address, port);
        } else if (Build.VERSION.SDK_INT <= 15) {
            return setIcsProxy(webView, address, port);
        } else if (Build.VERSION.SDK_INT <= 18) {
            return setJbProxy(webView, address, port);
        } else {
            return setKitKatProxy(context, address, port);
        }
    }

    private static boolean setPreIcsProxy(WebView webView, String host, int port) {
        LogUtil.debug("ProxySettings", "Setting proxy for pre-ICS.");
        // Built before any reflection so that this one instance is what gets stored into the
        // request queue.
        HttpHost proxyServer = new HttpHost(host, port);
        Class networkClass = null;
        Object networkObj = null;
        try {
            networkClass = Class.forName("android.webkit.Network");
            if (networkClass == null) {
                LogUtil.error("ProxySettings", "failed to get class for android.webkit.Network");
                return false;
            }
            Method getInstanceMethod = networkClass.getMethod("getInstance", new Class[]{Context.class});
            if (getInstanceMethod == null) {
                LogUtil.error("ProxySettings", "failed to get getInstance method");
            }
            networkObj = getInstanceMethod.invoke(networkClass, new Object[]{webView.getContext()});
        } catch (Exception ex) {
            LogUtil.error("ProxySettings", "error getting network: " + ex);
            return false;
        }
        if (networkObj == null) {
            LogUtil.error("ProxySettings", "error getting network: network is null");
            return false;
        }
        Object requestQueueObject;
        try {
            // The proxy lives in the request queue's mProxyHost field, so the queue is fetched
            // first from the Network instance.
            requestQueueObject = getFieldValue(networkClass.getDeclaredField("mRequestQueue"), networkObj);
        } catch (Exception ex) {
            LogUtil.error("ProxySettings", "error getting field value");
            return false;
        }
        if (requestQueueObject == null) {
            LogUtil.error("ProxySettings", "Request queue is null");
            return false;
        }
        Field proxyField = null;
        try {
            Class requestQueueClass = Class.forName("android.net.http.RequestQueue");
            proxyField = requestQueueClass.getDeclaredField("mProxyHost");
        } catch (Exception e) {
            LogUtil.error("ProxySettings", "error getting proxy host field");
            return false;
        }

        // The field's original accessibility is saved here and restored in finally, whether or not
        // the write succeeds.
        boolean temp = proxyField.isAccessible();
        try {
            proxyField.setAccessible(true);
            proxyField.set(requestQueueObject, proxyServer);
        } catch (Exception e) {
            LogUtil.error("ProxySettings", "error setting proxy host");
        } finally {
            proxyField.setAccessible(temp);
        }

        LogUtil.debug("ProxySettings", "Setting proxy for pre-ICS succeeded");
        return true;
    }

    private static boolean setIcsProxy(WebView webView, String address, int port) {
        try {
            LogUtil.debug("ProxySettings", "Setting proxy for ICS.");
            Class jwcjbClass = Class.forName("android.webkit.JWebCoreJavaBridge");
            // ICS path: WebView's mWebViewCore leads to its mBrowserFrame, which leads to the
            // static sJavaBridge, whose updateProxy takes a ProxyProperties object. A missing
            // class, field or method throws, and the catch returns false.
            Method updateProxyInstanceMethod = jwcjbClass.getDeclaredMethod("updateProxy", new Class[]{Class.forName("android.net.ProxyProperties")});

            Class webviewClassicClass = Class.forName("android.webkit.WebView");
            Field mWebViewCoreField = webviewClassicClass.getDeclaredField("mWebViewCore");
            Object mWebViewCoreObject = getFieldValue(mWebViewCoreField, webView);

            Class webviewCoreClass = Class.forName("android.webkit.WebViewCore");
            Field mBrowserFrameField = webviewCoreClass.getDeclaredField("mBrowserFrame");
            Object mBrowserFrameObject = getFieldValue(mBrowserFrameField, mWebViewCoreObject);

            Class classBrowserFrame = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = classBrowserFrame.getDeclaredField("sJavaBridge");
            // sJavaBridge is static, and Field.get ignores the target for static fields, so the
            // frame object only satisfies the signature.
            Object sJavaBridgeObject = getFieldValue(sJavaBridgeField, mBrowserFrameObject);

            Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
            Constructor proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(new Class[]{String.class, int.class, String.class});
            // The constructor takes host, port and a third string, which is passed as null.
            Object proxyPropertiesObj = proxyPropertiesConstructor.newInstance(new Object[]{address, port, null});
            updateProxyInstanceMethod.invoke(sJavaBridgeObject, new Object[]{proxyPropertiesObj});
            LogUtil.debug("ProxySettings", "Setting proxy for ICS succeeded");
            return true;
        } catch (Exception ex) {
            LogUtil.error("ProxySettings", "failed to set HTTP proxy: " + ex);
        }
        return false;
    }

    private static boolean setJbProxy(WebView webView, String address, int port) {
        Field mWebViewCoreField = null;
        Object mWebViewCoreObject = null;
        Object mBrowserFrameObject = null;
        Field sJavaBridgeField = null;
        Object sJavaBridgeObject = null;

        try {
            LogUtil.debug("ProxySettings", "Setting proxy for JB");
            // From API 16 the core field sits on WebViewClassic, obtained from the public WebView
            // through the static fromWebView. After that, the same core, frame and bridge chain as
            // ICS is followed.
            Class webviewClassicClass = Class.forName("android.webkit.WebViewClassic");
            Method m = webviewClassicClass.getDeclaredMethod("fromWebView", new Class[]{Class.forName("android.webkit.WebView")});
            Object webViewClassic = m.invoke(null, new Object[]{webView});
            mWebViewCoreField = webviewClassicClass.getDeclaredField("mWebViewCore");
            mWebViewCoreObject = getFieldValue(mWebViewCoreField, webViewClassic);

            Class webviewCoreClass = Class.forName("android.webkit.WebViewCore");
            Field mBrowserFrameField = webviewCoreClass.getDeclaredField("mBrowserFrame");
            mBrowserFrameObject = getFieldValue(mBrowserFrameField, mWebViewCoreObject);

            Class classBrowserFrame = Class.forName("android.webkit.BrowserFrame");
            sJavaBridgeField = classBrowserFrame.getDeclaredField("sJavaBridge");
            sJavaBridgeObject = getFieldValue(sJavaBridgeField, mBrowserFrameObject);

            Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
            Constructor proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(new Class[]{String.class, int.class, String.class});
            Object proxyPropertiesObj = proxyPropertiesConstructor.newInstance(new Object[]{address, port, null});

            Class jwcjbClass = Class.forName("android.webkit.JWebCoreJavaBridge");
            Method updateProxyInstanceMethod = jwcjbClass.getDeclaredMethod("updateProxy", new Class[]{Class.forName("android.net.ProxyProperties")});
            updateProxyInstanceMethod.invoke(sJavaBridgeObject, new Object[]{proxyPropertiesObj});

        } catch (Exception ex) {
            LogUtil.error("ProxySettings", "Setting proxy for JB failed with error: " + ex.getMessage());
            return false;
        }
        LogUtil.debug("ProxySettings", "Setting proxy for JB succeeded");
        return true;
    }

    /**
     * On newer releases the WebView is not touched. Instead, the method finds the application's
     * registered receivers whose class name contains "ProxyChangeListener" and calls their
     * onReceive with a proxy-change intent. During that call, the JVM proxy properties temporarily
     * name the wanted host and port.
     */
    private static boolean setKitKatProxy(Context context, String host, int port) {
        try {
            LogUtil.debug("ProxySettings", String.format("host:%s, port:%d", host, port));
            Class clzApplication = Class.forName("android.app.Application");
            Field mLoadedApkField = clzApplication.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            // mLoadedApk is looked up on Application, so context must be the Application object.
            // applyProxy passes the application context for this reason.
            Object mloadedApk = mLoadedApkField.get(context);

            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversField = loadedApkClass.getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            // mReceivers is treated as a map whose values are themselves maps keyed by receiver
            // objects, and both levels are walked.
            ArrayMap receivers = (ArrayMap) mReceiversField.get(mloadedApk);
            for (Object receiverMap : receivers.values()) {
                for (Object rec : ((ArrayMap) receiverMap).keySet()) {
                    Class clz = rec.getClass();
                    if (clz.getName().contains("ProxyChangeListener")) {
                        Method onReceiveMethod = clz.getDeclaredMethod("onReceive", new Class[]{Context.class, Intent.class});
                        Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);

                        // The current http and https properties are saved so they can be put back
                        // right after the listener has run.
                        String OriginalHost = System.getProperty("http.proxyHost", "");
                        String OriginalPort = System.getProperty("http.proxyPort", "");

                        String OriginalHostS = System.getProperty("https.proxyHost", "");
                        String OriginalPortS = System.getProperty("https.proxyPort", "");

                        // When clearing (empty host or a port of 0 or less), the properties are
                        // left unchanged, so the listener reads whatever values were already set.
                        if (!TextUtils.isEmpty(host) && port > 0) {
                            setSystemProperty("http.proxyHost", host);
                            setSystemProperty("http.proxyPort", "" + port);
                            setSystemProperty("https.proxyHost", host);
                            setSystemProperty("https.proxyPort", "" + port);
                        }
                        onReceiveMethod.invoke(rec, context, intent);

                        // Restoring goes through setSystemProperty, so a value saved as "" removes
                        // the key instead of setting it to an empty string.
                        setSystemProperty("http.proxyHost", OriginalHost);
                        setSystemProperty("http.proxyPort", OriginalPort);

                        setSystemProperty("https.proxyHost", OriginalHostS);
                        setSystemProperty("https.proxyPort", OriginalPortS);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("ProxySettings", "Setting proxy for KitKat failed with error: " + e.getMessage());
            return false;
        }

        LogUtil.debug("ProxySettings", "Setting proxy for KitKat succeeded");
        return true;
    }

    /**
     * Makes a possibly private field readable for one read and then puts its previous
     * accessibility back.
     */
    private static Object getFieldValue(Field f, Object target) throws IllegalArgumentException, IllegalAccessException {
        boolean temp = f.isAccessible();
        f.setAccessible(true);
        Object obj = f.get(target);
        f.setAccessible(temp);
        return obj;
    }

    private static void setSystemProperty(final String key, final String value) {
        // A null or empty value removes the key. This way a property that was unset before the
        // temporary override ends up unset again, rather than empty.
        if (TextUtils.isEmpty(value)) {
            System.getProperties().remove(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
