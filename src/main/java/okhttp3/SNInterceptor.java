/*
 * Runs traced OkHttp calls itself instead of passing them down the chain. A call is traced only if
 * its request was registered in SNInstrumentation.callRequest and setHttpClient has supplied a
 * client; any other call just proceeds. For a traced call, getResponse adds trace headers and
 * drives HttpEngine through sends, retries and up to 20 follow-ups, stamping send, first-package
 * and redirect times on the CallTrace entry. intercept then wraps the response with
 * TracedResponseBuilder, corrects the send and connect-end times from OkHttp's timing headers, and
 * records the status, body length and headers.
 */
package okhttp3;

import android.text.TextUtils;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.SNInstrumentation;
import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.httpcall.CallTrace;
import com.mivaro.statistics.tools.httpcall.TracedResponseBuilder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ProtocolException;
import java.util.Collections;

import okhttp3.internal.http.HttpEngine;
import okhttp3.internal.http.OkHeaders;
import okhttp3.internal.http.RequestException;
import okhttp3.internal.http.RouteException;
import okhttp3.internal.http.StreamAllocation;

public class SNInterceptor implements Interceptor {

    /**
     * Each HttpEngine built in getResponse uses this client. While it is null, every call proceeds
     * untraced.
     */
    private OkHttpClient mHttpClient;

    /**
     * The lookup is keyed by the request's hashCode, and a match is removed as it is read. A
     * second lookup for the same request therefore returns null, and the call proceeds untraced.
     */
    public RealCall getLocalCall(Request request) {
        RealCall call = null;
        if (SNInstrumentation.callRequest.containsKey(request.hashCode())) {
            call = (RealCall) SNInstrumentation.callRequest.get(request.hashCode());
            SNInstrumentation.callRequest.remove(request.hashCode());
        }
        return call;
    }

    public void setHttpClient(OkHttpClient httpClient) {
        this.mHttpClient = httpClient;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        StatisticsLog.debug("SNInterceptor intercept start.");
        boolean forWebSocket = false;
        try {
            // forWebSocket is read by reflection from the application chain. Any other chain type,
            // or a reflection failure, leaves it false.
            if (chain instanceof RealCall.ApplicationInterceptorChain) {
                Field field = ((RealCall.ApplicationInterceptorChain) chain).getClass().getDeclaredField("forWebSocket");
                field.setAccessible(true);
                forWebSocket = field.getBoolean(chain);
            }
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ex) {
        }
        Response response;
        // The registration is used up here even when mHttpClient is null and the call then
        // proceeds normally.
        RealCall realCall = getLocalCall(chain.request());
        if (mHttpClient == null || realCall == null) {
            response = chain.proceed(chain.request());
        } else {
            // The current trace is reset before getResponse writes to the entry obtained from
            // CallTrace.current().
            CallTrace.clearCurrent();
            response = getResponse(chain.request(), forWebSocket, realCall);
            try {
                // The body is set again on the builder, so the TracedResponseBuilder response
                // carries the original body.
                response = new TracedResponseBuilder(response.newBuilder()).body(response.body()).build();
            } catch (RuntimeException e) {
                // body() cannot throw IOException, so it raises a failed read wrapped.
                if (e.getCause() instanceof IOException) {
                    // An IOException wrapped in a RuntimeException by the builder is unwrapped
                    // here and thrown as the checked exception that intercept declares.
                    throw (IOException) e.getCause();
                }
                throw e;
            }
            CallTrace trace = CallTrace.current();
            String responseHeads = "";
            try {
                if (response.headers().size() > 0) {
                    // Wrapping the headers in a single-element list gives a string in brackets
                    // around the headers' own text.
                    responseHeads = Collections.singletonList(response.headers()).toString();
                    // OkHttp puts these timing headers on the response. When present, they replace
                    // the sendStart stamped in getResponse with the engine's own send time. A
                    // value that is not a number throws inside the try, and the remaining
                    // corrections are skipped.
                    String sendMillis = response.header(OkHeaders.SENT_MILLIS);
                    String receivedMillis = response.header(OkHeaders.RECEIVED_MILLIS);
                    if (sendMillis != null) {
                        trace.getEntry().sendStart = Long.valueOf(sendMillis);
                    }
                    if (receivedMillis != null) {
                        trace.getEntry().setFirstPkgEnd(Long.valueOf(receivedMillis));
                    }
                    // The send time closes the last connect phase. If a handshake was started,
                    // secureConnEnd is set to it; otherwise connectEnd is. For example, sendStart
                    // 1000 gives secureConnEnd 1000 over TLS.
                    if (trace.getEntry().secureConnStart > 0L) {
                        trace.getEntry().secureConnEnd = trace.getEntry().sendStart;
                    } else {
                        trace.getEntry().connectEnd = trace.getEntry().sendStart;
                    }
                }
            } catch (Exception exception) {
                StatisticsLog.error("okhttp3 SNInterceptor intercept failure, " + exception.getMessage());
            }
            // contentLength() is -1 when the body length is unknown, and that -1 is recorded as it
            // is.
            trace.recordResponse(response.body().contentLength(), response.code(), responseHeads);
        }
        return response;
    }

