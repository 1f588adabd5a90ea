/*
 * Output-side counterpart of the tracking input stream: each array write creates a WRITE
 * SocketRwData under the stream's tag, times the write and passes the record to
 * SocketInstrumentation.syncList. Single-byte writes, flush and close pass through without a
 * record.
 */
package com.mivaro.statistics.tools.stream;

import com.mivaro.statistics.beans.SocketBasicData;
import com.mivaro.statistics.beans.SocketRwData;
import com.mivaro.statistics.tools.SocketInstrumentation;
import com.mivaro.statistics.tools.StatisticsLog;

import java.io.IOException;
import java.io.OutputStream;

public final class TrackingOutputStream extends OutputStream {
    private OutputStream outputStream;
    private SocketBasicData entry;
    private String tag = "";

    /**
     * constructor
     * @param outputStream source object
     * @param data socket data that collects exceptions
     * @param ipPortTag tag of the write records
     */
    public TrackingOutputStream(final OutputStream outputStream, final SocketBasicData data, String ipPortTag) {
        this.outputStream = outputStream;
        this.entry = data;
        this.tag = ipPortTag;
    }

    @Override
    public void write(final int oneByte) throws IOException {
        // Single-byte writes create no record.
        this.outputStream.write(oneByte);
    }

    @Override
    public void close() throws IOException {
        this.outputStream.close();
    }

    @Override
    public void flush() throws IOException {
        this.outputStream.flush();
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        StatisticsLog.debug("write(|)...");
        SocketRwData data = new SocketRwData(this.tag, SocketRwData.Direction.WRITE);
        data.recordStart();
        // The length is set from the requested size before writing, since a write returns no
        // count; here it is the full array length.
        data.setLength(buffer.length);
        try {
            this.outputStream.write(buffer);
        } catch (Exception e) {
            // A failure is reported to the socket data via collectException and rethrown as a new
            // IOException with the message only; the record is then never synced.
            SocketInstrumentation.collectException(e, this.entry);
            throw new IOException("write " + this.outputStream + ", e: " + e.getMessage());
        }
        data.recordEnd();
        SocketInstrumentation.syncList(data);
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int count) throws IOException {
        StatisticsLog.debug("write(|,|,|)...");
        SocketRwData data = new SocketRwData(this.tag, SocketRwData.Direction.WRITE);
        data.recordStart();
        // Records count, not the array length, so writing 100 bytes at offset 20 from a 4096-byte
        // buffer records 100.
        data.setLength(count);
        try {
            this.outputStream.write(buffer, offset, count);
        } catch (Exception e) {
            SocketInstrumentation.collectException(e, this.entry);
            throw new IOException("write " + this.outputStream + ", e: " + e.getMessage());
        }
        data.recordEnd();
        SocketInstrumentation.syncList(data);
    }

}
