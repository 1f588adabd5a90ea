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
		return this.delegate.addHeader(name, value);
	}

	@Override
	public final Response.Builder body(ResponseBody body)
	{
	    // The whole body is read eagerly into memory so its length and reads can be tracked later,
	    // at the cost of buffering large responses.
	    BufferedSource source;
	    BufferedSource potentialInsideBuffer = null;
	    try
        {
	        source = body.source();
	        Buffer buffer = new Buffer();
            // The buffer is kept before readAll. If reading fails partway, the bytes read so far
            // still become the body.
            potentialInsideBuffer = buffer;
	        source.readAll( buffer );
        }
        catch (IOException e)
        {
            /* We do nothing but its possible that the latter part of this
               API may fail now. */
        }
		// If body.source() itself throws, potentialInsideBuffer stays null and TracedResponseBody
		// is given a null source.
		return this.delegate.body(new TracedResponseBody(body, potentialInsideBuffer ) );
	}

	@Override
	public final Response build()
	{
		return this.delegate.build();
	}

	@Override
	public final Response.Builder cacheResponse(Response cacheResponse)
	{
		return this.delegate.cacheResponse(cacheResponse);
	}

	@Override
	public final Response.Builder code(int code)
	{
		return this.delegate.code(code);
	}

	@Override
	public final Response.Builder handshake(Handshake handshake)
	{
		return this.delegate.handshake(handshake);
	}

	@Override
	public final Response.Builder header(String name, String value)
	{
		return this.delegate.header(name, value);
	}

	@Override
	public final Response.Builder headers(Headers headers)
	{
		return this.delegate.headers(headers);
	}

	@Override
	public final Response.Builder message(String message)
	{
		return this.delegate.message(message);
	}

	@Override
	public final Response.Builder networkResponse(Response networkResponse)
	{
		return this.delegate.networkResponse(networkResponse);
	}

	@Override
	public final Response.Builder priorResponse(Response priorResponse)
	{
		return this.delegate.priorResponse(priorResponse);
	}

	@Override
	public final Response.Builder protocol(Protocol protocol)
	{
		return this.delegate.protocol(protocol);
	}

	@Override
	public final Response.Builder removeHeader(String name)
	{
		return this.delegate.removeHeader(name);
	}

	@Override
	public final Response.Builder request(Request request)
	{
		return this.delegate.request(request);
	}
}
