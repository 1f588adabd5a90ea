/*
 * Wraps a response body stream to time how long the body takes to drain: building it stamps the
 * entry's remaining-package start and closing it stamps the end. Every read, skip, mark and reset
 * passes straight to the wrapped stream.
 */
package com.mivaro.statistics.tools.httpclient;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.StatisticsLog;

import java.io.IOException;
import java.io.InputStream;

public final class TimedInputStream extends InputStream {
    private InputStream stream;
    private HttpInformationEntry entry;

    public TimedInputStream(final InputStream stream, final HttpInformationEntry entry) {
        // The start is stamped when the wrapper is built, not on first read, so any delay before
        // the caller reads counts toward the interval; a null entry fails here with a
        // NullPointerException.
        entry.remainingPkgStart = System.currentTimeMillis();
        this.stream = stream;
        this.entry = entry;
    }

    @Override
    public int read() throws IOException {
        return this.stream.read();
    }

    @Override
    public int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public void close() throws IOException {
        // The end is stamped only after the wrapped close returns; if close throws,
        // remainingPkgEnd is not updated.
        this.stream.close();
        StatisticsLog.debug("SNInputStream close, set remainingPkgEnd");
        entry.remainingPkgEnd = System.currentTimeMillis();
    }

    @Override
    public void mark(final int readLimit) {
        this.stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public int read(final byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }

    @Override
    public int read(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
        return this.stream.read(buffer, byteOffset, byteCount);
    }

    @Override
    public synchronized void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public long skip(final long byteCount) throws IOException {
        long skipped = this.stream.skip(byteCount);
        return skipped;
    }
}
