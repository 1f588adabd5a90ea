/*
 * Replaces OkHttp 2's Call so that each request is timed and logged in a per-thread CallTrace.
 * getResponse starts the trace and sends a copy of the request that carries the trace headers.
 * execute passes the reply through setResponse, or on an IOException records it and closes the
 * trace. enqueue hands the caller's callback to CallbackWrapper together with this call.
 */
package com.squareup.okhttp;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.StatUtils;
import com.mivaro.statistics.tools.httpcall.CallTrace;
import com.mivaro.statistics.tools.wrapper.CallbackWrapper;
import com.mivaro.statistics.tools.wrapper.TrackingResponseBuilder;
import com.squareup.okhttp.internal.http.OkHeaders;

import java.io.IOException;
import java.net.Proxy;
import java.util.Collections;

/**
 * OkHttp 2 的可追踪调用（对应 okhttp3 的 TracedCall 与 SNInterceptor）：请求在执行线程上开始一个 CallTrace，
 * 加上 hiro 追踪头，响应换成 TrackingResponseBody，DNS、连接、TLS 时间由 SNInternal 记录。
 * 放在 OkHttp 的包内，以覆盖包内可见的 getResponse。
 */
public class SNCall extends Call {

    /** proxy 不为 null 时本次调用使用以它为代理的客户端副本 */
    public SNCall(OkHttpClient client, Request request, Proxy proxy) {
        // Setting the proxy on the caller's own client would change it for every other call made
        // with that client.
        super(proxy == null ? client : client.clone().setProxy(proxy), request);
    }

    @Override
    public Response execute() throws IOException {
        try {
            // setResponse is inside the try, so a failed body read there is also recorded and ends
            // the trace.
            return setResponse(super.execute());
        } catch (IOException e) {
            StatUtils.fillExceptionInfo(CallTrace.current().getEntry(), e);
            CallTrace.current().markComplete();
            CallTrace.current().finishAndRelease();
            // The original exception is rethrown after the trace is closed, so callers see the
            // same failure as with a plain Call.
            throw e;
        }
    }

    @Override
    public void enqueue(Callback responseCallback) {
        super.enqueue(new CallbackWrapper(this, responseCallback));
    }

    /** 同步与异步调用都在执行线程上经过这里，追踪从此开始 */
    @Override
    Response getResponse(Request request, boolean forWebSocket) throws IOException {
        // Clearing first makes the entry read next belong to this call and not to one left on the
        // same thread by an earlier call.
        CallTrace.clearCurrent();
        HttpInformationEntry entry = CallTrace.current().getEntry();
        entry.setRequestHostUrl(request.urlString());
        // The trace id and type go out as two extra headers under the names the entry supplies.
        // Only the rebuilt request is sent.
        request = request.newBuilder().addHeader(entry.getHiro_trace_id_key(), entry.getHiro_trace_id())
                .addHeader(entry.getHiro_trace_type_key(), entry.getHiro_trace_type()).build();
        // Logged after the headers are added, so the record shows what is actually sent. The list
        // wrapper puts the header block in brackets.
        entry.setRequestHead(Collections.singletonList(request.headers()).toString());
        return super.getResponse(request, forWebSocket);
    }

    /** 记下发送、首包时间与响应信息，返回可追踪读取时间的响应 */
    public Response setResponse(Response response) throws IOException {
        CallTrace trace = CallTrace.current();
        HttpInformationEntry entry = trace.getEntry();
        // OkHttp 2 stamps these headers on responses with the send and receive times in epoch
        // milliseconds. Either may be missing, and each is then skipped.
        String sentMillis = response.header(OkHeaders.SENT_MILLIS);
        String receivedMillis = response.header(OkHeaders.RECEIVED_MILLIS);
        if (sentMillis != null) {
            // Only one send time is known, so send start, send end and first-packet start all take
            // it.
            entry.sendStart = Long.parseLong(sentMillis);
            entry.sendEnd = entry.sendStart;
            entry.firstPkgStart = entry.sendStart;
            // The connection phase ends when sending starts. That is the TLS end if a TLS start
            // was recorded, otherwise the plain connect end; secureConnStart 0 sets connectEnd.
            if (entry.secureConnStart > 0L) {
                entry.secureConnEnd = entry.sendStart;
            } else {
                entry.connectEnd = entry.sendStart;
            }
        }
        if (receivedMillis != null) {
            entry.setFirstPkgEnd(Long.parseLong(receivedMillis));
        }
        Response tracked;
        try {
            tracked = new TrackingResponseBuilder(response.newBuilder()).body(response.body()).build();
        } catch (RuntimeException e) {
            // body() cannot throw IOException, so it raises a failed read wrapped.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
        // Recorded from the wrapped response. contentLength is -1 when the length is unknown.
        trace.recordResponse(tracked.body().contentLength(), tracked.code(),
                Collections.singletonList(tracked.headers()).toString());
        return tracked;
    }
}
