/*
 * Wraps another Internal and forwards every call to it, adding timing only while CallTrace reports
 * a trace. Three hooks touch the trace. network swaps in a DnsTrackingNetwork; connectAndSetOwner
 * stamps connectStart before the delegate connects; apply stamps connectEnd before and
 * secureConnStart after the delegate's TLS setup. All other overrides pass arguments and results
 * through unchanged, so with no trace the behaviour is the delegate's own.
 */
package com.squareup.okhttp;

import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.httpcall.CallTrace;
import com.mivaro.statistics.tools.wrapper.DnsTrackingNetwork;
import com.squareup.okhttp.internal.Internal;
import com.squareup.okhttp.internal.InternalCache;
import com.squareup.okhttp.internal.Network;
import com.squareup.okhttp.internal.RouteDatabase;
import com.squareup.okhttp.internal.http.HttpEngine;
import com.squareup.okhttp.internal.http.RouteException;
import com.squareup.okhttp.internal.http.Transport;

import java.io.IOException;

import javax.net.ssl.SSLSocket;

import okio.BufferedSink;
import okio.BufferedSource;

/**
 * 包装 OkHttp 2 的 Internal（对应 okhttp3 的 TracedInternal）：有 CallTrace 的线程上记录 DNS、连接和 TLS 时间，
 * 其余全部交给原实例
 */
public final class SNInternal extends Internal {
    /**
     * The wrapped Internal; every override ends in a call to it, so it must not be null.
     */
    private final Internal delegate;

    public SNInternal(Internal delegate) {
        this.delegate = delegate;
    }

    @Override
    public Network network(OkHttpClient client) {
        Network network = delegate.network(client);
        // A new wrapper is created on each call only while a trace is present; untraced calls get
        // the delegate's own Network object.
        return CallTrace.isAbsent() ? network : new DnsTrackingNetwork(network);
    }

    @Override
    public void connectAndSetOwner(OkHttpClient client, Connection connection, HttpEngine owner, Request request)
            throws RouteException {
        if (!CallTrace.isAbsent()) {
            StatisticsLog.debug("SNInternal connectAndSetOwner, set connectStart time");
            // The stamp comes before delegating, so connectStart covers all of the delegate's
            // connect work; if that throws RouteException, connectStart stays set with no end
            // time.
            CallTrace.current().getEntry().connectStart = System.currentTimeMillis();
        }
        delegate.connectAndSetOwner(client, connection, owner, request);
    }

    @Override
    public void apply(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback) {
        // With no trace, only the delegate runs and no entry field is written.
        if (CallTrace.isAbsent()) {
            delegate.apply(tlsConfiguration, sslSocket, isFallback);
            return;
        }
        // 连接阶段到 TLS 配置开始时结束，TLS 阶段从配置完成后开始
        CallTrace.current().getEntry().connectEnd = System.currentTimeMillis();
        delegate.apply(tlsConfiguration, sslSocket, isFallback);
        // If the delegate throws, secureConnStart is not set while connectEnd already is; each
        // stamp goes to the entry CallTrace.current returns at that moment.
        CallTrace.current().getEntry().secureConnStart = System.currentTimeMillis();
    }

    @Override
    public Transport newTransport(Connection connection, HttpEngine httpEngine) throws IOException {
        // From here on each override is a plain pass-through with no timing, kept so that every
        // Internal method reaches the delegate.
        return delegate.newTransport(connection, httpEngine);
    }

    @Override
    public boolean clearOwner(Connection connection) {
        return delegate.clearOwner(connection);
    }

    @Override
    public void closeIfOwnedBy(Connection connection, Object owner) throws IOException {
        delegate.closeIfOwnedBy(connection, owner);
    }

    @Override
    public int recycleCount(Connection connection) {
        return delegate.recycleCount(connection);
    }

    @Override
    public void setProtocol(Connection connection, Protocol protocol) {
        delegate.setProtocol(connection, protocol);
    }

    @Override
    public void setOwner(Connection connection, HttpEngine httpEngine) {
        delegate.setOwner(connection, httpEngine);
    }

    @Override
    public boolean isReadable(Connection pooled) {
        return delegate.isReadable(pooled);
    }

    @Override
    public void addLenient(Headers.Builder builder, String line) {
        delegate.addLenient(builder, line);
    }

    @Override
    public void addLenient(Headers.Builder builder, String name, String value) {
        delegate.addLenient(builder, name, value);
    }

    @Override
    public void setCache(OkHttpClient client, InternalCache internalCache) {
        delegate.setCache(client, internalCache);
    }

    @Override
    public InternalCache internalCache(OkHttpClient client) {
        return delegate.internalCache(client);
    }

    @Override
    public void recycle(ConnectionPool pool, Connection connection) {
        delegate.recycle(pool, connection);
    }

    @Override
    public RouteDatabase routeDatabase(OkHttpClient client) {
        return delegate.routeDatabase(client);
    }

    @Override
    public void setNetwork(OkHttpClient client, Network network) {
        delegate.setNetwork(client, network);
    }

    @Override
    public void callEnqueue(Call call, Callback responseCallback, boolean forWebSocket) {
        delegate.callEnqueue(call, responseCallback, forWebSocket);
    }

    @Override
    public void callEngineReleaseConnection(Call call) throws IOException {
        delegate.callEngineReleaseConnection(call);
    }

    @Override
    public Connection callEngineGetConnection(Call call) {
        return delegate.callEngineGetConnection(call);
    }

    @Override
    public BufferedSource connectionRawSource(Connection connection) {
        return delegate.connectionRawSource(connection);
    }

    @Override
    public BufferedSink connectionRawSink(Connection connection) {
        return delegate.connectionRawSink(connection);
    }

    @Override
    public void connectionSetOwner(Connection connection, Object owner) {
        delegate.connectionSetOwner(connection, owner);
    }
}
