package com.mivaro.mobile.sdk.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 基于 Apache HttpClient 的 HTTP 连接：首次读取响应时发送请求
 */
public class SuningHttpConnection implements ISuningHttpConnection {

	private final String mUrl;
	private final DefaultHttpClient mClient = new DefaultHttpClient();
	private final HttpRequestBase mRequest;
	private ByteArrayOutputStream mBody;
	private HttpResponse mResponse;

	public SuningHttpConnection(String url, boolean isPost, int timeout, HttpHost proxy) {
		mUrl = url;
		mRequest = isPost ? new HttpPost(url) : new HttpGet(url);
		HttpConnectionParams.setConnectionTimeout(mClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(mClient.getParams(), timeout);
		if (proxy != null) {
			mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}

	private HttpResponse response() throws IOException {
		if (mResponse == null) {
			if (mBody != null && mRequest instanceof HttpPost) {
				((HttpPost) mRequest).setEntity(new ByteArrayEntity(mBody.toByteArray()));
			}
			mResponse = mClient.execute(mRequest);
		}
		return mResponse;
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		HttpEntity entity = response().getEntity();
		return entity == null ? null : new DataInputStream(entity.getContent());
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		mBody = new ByteArrayOutputStream();
		return new DataOutputStream(mBody);
	}

	@Override
	public void close() throws IOException {
		mClient.getConnectionManager().shutdown();
	}

	@Override
	public void setConnectionProperty(String key, String value) throws IOException {
		mRequest.setHeader(key, value);
	}

	@Override
	public long getLength() throws IOException {
		HttpEntity entity = response().getEntity();
		return entity == null ? -1 : entity.getContentLength();
	}

	@Override
	public String getContentType() throws IOException {
		return getHeaderField(HEADER_KEY_CONTENT_TYPE);
	}

	@Override
	public int getResponseCode() throws IOException {
		return response().getStatusLine().getStatusCode();
	}

	@Override
	public String getResponseMessage() throws IOException {
		return response().getStatusLine().getReasonPhrase();
	}

	@Override
	public String getHeaderField(String name) throws IOException {
		Header header = response().getFirstHeader(name);
		return header == null ? null : header.getValue();
	}

	@Override
	public String getHeaderField(int n) throws IOException {
		Header[] headers = response().getAllHeaders();
		return n < headers.length ? headers[n].getValue() : null;
	}

	@Override
	public String getHeaderFieldKey(int n) throws IOException {
		Header[] headers = response().getAllHeaders();
		return n < headers.length ? headers[n].getName() : null;
	}

	@Override
	public void notifyTimeout() {
		mRequest.abort();
	}

	@Override
	public String getProtocolName() {
		return isHttps() ? "HTTPS" : "HTTP";
	}

	@Override
	public boolean isHttps() {
		return mUrl.startsWith("https");
	}

	@Override
	public void handleResponseStatusCode(int code) throws IOException {
		if (code / 100 != HTTP_OK / 100) {
			throw new IOException("HTTP status " + code);
		}
	}

	@Override
	public HttpEntity getResponseEntity() throws IOException {
		return response().getEntity();
	}

	/**
	 * 表单编码：值已是 ISO-8859-1 形式的 UTF-8 字节（如 SuningNameValuePair）时原样发送，其它文本按 UTF-8 发送
	 */
	@Override
	public void setUrlEncodedFormEntity(List<NameValuePair> nameValuePairs) throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : nameValuePairs) {
			String value = pair.getValue() == null ? "" : pair.getValue();
			String charset = value.matches("[\\u0000-\\u00ff]*") ? "ISO-8859-1" : "UTF-8";
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
					.append('=').append(URLEncoder.encode(value, charset));
		}
		StringEntity entity = new StringEntity(body.toString(), "US-ASCII");
		entity.setContentType("application/x-www-form-urlencoded");
		((HttpPost) mRequest).setEntity(entity);
	}
}
