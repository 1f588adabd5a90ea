package com.mivaro.statistics.tools.httpcall;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.SNInstrumentation;
import com.mivaro.statistics.tools.StatUtils;

/** This class keeps track of states for one request / response process of an OkHttp call. CallTrace class uses
 * thread local data, so the HttpInformationEntry object stays with the current thread until the trace is
 * released.
 */
public final class CallTrace
{
	/**
	 * There is one trace per thread. Everything in a call that touches the trace must run on the
	 * thread that owns it.
	 */
	protected final static ThreadLocal<CallTrace> currentHolder = new ThreadLocal<CallTrace>();
	private RequestState state = RequestState.READY;
	private HttpInformationEntry entry;
	
	static enum RequestState
	{
		READY,
		SENT,
		COMPLETE
	}
	
	protected CallTrace()
	{
		currentHolder.set(this);
	}

	public static void clearCurrent()
	{
		currentHolder.remove();
	}

	public static boolean isAbsent()
	{
		return currentHolder.get() == null;
	}

	public static CallTrace current()
	{
		// current() never returns null. It creates a trace if the thread has none, so isAbsent
		// must be checked first when creating one is not wanted.
		CallTrace result = currentHolder.get();
		//	A new trace binds itself to the current thread.
		return result == null ? new CallTrace() : result;
	}
	
	/**
	 * If the trace is complete, report its entry unless StatUtils rejects it,
	 * and release the thread's trace object.
	 */
	public final synchronized void finishAndRelease()
	{
		// Incomplete traces stay bound, so a later call can still finish them.
		if( !this.isComplete() )
		{
			return;
		}

		// The entry is handed to SyncHttpList only when needCheckNetwork returns false for it.
		if (!StatUtils.needCheckNetwork(this.getEntry()))
			SNInstrumentation.SyncHttpList(this.getEntry());

        // The binding is removed whether or not the entry was reported.
        currentHolder.remove();
		
	}

	
	/**
	 * Records the response length, status code and header information, and
	 * marks the trace complete.
	 * 
	 * NOTE: reporting does not occur here.
	 * 
	 * @param bytes
	 *            Returned response bytes, recorded only if not negative
	 * @param httpResponseCode
	 *            HTTP response code
	 * @param httpResponseMsg
	 *            HTTP response header information
	 */
	public final void recordResponse(long bytes, int httpResponseCode, String httpResponseMsg)
	{
		//	Nothing is recorded once the trace is complete.
		if( this.isComplete() )
		{
			return;
		}

		if( bytes >= 0 )
		{
			this.getEntry().setResponseLength( Long.toString(bytes) );
		}
		this.getEntry().setStatusCode( Integer.toString(httpResponseCode) );
		// Pipes become spaces and newlines become semicolons, so "a|b\nc" is stored as "a b;c". A
		// null message throws here, before markComplete.
		this.getEntry().setResponseHead(httpResponseMsg.replace("|", " " ).replace("\n", ";"));

		this.markComplete();

		// Zero means the start time was never set. A value set earlier is kept.
		if (this.getEntry().remainingPkgStart == 0)
			this.getEntry().remainingPkgStart = System.currentTimeMillis();
	}
	
	/** getEntry() returns the HTTP trace information gathered for the
	 * OkHttp request/response this trace is tracking. If we do not have
	 * any trace information stored so far, that creates and returns a new
	 * object. */
	public final HttpInformationEntry getEntry()
	{
		if (this.entry == null)
		{
			this.entry = new HttpInformationEntry();
		}
		return this.entry;
	}
	
	/** Set the entry's end time to current time, and consider the object as
	 * COMPLETE state. */
	public final void markComplete()
	{
		if( !this.isComplete() )
		{
			// The state only ever moves forward, so the first call fixes the end time and later
			// calls change nothing.
			this.state = RequestState.COMPLETE;
			this.getEntry().setEndTime( System.currentTimeMillis() );
		}
	}
	
	public final boolean isComplete()
	{
		// Comparing ordinals treats COMPLETE and any state declared after it as complete.
		return this.state.ordinal() >= RequestState.COMPLETE.ordinal();
	}
}
