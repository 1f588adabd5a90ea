/*
 * Wraps a response body so that reads of it are logged and the end of reading is timed for the
 * current CallTrace entry. The outer class keeps the original body for content type and close.
 * Bytes are served from a TrackingSource wrapped around the source passed in, which
 * TrackingResponseBuilder supplies as an in-memory Buffer holding the whole body. TrackingSource
 * forwards each BufferedSource call and logs reads through StatisticsLog.debug. It ends the trace
 * at three points: its own close(), the no-argument readByteArray(), and close() on the
 * TrackingInputStream returned by inputStream().
 */
package com.mivaro.statistics.tools.wrapper;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;
import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.httpcall.CallTrace;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;
import okio.Sink;
import okio.Timeout;

public final class TrackingResponseBody extends ResponseBody {

    /**
     * Original body; only contentType() and close() use it.
     */
    private ResponseBody body;
    /**
     * Always a TrackingSource, so every read path passes through the logging and trace hooks.
     */
    private BufferedSource source;

    public TrackingResponseBody(ResponseBody body, BufferedSource source) {
        this.body = body;
        this.source = new TrackingSource(source);
    }

    @Override
    public final MediaType contentType() {
        return body.contentType();
    }

    @Override
    public final long contentLength() {
        // Reports the bytes still held in the source's buffer, not the original length. With a
        // 512-byte body fully buffered it returns 512, and after 200 bytes are read it returns
        // 312.
        return source.buffer().size();
    }

    @Override
    public final BufferedSource source() {
        return source;
    }

    @Override
    public final void close() throws IOException {
        // Closes only the original body. The TrackingSource is not closed here, so this call does
        // not release the trace.
        body.close();
    }

    /**
     * Inner class, so each instance belongs to one TrackingResponseBody; delegate is the source
     * given to the outer constructor.
     */
    public final class TrackingSource implements BufferedSource {

        BufferedSource delegate;

        public TrackingSource(BufferedSource delegate) {
            this.delegate = delegate;
        }

        @Override public final void close() throws IOException {
            // The trace is released after the delegate closes, and only if that close does not
            // throw.
            delegate.close();
            StatisticsLog.debug("close()");
            CallTrace.current().finishAndRelease();
        }

        @Override public final long read(Buffer sink, long byteCount) throws IOException {
            StatisticsLog.debug("read " + byteCount);
            // Returns -1 at end of input, following the okio Source contract; this path never ends
            // the trace.
            return delegate.read(sink, byteCount);
        }

        @Override public final Timeout timeout() {
            return delegate.timeout();
        }

        @Override public final Buffer buffer() {
            return delegate.buffer();
        }

        @Override public final boolean exhausted() throws IOException {
            return delegate.exhausted();
        }

        @Override public final long indexOf(byte b) throws IOException {
            return delegate.indexOf(b);
        }

        @Override public final long indexOf(ByteString bytes) throws IOException {
            return delegate.indexOf(bytes);
        }

        @Override public final long indexOf(byte b, long fromIndex) throws IOException {
            return delegate.indexOf(b, fromIndex);
        }

        @Override public final long indexOf(ByteString bytes, long fromIndex) throws IOException {
            return delegate.indexOf(bytes, fromIndex);
        }

        public final long indexOfElement(ByteString targetBytes) throws IOException {
            return delegate.indexOfElement(targetBytes);
        }

        @Override public final long indexOfElement(ByteString targetBytes, long fromIndex) throws IOException {
            return delegate.indexOfElement(targetBytes, fromIndex);
        }

        @Override public final InputStream inputStream() {
            // Each call makes a new TrackingInputStream over the delegate's stream. Closing that
            // stream ends the trace through the stream rather than through this source.
            return new TrackingInputStream(delegate.inputStream());
        }

        @Override public final int read(byte[] sink) throws IOException {
            // Logs the count the delegate returned, which is -1 at end of input; most other reads
            // log the request before reading.
            int read = delegate.read(sink);
            StatisticsLog.debug("read byte[] " + read);
            return read;
        }

        @Override public final int read(byte[] sink, int offset, int byteCount) throws IOException {
            StatisticsLog.debug("read byte[] " + offset + " " + byteCount);
            return delegate.read(sink, offset, byteCount);
        }

        @Override public final long readAll(Sink sink) throws IOException {
            StatisticsLog.debug("readAll ");
            // Draining everything with readAll does not end the trace; only close(),
            // readByteArray() or the input stream's close() do.
            return delegate.readAll(sink);
        }

