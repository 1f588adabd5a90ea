/*
 * Static replacements for SocketChannel connect, finishConnect, read, write and close that time
 * each call and queue the results through SocketInstrumentation.syncList. When socket collection
 * is on, connect() creates a ConnectionRecord keyed by the channel. The other wrappers measure
 * only channels that have a record; for any other channel they just forward the call. For a
 * non-blocking channel, connect stores the start time and finishConnect reports the connect
 * duration. close() reports the total lifetime and drops the entry. Exceptions are reported with
 * the operation name and rethrown unchanged.
 */
package com.mivaro.statistics.tools;

import com.mivaro.statistics.beans.DataRecord;
import com.mivaro.statistics.beans.SocketBasicData;
import com.mivaro.statistics.beans.SocketExceptionData;
import com.mivaro.statistics.beans.SocketRwData;
import com.mivaro.statistics.beans.SocketTotalTimeData;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.WeakHashMap;

public class SocketChannelInstrumentation {
    /**
     * Weak keys let a channel that is never closed through close() be collected without leaking
     * its record; every access to the map holds the map's own lock.
     */
    private static final WeakHashMap<SocketChannel, ConnectionRecord> connections = new WeakHashMap<>();

    /**
     * Blocking channels are only forwarded, because connect() already reported their connect time.
     * A non-blocking channel reports once: connectStart is zeroed after the first true result, so
     * later true results add nothing. Example: connectStart set at 1000 ms and finishConnect true
     * at 1040 ms give one record spanning those two times.
     */
    public static boolean finishConnect(SocketChannel channel) throws IOException {
        boolean finished = false;
        SocketBasicData basicData = null;
        boolean blocking = channel.isBlocking();
        if(blocking) {
            finished = channel.finishConnect();
        }else {
            boolean containsKey = hasRecord(channel);
            if(!containsKey){
                StatisticsLog.info("SocketChannel信息已不存在，无需采集finishConnect");
                finished = channel.finishConnect();
            } else {
                finished = channel.finishConnect();
                if(finished) {
                    ConnectionRecord record = getRecord(channel);
                    // The null check covers an entry removed between hasRecord and getRecord,
                    // since each of those takes the map lock on its own.
                    if(record != null && record.connectStart > 0L) {
                        StatisticsLog.info("SocketChannel为非阻塞模式，建链非阻塞，记录建链结束时间");
                        basicData = new SocketBasicData();
                        basicData.setSocketKey(record.traceId);
                        basicData.setRequestAddr(record.info);
                        basicData.setConnStart(record.connectStart);
                        basicData.recordConnEnd();
                        record.connectStart = 0L;
                        reportData(basicData);
                    }
                }
            }
        }
        return finished;
    }

    public static boolean connect(SocketChannel channel, SocketAddress address) throws IOException {
        boolean connected = false;
        // Collection is decided per call. When it is off, no record is made, so every later
        // wrapper call on this channel passes straight through.
        boolean needCollectSocket = StatUtils.needCollectSocket();
        if(!needCollectSocket) {
            connected = channel.connect(address);
        }else {
            boolean containsKey = hasRecord(channel);
            // Reconnecting a channel that already has a record drops the old one, so the lifetime
            // and trace id start fresh.
            if(containsKey) {
                synchronized(connections) { connections.remove(channel); }
            }

            SocketBasicData basicData = new SocketBasicData();
            if(address != null) {
                basicData.setRequestAddr(address.toString());
            }

            String traceId;
            ConnectionRecord record;
            // The record is built and stored while holding the channel's monitor, the same monitor
            // close() holds while removing the entry.
            synchronized(channel) {
                // This value becomes the socket key that ties the connect, read, write, exception
                // and close records of this channel together.
                traceId = StatUtils.getDeviceInfo();
                record = new ConnectionRecord(traceId, basicData.getRequestAddr());
                if(!channel.isBlocking()) {
                    StatisticsLog.info("SocketChannel为非阻塞模式，建链非阻塞，记录建链开始时间");
                    record.connectStart = System.currentTimeMillis();
                }
                synchronized(connections) { connections.put(channel, record); }
            }

            basicData.setSocketKey(traceId);
            basicData.recordConnStart();
            try {
                connected = channel.connect(address);
            } catch (Exception e) {
                reportException(e, record, "connect");
                throw e;
            }
            // Only a blocking connect is complete at this point. For a non-blocking one,
            // finishConnect reports the end using record.connectStart instead of basicData.
            boolean blocking = channel.isBlocking();
            if(blocking) {
                basicData.recordConnEnd();
                reportData(basicData);
            }
        }
        return connected;
    }

