/*
 * Wraps a ResponseBody whose bytes have been copied into a separate source, so that reading or
 * closing the body can end the call's trace. The constructor captures the constructing thread's
 * CallTrace inside a TracedSource. contentType comes from the original body, while contentLength
 * and source come from the wrapped source. Closing the body closes that source, which closes the
 * underlying one and calls finishAndRelease on the captured trace. Reading the whole body with
 * readByteArray() also stamps remainingPkgEnd and finishes the trace, while other reads only log
 * and delegate.
 */
package com.mivaro.statistics.tools.httpcall;

import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.wrapper.TrackingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;
import okio.Sink;
import okio.Timeout;

/** This class wraps an OkHttp 'ResponseBody' body stream to get time.
 */
public final class TracedResponseBody extends ResponseBody
{
	/**
	 * The original body, consulted only for its media type; the bytes themselves are read from the
	 * source passed to the constructor.
	 */
	private ResponseBody delegate;
	/**
	 * Every access through source() goes through this wrapper, so it is the one place where reads
	 * can be observed.
	 */
	private BufferedSource wrappedSource;
	
	public TracedResponseBody( ResponseBody delegate, BufferedSource source )
	{
		this.delegate = delegate;
		/**
		 * The wrapped source finishes the call trace when it is closed
		 * or read as a whole byte array.
		 */
		this.wrappedSource = new TracedSource( source );
	}
	
	/**
	 * Reports the mediaType of this response.
	 */
	@Override
	public final MediaType contentType()
	{
		return this.delegate.contentType();
	}

	/**
	 * Reports the length of this response.
	 */
	@Override
	public final long contentLength()
	{
		// Counts the bytes still held in the source's buffer rather than reading a header value.
		// With an okio Buffer as the source, as TracedResponseBuilder passes, the count drops as
		// the body is read and reaches 0 once it is fully consumed.
		return wrappedSource.buffer().size();
	}

	/**
	 * Returns a BufferedSource that wraps the HTTP response body.
	 */
	@Override
	public final BufferedSource source()
	{
		return this.wrappedSource;
	}
	
	/**
	 * Closes the response body, equivalent to source().close() .
	 */
	public final void close()
	{
		// Goes through source() so the close reaches TracedSource.close and finishes the trace;
		// closeQuietly keeps an IOException from the close from reaching the caller.
		Util.closeQuietly(this.source());
	}
	
	/** This class attaches to BufferedSource objects, and only tracks the read
	 * operations on such stream.
	 */
	public final class TracedSource implements BufferedSource
	{
		BufferedSource delegate;
		CallTrace trace;
		
		public TracedSource( BufferedSource delegate )
		{
			this.delegate = delegate;
			// The trace is captured once, at construction. If the constructing thread has no
			// trace, CallTrace.current() creates one and binds it to that thread.
			this.trace = CallTrace.current();
		}

		@Override
		public final Buffer buffer()
		{
			// Exposes the delegate's buffer directly, so bytes taken from it skip the logging in
			// these read methods.
			return this.delegate.buffer();
		}

		@Override
		public final void close() throws IOException
		{
			this.delegate.close();
			StatisticsLog.debug("close()");
			// Release happens after the delegate closes. It uses the trace captured when the
			// body was wrapped, whatever thread closes the body.
			this.trace.finishAndRelease();
		}

		@Override
		public final boolean exhausted() throws IOException
		{
			return this.delegate.exhausted();
		}

		@Override
		public final long indexOf(byte b) throws IOException
		{
			return this.delegate.indexOf(b);
		}

		@Override
		public final long indexOf(ByteString bytes) throws IOException
		{
			return this.delegate.indexOf(bytes);
		}

		@Override
		public final long indexOf(byte b, long fromIndex) throws IOException
		{
			return this.delegate.indexOf(b, fromIndex);
		}

		@Override
		public final long indexOf(ByteString bytes, long fromIndex) throws IOException
		{
			return this.delegate.indexOf(bytes, fromIndex);
		}

		public final long indexOfElement(ByteString targetBytes) throws IOException
		{
			return this.delegate.indexOf(targetBytes);
		}

		@Override
		public final long indexOfElement(ByteString targetBytes, long fromIndex) throws IOException
		{
			return this.delegate.indexOfElement(targetBytes, fromIndex);
		}

		@Override
		public final InputStream inputStream()
		{
			// Reads through the returned stream go to the delegate via TrackingInputStream and
			// bypass this wrapper's methods, so they neither log here nor end the trace.
			return new TrackingInputStream( this.delegate.inputStream() );
		}

		@Override
		public final int read(byte[] sink) throws IOException
		{
			// Logs the count the delegate returned, which is -1 once the source is exhausted,
			// rather than the requested length.
			int data = this.delegate.read(sink);
			StatisticsLog.debug("read byte[] " + data);
			return data;
		}

		@Override
		public final int read(byte[] sink, int offset, int byteCount) throws IOException
		{
			StatisticsLog.debug("read byte[] " + offset + " "  + byteCount);
			// Logs the requested offset and count before delegating, unlike read(byte[]), which
			// logs the result after.
			return this.delegate.read(sink, offset, byteCount);
		}

		@Override
		public final long read(Buffer sink, long byteCount) throws IOException
		{
			StatisticsLog.debug("read " + byteCount);
			return this.delegate.read(sink, byteCount);
		}