        @Override public final byte readByte() throws IOException {
            StatisticsLog.debug("readByte()");
            return delegate.readByte();
        }

        @Override public final byte[] readByteArray() throws IOException {
            // Only this no-argument overload ends the trace, since it consumes everything left;
            // readByteArray(long) and the other reads leave it open. A caller that reads this way
            // and then calls close() reaches finishAndRelease twice.
            byte[] readByteArray = delegate.readByteArray();
            StatisticsLog.debug("readByteArray()");
            CallTrace.current().getEntry().remainingPkgEnd = System.currentTimeMillis();
            CallTrace.current().finishAndRelease();
            return readByteArray;
        }

        @Override public final byte[] readByteArray(long byteCount) throws IOException {
            StatisticsLog.debug("readByteArray " + byteCount);
            return delegate.readByteArray(byteCount);
        }

        @Override public final ByteString readByteString() throws IOException {
            StatisticsLog.debug("readByteString ");
            return delegate.readByteString();
        }

        @Override public final ByteString readByteString(long byteCount) throws IOException {
            StatisticsLog.debug("readByteString " + byteCount);
            return delegate.readByteString(byteCount);
        }

        @Override public final long readDecimalLong() throws IOException {
            StatisticsLog.debug("readDecimalLong ");
            return delegate.readDecimalLong();
        }

        @Override public final void readFully(byte[] sink) throws IOException {
            StatisticsLog.debug("readFully ");
            delegate.readFully(sink);
        }

        @Override public final void readFully(Buffer sink, long byteCount) throws IOException {
            StatisticsLog.debug("readFully " + byteCount);
            delegate.readFully(sink, byteCount);
        }

        @Override public final long readHexadecimalUnsignedLong() throws IOException {
            StatisticsLog.debug("readHexadecimalUnsignedLong ");
            return delegate.readHexadecimalUnsignedLong();
        }

        @Override public final int readInt() throws IOException {
            StatisticsLog.debug("readInt()");
            return delegate.readInt();
        }

        @Override public final int readIntLe() throws IOException {
            StatisticsLog.debug("readIntLe()");
            return delegate.readIntLe();
        }

        @Override public final long readLong() throws IOException {
            StatisticsLog.debug("readLong()");
            return delegate.readLong();
        }

        @Override public final long readLongLe() throws IOException {
            StatisticsLog.debug("readLongLe()");
            return delegate.readLongLe();
        }

        @Override public final short readShort() throws IOException {
            StatisticsLog.debug("readShort()");
            return delegate.readShort();
        }

        @Override public final short readShortLe() throws IOException {
            StatisticsLog.debug("readShortLe()");
            return delegate.readShortLe();
        }

        @Override public final String readString(Charset charset) throws IOException {
            StatisticsLog.debug("readString()");
            return delegate.readString(charset);
        }

        @Override public final String readString(long byteCount, Charset charset) throws IOException {
            StatisticsLog.debug("readString()" + byteCount);
            return delegate.readString(byteCount, charset);
        }

        @Override public final String readUtf8() throws IOException {
            StatisticsLog.debug("readUtf8()");
            return delegate.readUtf8();
        }

        @Override public final String readUtf8(long byteCount) throws IOException {
            StatisticsLog.debug("readUtf8()" + byteCount);
            return delegate.readUtf8(byteCount);
        }

        @Override public final int readUtf8CodePoint() throws IOException {
            StatisticsLog.debug("readUtf8CodePoint()");
            return delegate.readUtf8CodePoint();
        }

        @Override public final String readUtf8Line() throws IOException {
            StatisticsLog.debug("readUtf8Line()");
            // Per okio, returns null at end of input, whereas readUtf8LineStrict below throws
            // instead.
            return delegate.readUtf8Line();
        }

        @Override public final String readUtf8LineStrict() throws IOException {
            StatisticsLog.debug("readUtf8LineStrict()");
            return delegate.readUtf8LineStrict();
        }

        @Override public final boolean request(long byteCount) throws IOException {
            StatisticsLog.debug("request()" + byteCount);
            // Per okio, returns false when the source is exhausted before byteCount bytes are
            // available, whereas require below throws.
            return delegate.request(byteCount);
        }

        @Override public final void require(long byteCount) throws IOException {
            StatisticsLog.debug("require" + byteCount);
            delegate.require(byteCount);
        }

        @Override public final void skip(long byteCount) throws IOException {
            StatisticsLog.debug("skip" + byteCount);
            // Per okio, throws EOFException if the source runs out before byteCount bytes are
            // skipped.
            delegate.skip(byteCount);
        }
    }
}
