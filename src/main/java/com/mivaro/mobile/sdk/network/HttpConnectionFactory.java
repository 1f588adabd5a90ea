/*
 * Creates SuningHttpConnection objects that take this factory's current proxy and timeout. Both
 * values are passed at construction, so setProxy and setTimeOut only affect connections created
 * later.
 */
package com.mivaro.mobile.sdk.network;

import org.apache.http.HttpHost;

/**
 * 基于 Apache HttpClient 的连接工厂
 */
public class HttpConnectionFactory implements IHttpConnectionFactory {

	private HttpHost mProxy;

	/**
	 * 10000 ms. SuningHttpConnection uses it as both the connect timeout and the socket read
	 * timeout.
	 */
	private int mTimeout = 10000;

	@Override
	public ISuningHttpConnection createConnection(String url, boolean isPost) {
		return new SuningHttpConnection(url, isPost, mTimeout, mProxy);
	}

	@Override
	public void setProxy(HttpHost httpHost) {
		mProxy = httpHost;
	}

	@Override
	public void setTimeOut(int timeoutInMilliseconds) {
		mTimeout = timeoutInMilliseconds;
	}
}