    /**
     * Lifetime runs from the ConnectionRecord's construction in connect() to the end stamp after
     * closing. The entry is removed on success and on failure, so this path reports a given
     * channel's close at most once.
     */
    public static void close(SocketChannel channel) throws IOException {
        boolean containsKey = hasRecord(channel);
        if(!containsKey) {
            channel.close();
            StatisticsLog.info("SocketChannel信息已不存在，无需采集此close方法");
        }else {
            ConnectionRecord record = getRecord(channel);
            SocketTotalTimeData totalTimeData = new SocketTotalTimeData();
            totalTimeData.setStartTime(record.startTime);
            totalTimeData.setSocketKey(record.traceId);
            try {
                channel.close();
            } catch (Exception e) {
                reportException(e, record, "close");
                synchronized(channel) {
                    synchronized(connections) { connections.remove(channel); }
                }
                throw e;
            }

            totalTimeData.recordEnd();
            reportData(totalTimeData);
            synchronized(channel) {
                synchronized(connections) { connections.remove(channel); }
            }

        }
    }

    /**
     * Each measured read produces one READ record. Its length is exactly what the channel
     * returned, which includes -1 at end of stream and 0 for a non-blocking read that found no
     * data.
     */
    public static int read(SocketChannel channel, ByteBuffer target) throws IOException {
        int readLength = 0;
        boolean intValue = hasRecord(channel);
        if(!intValue) {
            StatisticsLog.info("SocketChannel信息已不存在，无需采集此read(|)方法");
            readLength = channel.read(target);
        }else {
            ConnectionRecord record = getRecord(channel);
            SocketRwData rwData = new SocketRwData();
            rwData.setSocketKey(record.traceId);
            rwData.setType(SocketRwData.Direction.READ);
            rwData.recordStart();
            try {
                readLength = channel.read(target);
                rwData.setLength(readLength);
            } catch (Exception e) {
                reportException(e, record, "read");
                throw e;
            }

            rwData.recordEnd();
            reportData(rwData);
        }
        return readLength;
    }

    /**
     * Same as the single-buffer read, but over targets[offset] through targets[offset + length -
     * 1]; the long total is stored as the length.
     */
    public static long read(SocketChannel channel, ByteBuffer[] targets, int offset, int length) throws IOException {
        long readLength = 0L;
        boolean containsKey = hasRecord(channel);
        if(!containsKey) {
            StatisticsLog.info("SocketChannel信息不存在，无需采集此read(|,|,|)方法");
            readLength = channel.read(targets, offset, length);
        }else {
            ConnectionRecord record = getRecord(channel);
            SocketRwData rwData = new SocketRwData();
            rwData.setSocketKey(record.traceId);
            rwData.setType(SocketRwData.Direction.READ);
            rwData.recordStart();
            try {
                readLength = channel.read(targets, offset, length);
                rwData.setLength(readLength);
            } catch (Exception e) {
                reportException(e, record, "read");
                throw e;
            }
            rwData.recordEnd();
            reportData(rwData);
        }
        return readLength;
    }

