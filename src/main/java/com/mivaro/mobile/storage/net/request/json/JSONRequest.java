/*
 * Sends one HTTP request per instance on the config's thread pool and reports the outcome to an
 * IHttpListener. A subclass supplies the prefix, action and parameters. httpPost or httpGet queues
 * a task that calls HttpConnect on a pool thread, so the listener runs on that thread and not on
 * the caller's. HttpConnect builds the address, opens a connection from the factory taken at
 * construction, and ends by calling notifySuccess or notifyFailure. Those two also set the
 * application-wide bNetWorkNormal flag.
 */
package com.mivaro.mobile.storage.net.request.json;

import com.mivaro.mobile.sdk.network.IHttpConnectionFactory;
import com.mivaro.mobile.sdk.network.ISuningHttpConnection;
import com.mivaro.mobile.sdk.threadpool.PoolRunnable;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * JSON 请求基类：地址为 getPrefix() + getAction()，在配置的线程池中发送，结果交给监听
 */
public abstract class JSONRequest {

	/** 超时时间（毫秒） */
	private static final int DURATION = 10000;

	protected IHttpConnectionFactory mHttpFactory;

	protected IHttpListener mHttpListener;

	/** 请求方式由调用 httpPost() 还是 httpGet() 决定 */
	public JSONRequest(IHttpListener httpListener, boolean isPost) {
		this(httpListener);
	}

	public JSONRequest(IHttpListener httpListener) {
		mHttpListener = httpListener;
		// The factory comes from the config singleton, so the config must be set up before any
		// request object is built. The timeout is applied to that factory here, once per request
		// object.
		mHttpFactory = SuningStorageConfig.getConfigInstance().getConnectionFactory();
		mHttpFactory.setTimeOut(DURATION);
	}

	public abstract String getPrefix();

	public abstract String getAction();

	public abstract List<NameValuePair> getPostParams();

	public void httpPost() {
		execute(true);
	}

	public void httpGet() {
		execute(false);
	}

	private void execute(final boolean isPost) {
		// Returns at once; the request runs later on a pool thread.
		SuningStorageConfig.getConfigInstance().getThreadPool().addTask(new PoolRunnable() {
			@Override
			public void run() throws InterruptedException {
				HttpConnect(isPost);
			}
		});
	}

	protected void HttpConnect(boolean isPost) {
		ISuningHttpConnection conn = null;
		// Stays -1 unless the status was read, so any failure before getResponseCode reports -1.
		int responseCode = -1;
		try {
			StringBuffer uri = new StringBuffer(getPrefix()).append(getAction());
			List<NameValuePair> nvps = getPostParams();
			if (!isPost && nvps != null) {
				for (NameValuePair nvp : nvps) {
					// For GET each parameter is appended as name=value, with '?' before the first
					// and '&' after it, or '&' throughout if the action already holds a '?'.
					// Values are UTF-8 URL-encoded and names are not, and a null value becomes the
					// text "null". Example: prefix "p/", action "a.do", x=1 and y="a b" give
					// "p/a.do?x=1&y=a+b".
					uri.append(uri.indexOf("?") < 0 ? '?' : '&').append(nvp.getName()).append('=').append(URLEncoder.encode(String.valueOf(nvp.getValue()), "UTF-8"));
				}
			}
			conn = mHttpFactory.createConnection(uri.toString(), isPost);
			if (conn == null) {
				throw new IOException("conn is null;");
			}
			if (isPost) {
				if (nvps == null) {
					// The general handler below catches this, so a POST without parameters reaches
					// the listener as a failure with code -1 instead of being thrown.
					throw new RuntimeException("Request params may not be null in post method.");
				}
				conn.setUrlEncodedFormEntity(nvps);
			}
			responseCode = conn.getResponseCode();
			conn.handleResponseStatusCode(responseCode);
			// The success callback runs inside the try, so an exception it throws is also caught
			// and reported through notifyFailure.
			notifySuccess(conn.getResponseEntity());
		} catch (SocketTimeoutException e) {
			notifyFailure(responseCode, "连接超时");
		} catch (Exception e) {
			notifyFailure(responseCode, "服务器连接异常");
		} finally {
			if (conn != null) {
				try {
					// Runs on every path. An error while closing is dropped so it cannot replace
					// the callback already made.
					conn.close();
				} catch (IOException e) {
				}
			}
		}
	}

	protected void notifySuccess(HttpEntity entity) {
		SuningStorageApplication.getInstance().bNetWorkNormal = true;
		if (mHttpListener != null) {
			mHttpListener.onHttpSuccess(entity);
		}
	}

	protected void notifyFailure(int errorType, String errorMsg) {
		SuningStorageApplication.getInstance().bNetWorkNormal = false;
		if (mHttpListener != null) {
			mHttpListener.onHttpFailure(errorType, errorMsg);
		}
	}
}
