package com.mivaro.mobile.sdk.network;

/**
 * 连接工厂
 */
public interface IConnectionFactory {
}
