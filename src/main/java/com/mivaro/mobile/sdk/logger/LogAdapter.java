package com.mivaro.mobile.sdk.logger;

/**
 * 通用化定义了一套日志抽象层
 * 由具体终端去实现
 */

public abstract interface LogAdapter {

    /**
     * 记录http请求不成功
     */
    public void logHttpFailure(ConnectionLoggingInfo loggingInfo);

    /**
     * 记录http请求成功
     */
    public void logHttpSuccess(ConnectionLoggingInfo loggingInfo);

    /**
     * 记录http请求中连接超时
     */
    public void logHttpTimeout(ConnectionLoggingInfo loggingInfo);

}