    Response getResponse(Request request, boolean forWebSocket, RealCall realCall) throws IOException {
        StatisticsLog.debug("SNInterceptor getResponse start. url: " + request.url().toString());
        RequestBody body = request.body();
        // Framing headers are rewritten from the body. A 512-byte body gets Content-Length 512 and
        // loses Transfer-Encoding. A body of length -1 gets chunked encoding and loses
        // Content-Length.
        if (body != null) {
            Request.Builder requestBuilder = request.newBuilder();
            MediaType contentType = body.contentType();
            if (contentType != null) {
                requestBuilder.header("Content-Type", contentType.toString());
            }
            long contentLength = body.contentLength();
            if (contentLength != -1) {
                requestBuilder.header("Content-Length", Long.toString(contentLength));
                requestBuilder.removeHeader("Transfer-Encoding");
            } else {
                requestBuilder.header("Transfer-Encoding", "chunked");
                requestBuilder.removeHeader("Content-Length");
            }
            request = requestBuilder.build();
        }
        HttpInformationEntry entry = CallTrace.current().getEntry();
        // The host URL is set only when the entry has none, so a value already there is kept.
        if (TextUtils.isEmpty(entry.getRequestHostUrl())) {
            entry.setRequestHostUrl(request.url().toString());
        }
        // addHeader appends rather than replaces, so the trace id and type headers are added even
        // if headers with those names already exist.
        request = request.newBuilder().addHeader(entry.getHiro_trace_id_key(), entry.getHiro_trace_id()).addHeader(entry.getHiro_trace_type_key(), entry.getHiro_trace_type()).build();
        // The request head is recorded after the trace headers are added, so it includes them.
        if (request.headers().size() > 0) {
            entry.setRequestHead(Collections.singletonList(request.headers()).toString());
        }
        // The first engine starts with no stream allocation and no prior response, so it gets its
        // own connection.
        realCall.engine = new HttpEngine(mHttpClient, request, false, false, forWebSocket, null, null, null);
        int followUpCount = 0;
        while (true) {
            // Cancellation is checked at the top of every pass, so a retry or follow-up never
            // starts after the call is canceled.
            if (realCall.canceled) {
                realCall.engine.releaseStreamAllocation();
                throw new IOException("Canceled");
            }
            boolean releaseConnection = true;
            try {
                try {
                    // Once a redirect has started, each later send stamps redirectEnd, which ends
                    // up as the send time of the last follow-up.
                    if (entry.getRedirectStart() > 0) {
                        entry.redirectEnd = System.currentTimeMillis();
                    }
                    // The send stamps are overwritten on every retry and follow-up, so they
                    // describe the last attempt.
                    entry.sendStart = System.currentTimeMillis();
                    realCall.engine.sendRequest();
                    entry.sendEnd = System.currentTimeMillis();
                    entry.firstPkgStart = entry.sendEnd;
                    realCall.engine.readResponse();
                    // Cleared only after a full response, so the finally block releases the
                    // connection only when an exception ends the loop.
                    releaseConnection = false;
                } catch (RequestException e) {
                    throw e.getCause();
                } catch (RouteException e2) {
                    // recover returns null when the route cannot be retried, and the last connect
                    // exception is thrown. Otherwise the new engine is used, and the finally block
                    // skips releasing the old connection.
                    HttpEngine retryEngine = realCall.engine.recover(e2.getLastConnectException(), null);
                    if (retryEngine != null) {
                        releaseConnection = false;
                        realCall.engine = retryEngine;
                        continue;
                    } else {
                        throw e2.getLastConnectException();
                    }
                } catch (IOException e3) {
                    HttpEngine retryEngine2 = realCall.engine.recover(e3, null);
                    if (retryEngine2 != null) {
                        releaseConnection = false;
                        realCall.engine = retryEngine2;
                        continue;
                    } else {
                        throw e3;
                    }
                }
            } finally {
                // Reached on success as well; releaseConnection decides whether the engine's
                // stream allocation is freed.
                if (releaseConnection) {
                    realCall.engine.close().release();
                }
            }
            Response followUp = realCall.engine.getResponse();
            Request followUpRequest = realCall.engine.followUpRequest();
            // With no follow-up this is the final response. The stream allocation is kept only for
            // web sockets, which still need the connection.
            if (followUpRequest == null) {
                if (!forWebSocket) {
                    realCall.engine.releaseStreamAllocation();
                }
                return followUp;
            }
            // redirectStart is set only once, from the send time of the first response that asked
            // for a follow-up.
            if (entry.getRedirectStart() == 0) {
                entry.setRedirectStart(entry.sendStart);
            }
            StreamAllocation streamAllocation = realCall.engine.close();
            followUpCount++;
            // The limit is 20: the 21st follow-up releases the allocation and throws instead of
            // sending.
            if (followUpCount > 20) {
                streamAllocation.release();
                throw new ProtocolException("Too many follow-up requests: " + followUpCount);
            }
            // The allocation is reused only when the follow-up URL can share the same connection.
            // Otherwise it is released, and the new engine gets null and connects anew.
            if (!realCall.engine.sameConnection(followUpRequest.url())) {
                streamAllocation.release();
                streamAllocation = null;
            }
            request = followUpRequest;
            // The previous response is passed as the prior response of the engine that sends the
            // follow-up.
            realCall.engine = new HttpEngine(mHttpClient, request, false, false, forWebSocket, streamAllocation, null, followUp);
        }
    }
}
