/*
 * Decides the HTTP route for each request, sending selected plain-HTTP requests through the local
 * acceleration proxy while it is marked available. A forced route or an explicit default proxy on
 * the request is left as it is. For other requests it asks MaaCore.shouldProxy about the target
 * host and, when proxying applies and the scheme is not https, uses the proxy host and port from
 * MaaConfig. In SAMPLE mode it also records on the statistics entry which fast code applied.
 * Anything not redirected falls back to the superclass's proxy selection.
 */
package com.mivaro.maa.proxy;

import com.mivaro.maa.MaaConfig;
import com.mivaro.maa.MaaConfig.ProxyMode;
import com.mivaro.statistics.beans.HttpInformationEntry;

import java.net.InetAddress;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.HttpContext;

public final class ProxyRoutePlanner extends ProxySelectorRoutePlanner {


    /**
     * Passes a null proxy selector, so the fallback in determineProxy depends on the superclass's
     * handling of that case.
     */
    public ProxyRoutePlanner(SchemeRegistry schemeRegistry, HttpInformationEntry entry, HttpRequest request) {
        super(schemeRegistry, null);
        this.entry = entry;
        this.request = request;

    }

    private String tag = "SNProxySelectorRoutePlanner";
    /**
     * Statistics record for this request; when it is null, nothing is recorded.
     */
    private HttpInformationEntry entry;
    private HttpRequest request;

    @Override
    public final HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
            throws HttpException {
        if (request == null) {
            throw new IllegalStateException("Request must not be null.");
        }
        //得到强制配置参数
        HttpRoute route = ConnRouteParams.getForcedRoute(request.getParams());
        // A forced route from the request parameters is returned unchanged, without any proxy
        // decision.
        if (route == null) {
            if (target == null) {
                throw new IllegalStateException("Target host must not be null.");
            }

            /*目标主机,获取本地地址*/
            InetAddress localAddress = ConnRouteParams.getLocalAddress(request.getParams());
            /*
             * 得到默认参数值
             */
            HttpHost proxy = (HttpHost) request.getParams().getParameter("http.route.default-proxy");
            // The local proxy is considered only when the health check has marked it available and
            // the request has no default proxy of its own, or has NO_HOST there.
            if (MaaConfig.proxyAvailable && (proxy == null || ConnRouteParams.NO_HOST.equals(proxy))) {
                String hostName = target.getHostName();
                boolean shouldProxy = MaaCore.shouldProxy(hostName);
                // The code records whether this request is proxied: maaFastCode for proxied hosts,
                // directFastCode for hosts going direct.
                int sTime = (shouldProxy) ? MaaConfig.maaFastCode : MaaConfig.directFastCode;
                boolean proxySkipped = false;
                if (shouldProxy) {

                        /*
                         * 此处判断maa内核中，需要用代理的地址
                         * 如果proxy地址不为空，且不为https协议，那么使用加速器
                         */
                    if (MaaConfig.getProxyHost() != null && !("https".equals(target.getSchemeName()))) {
                        proxy = new HttpHost(MaaConfig.getProxyHost(), MaaConfig.proxyPort);
                    } else {
                        proxySkipped = true;
                    }

                }

                // Only SAMPLE-mode requests to listed domains are recorded, and not when proxying
                // was skipped for https or a missing proxy host.
                if (!proxySkipped && entry != null && (MaaConfig.mode == ProxyMode.SAMPLE) && MaaConfig.domainList
                        .contains(hostName)) {
                    entry.setMaaFast(sTime);
                }
            }
            /*赋值处理*/
            if (proxy == null) {
                // No proxy chosen above and none set on the request, so the superclass's proxy
                // selection decides.
                proxy = determineProxy(target, request, context);
            } else {
                // NO_HOST means the request asked for no proxy at all, so it stays direct and
                // determineProxy is not consulted.
                if (ConnRouteParams.NO_HOST.equals(proxy)) {
                    proxy = null;
                }
            }
            /*判断协议*/
            boolean secure = this.schemeRegistry.getScheme(target.getSchemeName()).isLayered();
            if (proxy == null) {
                route = new HttpRoute(target, localAddress, secure);
            } else {
                route = new HttpRoute(target, localAddress, proxy, secure);
            }
        }
        return route;
    }


}
