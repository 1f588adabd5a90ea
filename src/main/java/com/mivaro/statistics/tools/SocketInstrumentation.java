/*
 * Socket subclass that wraps a real Socket and forwards every overridden call to it.
 * StatUtils.needCollectSocket() is checked once, at construction. When it is true, the wrapper
 * times connection setup, returns tracking streams that share basicData and the trace id, records
 * total time at close, and turns connect failures into exception records. Records are queued
 * through syncList into SNInstrumentation.mSocketList. SocketChannelInstrumentation uses the same
 * queue, and the service handler is asked to flush it once it passes 100 entries.
 */
package com.mivaro.statistics.tools;

import com.mivaro.statistics.beans.SocketBasicData;
import com.mivaro.statistics.beans.SocketTotalTimeData;
import com.mivaro.statistics.beans.DataRecord;
import com.mivaro.statistics.beans.SocketExceptionData;
import com.mivaro.statistics.tools.stream.TrackingInputStream;
import com.mivaro.statistics.tools.stream.TrackingOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

public class SocketInstrumentation extends Socket {

    /**
     * The delegate. This class never connects the superclass's own socket state, so every query
     * must go to this field.
     */
    protected Socket socket;
    /**
     * Set only at construction. While it is false, basicData, statData and traceId stay null and
     * every method forwards directly.
     */
    private boolean instrumented = false;

    private String traceId;

    private SocketBasicData basicData;//套接字基本采集

    private SocketTotalTimeData statData;//套接字总时间采集

    /**
     * The total time starts before the blocking socket creation, which includes the connect. The
     * address is set only after success, so an exception record made here carries whatever address
     * basicData held, which is none.
     */
    public SocketInstrumentation(String addr, int port, InetAddress localAddr,
                                 int localPort) throws IOException {


        boolean isOpen = StatUtils.needCollectSocket();
        if (!isOpen) {
            socket = new Socket(addr, port, localAddr, localPort);
        } else {
            instrumented = true;
            // Socket Id，唯一标定
            traceId = StatUtils.getDeviceInfo();
            basicData = new SocketBasicData();
            statData = new SocketTotalTimeData();
            basicData.setSocketKey(traceId);
            statData.setSocketKey(traceId);
            // 记录开始时间
            statData.recordStart();
            basicData.recordConnStart();
            try {
                socket = new Socket(addr, port, localAddr, localPort);
            } catch (Exception e) {
                // 收集异常
                collectException(e, basicData);
                throw e;
            }

            basicData.recordConnEnd();
            // The address is kept as the host text and the port, joined by a colon.
            basicData.setRequestAddr(addr + ":" + port);
            syncList(basicData);
        }
    }

    /**
     * Same flow as the String-host constructor. addr + ":" + port uses InetAddress.toString(), so
     * the stored text is the host-name/address form, then a colon and the port.
     */
    public SocketInstrumentation(InetAddress addr, int port,
                                 InetAddress localAddr, int localPort) throws IOException {
        boolean isOpen = StatUtils.needCollectSocket();
        if (!isOpen) {
            socket = new Socket(addr, port, localAddr, localPort);
        } else {
            instrumented = true;
            // Socket ID，唯一标定
            traceId = StatUtils.getDeviceInfo();
            basicData = new SocketBasicData();
            statData = new SocketTotalTimeData();
            basicData.setSocketKey(traceId);
            statData.setSocketKey(traceId);
            // 记录开始时间
            statData.recordStart();
            basicData.recordConnStart();
            try {
                socket = new Socket(addr, port, localAddr, localPort);
            } catch (Exception e) {
                // 收集异常
                collectException(e, basicData);
                throw e;
            }
            basicData.recordConnEnd();
            basicData.setRequestAddr(addr + ":" + port);
            syncList(basicData);
        }
    }

