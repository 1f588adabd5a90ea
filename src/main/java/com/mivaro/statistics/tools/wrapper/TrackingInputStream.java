/*
 * Forwards every InputStream operation to a delegate. On close it stamps remainingPkgEnd on the
 * current CallTrace entry and releases the trace. TrackingResponseBody hands out instances from
 * inputStream().
 */
package com.mivaro.statistics.tools.wrapper;

import com.mivaro.statistics.tools.httpcall.CallTrace;

import java.io.IOException;
import java.io.InputStream;

public final class TrackingInputStream extends InputStream {

    private InputStream delegate;

    public TrackingInputStream(InputStream delegate) {
        this.delegate = delegate;
    }

    @Override public final int read() throws IOException {
        return delegate.read();
    }

    @Override public final int read(byte[] b) throws IOException {
        return delegate.read(b);
    }

    @Override public final int read(byte[] b, int off, int len) throws IOException {
        return delegate.read(b, off, len);

    }

    @Override public final int available() throws IOException {
        return delegate.available();
    }

    @Override public final void close() throws IOException {
        // The delegate closes first; if that throws, neither the timestamp nor the release
        // happens. Closing this stream twice reaches finishAndRelease twice.
        delegate.close();
        CallTrace.current().getEntry().remainingPkgEnd = System.currentTimeMillis();
        CallTrace.current().finishAndRelease();
    }

    @Override public final void mark(int readlimit) {
        delegate.mark(readlimit);
    }

    @Override public final boolean markSupported() {
        return delegate.markSupported();
    }

    @Override public final synchronized void reset() throws IOException {
        delegate.reset();
    }

    @Override public final long skip(long byteCount) throws IOException {
        return delegate.skip(byteCount);
    }
}
