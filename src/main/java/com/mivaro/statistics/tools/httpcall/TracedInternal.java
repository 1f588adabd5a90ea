/*
 * Wraps OkHttp's Internal hooks to timestamp connection phases into the current thread's CallTrace
 * entry. put records connectStart after a connection is added to the pool. apply records
 * connectEnd just before the TLS configuration is applied to the socket and secureConnStart just
 * after it. Both check isAbsent first, because CallTrace.current() would otherwise create and bind
 * a new trace on a thread that is not tracing a call. All other overrides delegate unchanged.
 */
package com.mivaro.statistics.tools.httpcall;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.StatisticsLog;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.Internal;
import okhttp3.internal.InternalCache;
import okhttp3.internal.RouteDatabase;
import okhttp3.internal.http.StreamAllocation;
import okhttp3.internal.io.RealConnection;

/** This class wraps the Internal class of OkHttp to enable trace data gathering on such calls.
 */
public final class TracedInternal extends Internal
{
	/**
	 * The Internal instance that every call is forwarded to; nothing checks it for null, so it
	 * must be non-null.
	 */
	private Internal delegate;
	
	public TracedInternal( Internal internal )
	{
		this.delegate = internal;
	}
	
	@Override
	public final void apply(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback)
	{
		//	No call trace on this thread: only delegate.
		if (CallTrace.isAbsent())
		{
			this.delegate.apply(tlsConfiguration, sslSocket, isFallback);
			return;
		}
		StatisticsLog.debug("SNInternal3 apply start, set connectEnd time");
		// The entry is fetched once, so both timestamps land in the same entry even though the
		// delegate runs between them.
		HttpInformationEntry entry = CallTrace.current().getEntry();
		// connectEnd is taken before the delegate runs, so the time spent applying the TLS
		// configuration falls after it rather than inside the connect phase.
		entry.connectEnd = System.currentTimeMillis();
		this.delegate.apply(tlsConfiguration, sslSocket, isFallback);
		//	Set secure connection start here
		entry.secureConnStart = System.currentTimeMillis();
		StatisticsLog.debug("SNInternal3 apply end, set secureConnStart time");
		
	}

	@Override
	public final void addLenient(okhttp3.Headers.Builder builder, String line)
	{
		this.delegate.addLenient(builder, line);
	}

	@Override
	public final void addLenient(okhttp3.Headers.Builder builder, String name, String value)
	{
		this.delegate.addLenient(builder, name, value);
	}

	@Override
	public final StreamAllocation callEngineGetStreamAllocation(Call call)
	{
		return this.delegate.callEngineGetStreamAllocation(call);
	}

	@Override
	public final void callEnqueue(Call call, Callback responseCallback, boolean forWebSocket)
	{
		this.delegate.callEnqueue(call, responseCallback, forWebSocket);
	}

	@Override
	public final boolean connectionBecameIdle(ConnectionPool pool, RealConnection connection)
	{
		return this.delegate.connectionBecameIdle(pool, connection);
	}

	@Override
	public final RealConnection get(ConnectionPool pool, Address address, StreamAllocation streamAllocation)
	{
		return this.delegate.get(pool, address, streamAllocation);
	}

	@Override
	public final HttpUrl getHttpUrlChecked(String url) throws MalformedURLException, UnknownHostException
	{
		return this.delegate.getHttpUrlChecked(url);
	}

	@Override
	public final InternalCache internalCache(OkHttpClient client)
	{
		return this.delegate.internalCache(client);
	}

	@Override
	public final void put(ConnectionPool pool, RealConnection connection)
	{
		//	No call trace on this thread: only delegate.
		if (CallTrace.isAbsent())
		{
			this.delegate.put(pool, connection);
			return;
		}
		//	Delegate first, then record the connect start time.
		this.delegate.put(pool, connection);
		StatisticsLog.debug("SNInternal3 put start, set connectStart time");
		// isAbsent was checked above, so current() returns the existing trace here rather than
		// creating and binding a new one.
		CallTrace.current().getEntry().connectStart = System.currentTimeMillis();
	}

	@Override
	public final RouteDatabase routeDatabase(ConnectionPool pool)
	{
		return this.delegate.routeDatabase(pool);
	}

	@Override
	public final void setCache(okhttp3.OkHttpClient.Builder builder, InternalCache internalCache)
	{
		this.delegate.setCache(builder, internalCache);
	}

}
