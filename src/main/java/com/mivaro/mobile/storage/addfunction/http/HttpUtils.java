/*
 * Runs HTTP GET or POST requests on the configured thread pool and hands the UTF-8 response body,
 * or a failure message, to an IHttpListener. httpGet and httpPost each queue a task that calls
 * HttpConnect. HttpConnect adds the parameters, either to the URL as a query string or to the body
 * as a form entity, and then reads the response. Every result goes through notifySuccess or
 * notifyFailure. These pass bindObj to the listener and set the application-wide bNetWorkNormal
 * flag to true or false. The constructor takes the connection factory from the storage config and
 * sets its timeout to DURATION.
 */
package com.mivaro.mobile.storage.addfunction.http;

import android.content.Intent;
import android.text.TextUtils;

import com.mivaro.mobile.sdk.network.IHttpConnectionFactory;
import com.mivaro.mobile.sdk.network.ISuningHttpConnection;
import com.mivaro.mobile.sdk.threadpool.PoolRunnable;
import com.mivaro.mobile.sdk.threadpool.TaskController;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具类
 *
 */

public class HttpUtils {

    /**
     * Timeout value passed to the connection factory's setTimeOut in the constructor.
     */
    protected final static int DURATION = 10000;
    List<NameValuePair> nameValuePairs;
    protected IHttpConnectionFactory connectionFactory;
    /**
     * Passed as the trailing arguments of every listener callback; this class never assigns it, so
     * it stays null unless a subclass or same-package code sets it.
     */
    protected Object[] bindObj;
    private static HttpUtils httpUtils;

    /**
     * Synchronized so that concurrent first calls create only one shared instance; the constructor
     * is public, so other instances can still be created directly.
     */
    public static synchronized HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    public HttpUtils() {
        connectionFactory = SuningStorageConfig.getConfigInstance().getConnectionFactory();
        connectionFactory.setTimeOut(DURATION);
    }

    protected void HttpConnect(boolean isPost, String url, List<NameValuePair> nvps, IHttpListener httpListener) {
        ISuningHttpConnection conn = null;
        // Stays -1 if the request fails before the status is read, so a listener gets -1 for
        // errors such as a refused connection.
        int responseCode = -1;
        try {
            StringBuffer uri = new StringBuffer();
            uri.append(url);
            if (!isPost && nvps != null) {
                uri.append(getParamStr(nvps));
            }
            conn = connectionFactory.createConnection(uri.toString(), isPost);
            if (conn == null) {
                throw new IOException("conn is null;");
            }
            if (isPost) {
                // POST needs a parameter list; this RuntimeException is caught by the generic
                // catch below and reported as a connection failure.
                if (nvps == null) {
                    throw new RuntimeException("Request params may not be null in post method.");
                }
                conn.setUrlEncodedFormEntity(nvps);
            }
            responseCode = conn.getResponseCode();
            // responseCode is assigned before this call, so if it throws, the failure callback
            // receives the real status code instead of -1.
            conn.handleResponseStatusCode(responseCode);
            String result = EntityUtils.toString(conn.getResponseEntity(), "utf-8");
            // An empty or null body is treated as a failure and reported with the status code.
            if (TextUtils.isEmpty(result)) {
                notifyFailure(responseCode, "数据返回异常", httpListener);
            } else {
                notifySuccess(result, httpListener);
            }
        } catch (SocketTimeoutException e) {
            // This catch must come before the IOException one because SocketTimeoutException is a
            // subclass of IOException.
            notifyFailure(responseCode, "连接超时", httpListener);
        } catch (IOException e) {
            notifyFailure(responseCode, "服务器连接异常", httpListener);
        } catch (Exception e) {
            notifyFailure(responseCode, "服务器连接异常", httpListener);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    // A failure to close the connection is also reported through the listener's
                    // failure callback.
                    notifyFailure(responseCode, "服务器连接异常", httpListener);
                }
            }
        }
    }

    /**
     * post请求网络
     *
     * @param url        请求地址
     * @param nvps       请求参数
     * @param httpListener 网络请求回掉接口
     */
    public TaskController httpPost(final String url, final List<NameValuePair> nvps, final IHttpListener httpListener) {
        // The request runs on the thread that executes the pooled task, not the caller's, so
        // listener callbacks arrive there; the returned TaskController refers to the queued task.
        return SuningStorageConfig.getConfigInstance().getThreadPool().addTask(new PoolRunnable() {
            @Override
            public void run() throws InterruptedException {
                HttpConnect(true, url, nvps, httpListener);
            }
        });
    }

    /**
     * get请求网络
     */
    public TaskController httpGet(final String url, final List<NameValuePair> nvps, final IHttpListener httpListener) {
        // Same as httpPost, except that the parameters go into the URL query string instead of a
        // form body.
        return SuningStorageConfig.getConfigInstance().getThreadPool().addTask(new PoolRunnable() {
            @Override
            public void run() throws InterruptedException {
                HttpConnect(false, url, nvps, httpListener);
            }
        });
    }

    protected void notifySuccess(String str, IHttpListener httpListener) {
        // The flag is set before the listener runs, so the listener already sees the network
        // marked normal.
        SuningStorageApplication.getInstance().bNetWorkNormal = true;
        if (httpListener != null) {
            httpListener.onHttpSuccess(str, bindObj);
        }
    }

    protected void notifyFailure(int responseCode, String error, IHttpListener httpListener) {
        if (httpListener != null) {
            httpListener.onHttpFailure(responseCode, error, bindObj);
        }

        SuningStorageApplication.getInstance().bNetWorkNormal = false;
    }

    /**
     * Instead of calling a listener, this overload marks the network as not normal and broadcasts
     * an intent with the action "android.intent.action.action_fail_network" for registered
     * receivers.
     */
    protected void notifyFailure(int responseCode, String error) {

        Intent intent = new Intent();
        intent.setAction("android.intent.action.action_fail_network");
        SuningStorageApplication.getInstance().bNetWorkNormal = false;
        SuningStorageApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Names and values are URL-encoded as UTF-8, e.g. [a=1, b=x y] gives "?a=1&b=x+y"; an empty list gives
     * just "?".
     */
    private String getParamStr(List<NameValuePair> nvps) {
        StringBuffer params = new StringBuffer();
        params.append('?');
        for (NameValuePair nvp : nvps) {
            if (params.length() > 1) {
                params.append('&');
            }
            params.append(encodeParam(String.valueOf(nvp.getName())));
            params.append('=');
            params.append(encodeParam(String.valueOf(nvp.getValue())));
        }
        return params.toString();
    }

    private static String encodeParam(String s) {
        try {
            // URLEncoder turns spaces into "+"; UTF-8 is a charset every Java platform must
            // support, so the wrapped exception is not expected in practice.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

}