		@Override
		public final long readAll(Sink sink) throws IOException
		{
			StatisticsLog.debug("readAll ");
			return this.delegate.readAll(sink);
		}

		@Override
		public final byte readByte() throws IOException
		{
			StatisticsLog.debug("readByte()");
			return this.delegate.readByte();
		}

		@Override
		public final byte[] readByteArray() throws IOException
		{
		    // The body is read before the end timestamp is taken, so remainingPkgEnd marks when
		    // the last byte was consumed.
		    byte[] result = this.delegate.readByteArray();
			StatisticsLog.debug("readByteArray()");
            this.trace.getEntry().remainingPkgEnd = System.currentTimeMillis();
            // This reports and releases only if the trace is already complete, as after
            // recordResponse; otherwise the timestamp is kept and the trace stays bound.
            this.trace.finishAndRelease();
			return result;
		}

		@Override
		public final byte[] readByteArray(long byteCount) throws IOException
		{
			StatisticsLog.debug("readByteArray " + byteCount);
			// A bounded read, like every read here except readByteArray(), leaves the trace
			// unfinished even when it consumes the rest of the body.
			return this.delegate.readByteArray(byteCount);
		}

		@Override
		public final ByteString readByteString() throws IOException
		{
			StatisticsLog.debug("readByteString ");
			return this.delegate.readByteString();
		}

		@Override
		public final ByteString readByteString(long byteCount) throws IOException
		{
			StatisticsLog.debug("readByteString " + byteCount);
			return this.delegate.readByteString(byteCount);
		}

		@Override
		public final long readDecimalLong() throws IOException
		{
			StatisticsLog.debug("readDecimalLong ");
			return this.delegate.readDecimalLong();
		}

		@Override
		public final void readFully(byte[] sink) throws IOException
		{
			StatisticsLog.debug("readFully ");
			this.delegate.readFully(sink);
		}

		@Override
		public final void readFully(Buffer sink, long byteCount) throws IOException
		{
			StatisticsLog.debug("readFully " + byteCount);
			this.delegate.readFully(sink, byteCount);
		}

		@Override
		public final long readHexadecimalUnsignedLong() throws IOException
		{
			StatisticsLog.debug("readHexadecimalUnsignedLong ");
			return this.delegate.readHexadecimalUnsignedLong();
		}

		@Override
		public final int readInt() throws IOException
		{
			StatisticsLog.debug("readInt()");
			return this.delegate.readInt();
		}

		@Override
		public final int readIntLe() throws IOException
		{
			StatisticsLog.debug("readIntLe()");
			return this.delegate.readIntLe();
		}

		@Override
		public final long readLong() throws IOException
		{
			StatisticsLog.debug("readLong()");
			return this.delegate.readLong();
		}

		@Override
		public final long readLongLe() throws IOException
		{
			StatisticsLog.debug("readLongLe()");
			return this.delegate.readLongLe();
		}

		@Override
		public final short readShort() throws IOException
		{
			StatisticsLog.debug("readShort()");
			return this.delegate.readShort();
		}

		@Override
		public final short readShortLe() throws IOException
		{
			StatisticsLog.debug("readShortLe()");
			return this.delegate.readShortLe();
		}

		@Override
		public final String readString(Charset charset) throws IOException
		{
			StatisticsLog.debug("readString()");
			return this.delegate.readString(charset);
		}

		@Override
		public final String readString(long byteCount, Charset charset) throws IOException
		{
			StatisticsLog.debug("readString()" + byteCount);
			return this.delegate.readString(byteCount, charset);
		}

		@Override
		public final String readUtf8() throws IOException
		{
			StatisticsLog.debug("readUtf8()");
			return this.delegate.readUtf8();
		}

		@Override
		public final String readUtf8(long byteCount) throws IOException
		{
			StatisticsLog.debug("readUtf8()" + byteCount);
			return this.delegate.readUtf8(byteCount);
		}

		@Override
		public final int readUtf8CodePoint() throws IOException
		{
			StatisticsLog.debug("readUtf8CodePoint()");
			return this.delegate.readUtf8CodePoint();
		}

		@Override
		public final String readUtf8Line() throws IOException
		{
			StatisticsLog.debug("readUtf8Line()");
			return this.delegate.readUtf8Line();
		}

		@Override
		public final String readUtf8LineStrict() throws IOException
		{
			StatisticsLog.debug("readUtf8LineStrict()");
			return this.delegate.readUtf8LineStrict();
		}

		@Override
		public final boolean request(long byteCount) throws IOException
		{
			StatisticsLog.debug("request()" + byteCount);
			return this.delegate.request(byteCount);
		}

		@Override
		public final void require(long byteCount) throws IOException
		{
			StatisticsLog.debug("require" + byteCount);
			this.delegate.require(byteCount);
		}

		@Override
		public final void skip(long byteCount) throws IOException
		{
			StatisticsLog.debug("skip" + byteCount);
			// Skipped bytes are consumed without being timed; only a later close ends the trace.
			this.delegate.skip(byteCount);
		}
		
		@Override
		public final Timeout timeout()
		{
			StatisticsLog.debug("timeout()");
			return this.delegate.timeout();
		}
	}
	
}
