/*
 * Wraps an OkHttp Callback. A failure is written into the thread's CallTrace, which is completed
 * and released before the caller's callback runs. A response goes to the caller first, and the
 * trace is finished afterwards.
 */
package com.mivaro.statistics.tools.httpcall;

import com.mivaro.statistics.tools.StatUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** This class wraps the OkHttp 'Callback' interface to enable trace data gathering on asynchronous HTTP calls. */
public final class TracedCallback implements Callback
{
	Callback delegate;
	
	public TracedCallback( Callback delegate )
	{
		this.delegate = delegate;
	}
	
	@Override
	public final void onFailure(Call call, IOException exception)
	{
		StatUtils.fillExceptionInfo(CallTrace.current().getEntry(), exception);
		CallTrace.current().markComplete();
		CallTrace.current().finishAndRelease();
		this.delegate.onFailure( call, exception );
	}
	
	@Override
	public final void onResponse( Call call, Response response ) throws IOException
	{
		this.delegate.onResponse(call, response);
		// This releases only if something has already marked the trace complete; otherwise the
		// trace stays bound to the thread.
		CallTrace.current().finishAndRelease();
	}
}
