package com.mivaro.mobile.sdk.network;

import java.io.IOException;

import org.apache.http.HttpHost;

/**
 * Besides creating connections, this factory holds the proxy and timeout settings, given in
 * milliseconds.
 */
public interface IHttpConnectionFactory extends IConnectionFactory {

	/**
	 * 创建HTTP connection
	 * 
	 * @param url These may be the HTTP request - Uniform Resource Locator (URL) for the resource being requested.
	 * @param isPost POST (true) or GET (false)
	 * @return the HTTP connection
	 * @throws IOException
	 * @throws SecurityException
	 */
	public ISuningHttpConnection createConnection(String url, boolean isPost) throws IOException,
			SecurityException;

	/**
	 * 设置代理器（WAP）
	 */
	public void setProxy(HttpHost httpHost);

	/**
	 * 设置超时参数
	 */
	public void setTimeOut(int timeoutInMilliseconds);

}
