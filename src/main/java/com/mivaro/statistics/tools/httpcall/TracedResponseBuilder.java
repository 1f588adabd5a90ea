/*
 * Wraps OkHttp's Response.Builder so that the response body is drained into memory and replaced by
 * a TracedResponseBody that reads from the copy, letting the trace end when the body is read or
 * closed. Each setter forwards to the wrapped builder and returns this wrapper instead of the
 * delegate's return value, so chained calls keep going through body(). build returns the
 * delegate's response.
 */
package com.mivaro.statistics.tools.httpcall;

import java.io.IOException;

import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/** This class wraps OkHttp's 'Response.Builder' to enable trace data gathering on such calls. The response
 * body is copied into a buffer and handed on wrapped in a TracedResponseBody, so reading it can be tracked.
 */
public final class TracedResponseBuilder extends Response.Builder
{
	private Response.Builder delegate;
	
	public TracedResponseBuilder( Response.Builder delegate )
	{
		this.delegate = delegate;
	}

	@Override
	public final Response.Builder addHeader(String name, String value)
	{
		this.delegate.addHeader(name, value);
		return this;
	}

	@Override
	public final Response.Builder body(ResponseBody body)
	{
	    BufferedSource source;
	    BufferedSource potentialInsideBuffer = null;
	    try
        {
	        // body must be non-null. Its source is read to the end here, which leaves the original
	        // body consumed, so only the copy carries the bytes.
	        source = body.source();
	        Buffer buffer = new Buffer();
            potentialInsideBuffer = buffer;
	        // readAll blocks until the whole body has arrived, so a large or slow body is held
	        // fully in memory before the builder returns.
	        source.readAll( buffer );
        }
        catch (IOException e)
        {
            // A failed read is raised to the caller, so only a complete body is wrapped.
            throw new RuntimeException(e);
        }
		// TracedResponseBody is constructed here, so its TracedSource captures the CallTrace of
		// the thread running this builder.
		this.delegate.body(new TracedResponseBody(body, potentialInsideBuffer ) );
		return this;
	}

	@Override
	public final Response build()
	{
		return this.delegate.build();
	}

	@Override
	public final Response.Builder cacheResponse(Response cacheResponse)
	{
		this.delegate.cacheResponse(cacheResponse);
		return this;
	}

	@Override
	public final Response.Builder code(int code)
	{
		this.delegate.code(code);
		return this;
	}

	@Override
	public final Response.Builder handshake(Handshake handshake)
	{
		this.delegate.handshake(handshake);
		return this;
	}

	@Override
	public final Response.Builder header(String name, String value)
	{
		this.delegate.header(name, value);
		return this;
	}

	@Override
	public final Response.Builder headers(Headers headers)
	{
		this.delegate.headers(headers);
		return this;
	}

	@Override
	public final Response.Builder message(String message)
	{
		this.delegate.message(message);
		return this;
	}

	@Override
	public final Response.Builder networkResponse(Response networkResponse)
	{
		this.delegate.networkResponse(networkResponse);
		return this;
	}

	@Override
	public final Response.Builder priorResponse(Response priorResponse)
	{
		this.delegate.priorResponse(priorResponse);
		return this;
	}

	@Override
	public final Response.Builder protocol(Protocol protocol)
	{
		this.delegate.protocol(protocol);
		return this;
	}

	@Override
	public final Response.Builder removeHeader(String name)
	{
		this.delegate.removeHeader(name);
		return this;
	}

	@Override
	public final Response.Builder request(Request request)
	{
		this.delegate.request(request);
		return this;
	}
}
