/*
 * Read-only record of one connection's timing, received data size, protocol and setting, passed to
 * each LogAdapter callback for logging.
 */
package com.mivaro.mobile.sdk.logger;

/**
 * 封装一些与连接有关的信息，以供Logger使用
 */
public interface ConnectionLoggingInfo {

    /**
     * getProtocol() returns one of these values; 255 marks an undefined protocol and sits apart
     * from 0, 1 and 2 for TCP, HTTP and HTTPS.
     */
    public final static int PROTOCOL_UNDEFINED = 255;

    public final static int PROTOCOL_TCP = 0;

    public final static int PROTOCOL_HTTP = 1;

    public final static int PROTOCOL_HTTPS = 2;

    /**
     * 返回连接创建的时间戳
     */
    public long getCreationTime();

    /**
     * 返回连接开始时间与创建时间的间隔
     */
    public int getCreationDuration();

    /**
     * 获取连接建立时的时间戳
     */
    public long getConnectTime();

    /**
     * 获取连接建立以后接收数据的持续时间，单位毫秒
     */
    public int getResponseDuration();

    /**
     * 获取接收的数据的大小
     */
    public int getDataLength();

    /**
     * 获取用于此连接的协议类型
     */
    public int getProtocol();

    /**
     * 获取用于此连接的设置
     */
    public String getSetting();
}
