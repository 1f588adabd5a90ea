/*
 * Wraps an OkHttp Call. A synchronous execute that fails with an IOException writes the error into
 * the thread's CallTrace, completes it and releases it before rethrowing. enqueue substitutes a
 * TracedCallback, and every other method passes straight to the wrapped call.
 */
package com.mivaro.statistics.tools.httpcall;

import com.mivaro.statistics.tools.StatUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** This class wraps the OkHttp 'Call' interface to enable trace data gathering on such calls.
 */
public final class TracedCall implements Call
{
	private Call delegate;
	
	public TracedCall( Call delegate )
	{
		this.delegate = delegate;
	}

	@Override
	public final Request request()
	{
		return this.delegate.request();
	}
	
	@Override
	public final Response execute() throws IOException
	{
		try
		{
			return this.delegate.execute();
		}
		catch( IOException ex )
		{
			StatUtils.fillExceptionInfo(CallTrace.current().getEntry(), ex);
			// Marking complete has to come before finishAndRelease, which returns early on an
			// incomplete trace.
			CallTrace.current().markComplete();
			CallTrace.current().finishAndRelease();
			throw ex;
		}
	}
	
	@Override
	public final void enqueue( Callback responseCallback )
	{
		this.delegate.enqueue( new TracedCallback( responseCallback ) );
	}
	
	@Override
	public final void cancel()
	{
		this.delegate.cancel();
	}
	
	@Override
	public final boolean isExecuted()
	{
		return this.delegate.isExecuted();
	}

    @Override
    public final boolean isCanceled()
    {
        return this.delegate.isCanceled();
    }
}
