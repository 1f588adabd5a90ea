/*
 * Wraps a socket input stream so that array reads are recorded: each one creates a READ
 * SocketRwData under the stream's tag, times it, stores the byte count and hands it to
 * SocketInstrumentation.syncList, while a failure is reported against the socket data before being
 * rethrown. Single-byte reads, skip and the remaining methods pass through unrecorded.
 */
package com.mivaro.statistics.tools.stream;

import com.mivaro.statistics.beans.SocketBasicData;
import com.mivaro.statistics.beans.SocketRwData;
import com.mivaro.statistics.tools.SocketInstrumentation;
import com.mivaro.statistics.tools.StatisticsLog;

import java.io.IOException;
import java.io.InputStream;

public final class TrackingInputStream extends InputStream {
    private InputStream inputStream;
    private SocketBasicData entry;
    private String tag = "";

    /**
     * constructor
     * @param inputStream source object
     * @param data socket data that collects exceptions
     * @param ipPortTag tag of the read records
     */
    public TrackingInputStream(InputStream inputStream, SocketBasicData data, String ipPortTag) {
        this.inputStream = inputStream;
        this.entry = data;
        this.tag = ipPortTag;
    }

    @Override
    public int read() throws IOException {
        // Single-byte reads create no record.
        return this.inputStream.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        StatisticsLog.debug("read(|)...");
        SocketRwData data = new SocketRwData(this.tag, SocketRwData.Direction.READ);
        data.recordStart();
        int readCount = 0;
        try {
            // The count is stored as returned, so a read at end of stream records -1 as its
            // length.
            readCount = this.inputStream.read(buffer);
            data.setLength(readCount);
        } catch (Exception e) {
            SocketInstrumentation.collectException(e, this.entry);
            throw new IOException("read " + this.inputStream + ", e: " + e.getMessage());
        }
        data.recordEnd();
        SocketInstrumentation.syncList(data);
        return readCount;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        StatisticsLog.debug("read(|,|,|)...");
        SocketRwData data = new SocketRwData(this.tag, SocketRwData.Direction.READ);
        // Same recording as the single-array read, with the offset and length passed through
        // unchanged.
        data.recordStart();
        int readCount = 0;
        try {
            readCount = this.inputStream.read(buffer, offset, length);
            data.setLength(readCount);
        } catch (Exception e) {
            SocketInstrumentation.collectException(e, this.entry);
            throw new IOException("read " + this.inputStream + ", e: " + e.getMessage());
        }
        data.recordEnd();
        SocketInstrumentation.syncList(data);
        return readCount;
    }

    @Override
    public void close() throws IOException {
        this.inputStream.close();
    }

    @Override
    public int available() throws IOException {
        return this.inputStream.available();
    }

    @Override
    public void mark(final int readLimit) {
        this.inputStream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return this.inputStream.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        this.inputStream.reset();
    }

    @Override
    public long skip(final long byteCount) throws IOException {
        return this.inputStream.skip(byteCount);
    }
}