    /**
     * Wraps an already created socket, so no connect time is measured here. Lifetime starts now,
     * and later connect() calls and the streams are still tracked.
     */
    public SocketInstrumentation(Socket src) {
        if (src == null)
            throw new IllegalArgumentException("socket is not set null");

        boolean isOpen = StatUtils.needCollectSocket();
        if (!isOpen) {
            socket = src;
        } else {
            instrumented = true;
            socket = src;
            // Socket ID，唯一标定
            traceId = StatUtils.getDeviceInfo();
            basicData = new SocketBasicData();
            statData = new SocketTotalTimeData();
            basicData.setSocketKey(traceId);
            statData.setSocketKey(traceId);
            // 记录开始时间
            statData.recordStart();
        }
    }

    public SocketInstrumentation(String host, int port) throws IOException {
        // Null local address and port 0 let the system choose the local binding.
        this(host, port, null, 0);
    }

    public SocketInstrumentation(InetAddress address, int port)
            throws IOException {
        this(address, port, null, 0);
    }

    /**
     * Synchronized, so concurrent closes run one after another. The end is stamped before closing,
     * and statData is queued only if the delegate's close returns normally.
     */
    @Override
    public synchronized void close() throws IOException {
        if (!instrumented) {
            socket.close();
        } else {
            // 记录结束时间
            statData.recordEnd();
            try {
                socket.close();
            } catch (Exception e) {
                throw e;
            }
            syncList(statData);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {

        if (!instrumented) {
            return socket.getInputStream();
        } else {
            // Every call makes a new tracking stream around the delegate's stream. All of them
            // share basicData and traceId, so their records carry the same socket key.
            return new TrackingInputStream(socket.getInputStream(), basicData,
                    traceId);
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {

        if (!instrumented) {
            return socket.getOutputStream();
        } else {
            return new TrackingOutputStream(socket.getOutputStream(),
                    basicData, traceId);
        }
    }

    @Override
    public void connect(SocketAddress remoteAddr) throws IOException {

        if (!instrumented) {
            socket.connect(remoteAddr);
        } else {
            // Only a successful connect stamps the end and the address before basicData is queued.
            // On failure, the exception record takes the key and whatever address basicData
            // already held.
            basicData.recordConnStart();
            try {
                socket.connect(remoteAddr);
                basicData.recordConnEnd();
                if (remoteAddr != null)
                    basicData.setRequestAddr(remoteAddr.toString());
            } catch (Exception e) {
                collectException(e, basicData);
                throw e;
            }
            syncList(basicData);
        }
    }

    @Override
    public void connect(SocketAddress remoteAddr, int timeout)
            throws IOException {

        // Same as connect(SocketAddress) with the timeout passed through; a timeout is reported
        // like any other connect exception.
        if (!instrumented) {
            socket.connect(remoteAddr, timeout);
        } else {
            basicData.recordConnStart();
            try {
                socket.connect(remoteAddr, timeout);
                basicData.recordConnEnd();
                if (remoteAddr != null)
                    basicData.setRequestAddr(remoteAddr.toString());
            } catch (Exception e) {
                collectException(e, basicData);
                throw e;
            }
            syncList(basicData);
        }
    }

    @Override
    public void sendUrgentData(int data) throws IOException {
        // From here on, option getters, setters and state queries forward to the delegate without
        // recording anything, in both modes.
        socket.sendUrgentData(data);

    }

    @Override
    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return socket.getKeepAlive();
    }

    @Override
    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return socket.getLocalPort();
    }

    @Override
    public int getPort() {
        return socket.getPort();
    }

    @Override
    public int getSoLinger() throws SocketException {
        return socket.getSoLinger();
    }

    /**
     * synchronized matches the superclass signatures. The lock is this wrapper, not the delegate.
     */
    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        return socket.getReceiveBufferSize();
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException {
        return socket.getSendBufferSize();
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        return socket.getSoTimeout();
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return socket.getTcpNoDelay();
    }

    @Override
    public void setKeepAlive(boolean keepAlive) throws SocketException {
        socket.setKeepAlive(keepAlive);
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException {
        socket.setSendBufferSize(size);
    }

    @Override
    public synchronized void setReceiveBufferSize(int size)
            throws SocketException {
        socket.setReceiveBufferSize(size);
    }

    @Override
    public void setSoLinger(boolean on, int timeout) throws SocketException {
        socket.setSoLinger(on, timeout);
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        socket.setTcpNoDelay(on);
    }

    @Override
    public void shutdownInput() throws IOException {
        socket.shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        socket.shutdownOutput();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return socket.getLocalSocketAddress();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return socket.getRemoteSocketAddress();
    }

    @Override
    public boolean isBound() {
        return socket.isBound();
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public void bind(SocketAddress localAddr) throws IOException {
        socket.bind(localAddr);
    }

    @Override
    public boolean isInputShutdown() {
        return socket.isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown() {
        return socket.isOutputShutdown();
    }

    @Override
    public void setReuseAddress(boolean reuse) throws SocketException{
        socket.setReuseAddress(reuse);
    }

    @Override
    public boolean getReuseAddress() throws SocketException{
        return socket.getReuseAddress();
    }

    @Override
    public void setOOBInline(boolean oobinline) throws SocketException{
        socket.setOOBInline(oobinline);
    }

    @Override
    public boolean getOOBInline()throws SocketException{
        return socket.getOOBInline();
    }

    @Override
    public void setTrafficClass(int value) throws SocketException{
        socket.setTrafficClass(value);
    }

    @Override
    public int getTrafficClass() throws SocketException{
        return socket.getTrafficClass();
    }


    @Override
    public SocketChannel getChannel(){
        // Returns the delegate's channel, so calls made on it bypass this wrapper's timing.
        return socket.getChannel();
    }

    @Override
    public void setPerformancePreferences(int connectionTime,
                                          int latency,
                                          int bandwidth){
        socket.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    @Override
    public String toString(){
        return socket.toString();
    }

    /**
     * Copies the key and address from basicData as they stand at the moment of failure, and stamps
     * the current time. The numeric code comes from StatUtils.getExceptionCode, and the record is
     * queued only when needCheckNetwork returns false.
     */
    public static void collectException(Exception e,SocketBasicData basicData) {
        SocketExceptionData exceptionData = new SocketExceptionData();

        exceptionData.setSocketKey(basicData.getSocketKey());
        exceptionData.setRequestAddr(basicData.getRequestAddr());
        exceptionData.setExceptionThrowTime(StatUtils.currentTimestamp());
        exceptionData.setExceptionCode(StatUtils.getExceptionCode(e));
        exceptionData.setExceptionName(e.getClass().getSimpleName());
        exceptionData.setExceptionInfo(e.toString());
        // As in the channel path, only a false result from needCheckNetwork queues the record.
        boolean needReport = StatUtils.needCheckNetwork(exceptionData);
        if (!needReport) {
            syncList(exceptionData);
        }
    }
    /**
     * 收集数据
     *
     * @param data
     */
    public static void syncList(DataRecord data) {
        // Null input is ignored. Example: with 100 queued, adding makes 101 and message 9 is
        // posted. If the list still holds 101 at the next add, it is cleared first, the new record
        // is added alone, and message 9 is posted again, because size counts the total from before
        // the clear.
        if (data != null) {
            int size = 0;
            // The list lock covers the size check, the clear and the add, so two threads cannot
            // both count the same size.
            synchronized (SNInstrumentation.mSocketList) {
                size = SNInstrumentation.mSocketList.size();
                if (size > 100) {
                    SNInstrumentation.mSocketList.clear();
                }
                SNInstrumentation.mSocketList.add(data);
                size++;
            }
            StatisticsLog.debug("Socket..DataBean...syncList: " + data);
            // The message is posted outside the list lock, so the handler thread never waits on
            // it.
            if(size > 100) {
                StatisticsService.getInstance().getHandler().sendEmptyMessage(9);
            }
        }
    }

}
