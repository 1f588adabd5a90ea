/*
 * Decorates an OkHttp Response.Builder so that the body set on it is read fully into memory and
 * wrapped in a TrackingResponseBody. Every other setter, and build(), forwards unchanged to the
 * delegate.
 */
package com.mivaro.statistics.tools.wrapper;

import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;

public final class TrackingResponseBuilder extends Response.Builder {

    /**
     * Receives every call; this object holds no response state of its own.
     */
    private Response.Builder delegate;


    public TrackingResponseBuilder(Response.Builder delegate) {
        this.delegate = delegate;
    }

    /**
     * Each setter returns the delegate rather than this wrapper. Calls chained onto the result
     * therefore go straight to the delegate, and a body() set that way is not wrapped.
     */
    @Override public final Response.Builder request(Request request) {
        return delegate.request(request);
    }

    @Override public final Response.Builder protocol(Protocol protocol) {
        return delegate.protocol(protocol);
    }

    @Override public final Response.Builder code(int code) {
        return delegate.code(code);
    }

    @Override public final Response.Builder message(String message) {
        return delegate.message(message);
    }

    @Override public final Response.Builder handshake(Handshake handshake) {
        return delegate.handshake(handshake);
    }

    @Override public final Response.Builder header(String name, String value) {
        return delegate.header(name, value);
    }

    @Override public final Response.Builder addHeader(String name, String value) {
        return delegate.addHeader(name, value);
    }

    @Override public final Response.Builder removeHeader(String name) {
        return delegate.removeHeader(name);
    }

    @Override public final Response.Builder headers(Headers headers) {
        return delegate.headers(headers);
    }

    @Override public final Response.Builder body(ResponseBody body) {
        // Reads the whole body into memory so the wrapped body can report its length.
        Buffer buffer = null;
        try {
            // body.source() is drained into the Buffer, which is itself an okio BufferedSource and
            // so serves as the new body's source. A 2048-byte body leaves 2048 bytes there for
            // contentLength() to report.
            BufferedSource source = body.source();
            buffer  = new Buffer();
            source.readAll(buffer);
        } catch (IOException e) {
            // Only IOException is converted here; a null body fails earlier, with a
            // NullPointerException from body.source().
            throw new RuntimeException(e);
        }
        // A failed read is raised to the caller, so the TrackingSource only wraps a complete body.
        return delegate.body(new TrackingResponseBody(body, buffer));
    }

    @Override public final Response.Builder networkResponse(Response networkResponse) {
        return delegate.networkResponse(networkResponse);
    }

    @Override public final Response.Builder cacheResponse(Response cacheResponse) {
        return delegate.cacheResponse(cacheResponse);
    }

    @Override public final Response.Builder priorResponse(Response priorResponse) {
        return delegate.priorResponse(priorResponse);
    }

    @Override public final Response build() {
        return delegate.build();
    }
}