    /**
     * Each measured write produces one WRITE record with the bytes actually written. For a
     * non-blocking channel this may be less than source had remaining, or 0.
     */
    public static int write(SocketChannel channel, ByteBuffer source) throws IOException {
        int writeLength = 0;
        boolean containsKey = hasRecord(channel);
        if(!containsKey) {
            StatisticsLog.info("SocketChannel信息已不存在，无需采集此write(|)方法");
            writeLength = channel.write(source);
        }else {
            ConnectionRecord record = getRecord(channel);
            SocketRwData rwData = new SocketRwData();
            rwData.setSocketKey(record.traceId);
            rwData.setType(SocketRwData.Direction.WRITE);
            rwData.recordStart();
            try {
                writeLength = channel.write(source);
                rwData.setLength(writeLength);
            } catch (Exception e) {
                reportException(e, record, "write");
                throw e;
            }

            rwData.recordEnd();
            reportData(rwData);
        }
        return writeLength;
    }

    /**
     * Gathering-write form of the method above, covering sources[offset] through sources[offset +
     * length - 1].
     */
    public static long write(SocketChannel channel, ByteBuffer[] sources, int offset, int length) throws IOException {
        long writeLength = 0;
        boolean containsKey = hasRecord(channel);
        if(!containsKey) {
            StatisticsLog.info("SocketChannel信息已先丢失，无需采集此write(|,|,|)方法");
            writeLength = channel.write(sources, offset, length);
        }else {
            ConnectionRecord record = getRecord(channel);
            SocketRwData rwData = new SocketRwData();
            rwData.setSocketKey(record.traceId);
            rwData.setType(SocketRwData.Direction.WRITE);
            rwData.recordStart();
            try {
                writeLength = channel.write(sources, offset, length);
                rwData.setLength(writeLength);
            } catch (Exception e) {
                reportException(e, record, "write");
                throw e;
            }
            rwData.recordEnd();
            reportData(rwData);
        }
        return writeLength;
    }

    /**
     * The key and address come from the record saved at connect time. The bracketed suffix names
     * the wrapper that failed, for example an exception's text followed by "[read]".
     */
    private static void reportException(Exception e, ConnectionRecord record, String operation) {
        SocketExceptionData exceptionData = new SocketExceptionData();
        exceptionData.setExceptionThrowTime(StatUtils.currentTimestamp());
        exceptionData.setSocketKey(record.traceId);
        exceptionData.setRequestAddr(record.info);
        exceptionData.setExceptionCode(StatUtils.getExceptionCode(e));
        exceptionData.setExceptionName(e.getClass().getSimpleName());
        exceptionData.setExceptionInfo(e.toString() + "[" + operation + "]");
        // A true result hands the record to the network check, which queues it when done.
        boolean needReport = StatUtils.needCheckNetwork(exceptionData);
        if(!needReport) {
            reportData(exceptionData);
        }
    }

    /**
     * Together with getRecord, each lookup locks separately. A caller that calls hasRecord and
     * then getRecord can therefore find the entry gone in between.
     */
    private static boolean hasRecord(SocketChannel channel) {
        synchronized(connections) {
            return connections.containsKey(channel);
        }
    }

    private static ConnectionRecord getRecord(SocketChannel channel) {
        synchronized(connections) {
            return connections.get(channel);
        }
    }

    /**
     * Channel records share the socket queue in SocketInstrumentation, so its size limit and flush
     * message apply here too.
     */
    private static void reportData(DataRecord data) {
        StatisticsLog.debug("SocketChannel..DataBean...syncList: " + data);
        SocketInstrumentation.syncList(data);
    }

    /**
     * traceId and info (the address text) label every record of the channel, and startTime is the
     * start of the close total. connectStart is non-zero only while a non-blocking connect is
     * waiting for finishConnect.
     */
    static final class ConnectionRecord {
        public long connectStart;
        public String traceId;
        public String info;
        public long startTime;

        ConnectionRecord(String traceId, String info) {
            this.traceId = traceId;
            this.info = info;
            this.startTime = System.currentTimeMillis();
        }
    }
}
