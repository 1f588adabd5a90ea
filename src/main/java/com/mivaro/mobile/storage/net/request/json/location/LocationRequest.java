/*
 * Uploads a device location record. setParams stores a LocationInfo, and getPostParams flattens it
 * into eight name-value pairs. The overridden HttpConnect builds the URL from prefix and action,
 * sends the pairs as a form body for POST or as a query string for GET, and passes the response
 * entity to notifySuccess.
 */
package com.mivaro.mobile.storage.net.request.json.location;

import android.text.TextUtils;

import com.mivaro.mobile.sdk.network.ISuningHttpConnection;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.pojo.LocationInfo;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * 商家位置信息上传;
 */
public class LocationRequest extends JSONRequest implements IStrutsAction {
	private LocationInfo locationInfo;

	public LocationRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	/**
	 * Must be called before getPostParams, because a null info makes that method throw
	 * NullPointerException.
	 */
	public void setParams(LocationInfo info) {
		locationInfo = info;
	}

	@Override
	public String getPrefix() {
		SuningStorageConfig.getConfigInstance();
		return SuningStorageConfig.http_prefix;
	}

	@Override
	public String getAction() {
		return "snAndroidStorageGPSdata.do";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// Each text field becomes "" when null or empty and is trimmed otherwise; battery
				// and tag are checked only for null and converted with toString().
				nvps.add(new SuningNameValuePair("imei", TextUtils.isEmpty(locationInfo.getImei()) ? "" : locationInfo.getImei().trim()));
				nvps.add(new SuningNameValuePair("mobile", TextUtils.isEmpty(locationInfo.getNum()) ? "" : locationInfo.getNum().trim()));
				nvps.add(new SuningNameValuePair("latitude", TextUtils.isEmpty(locationInfo.getLat()) ? "" : locationInfo.getLat().trim()));
				nvps.add(new SuningNameValuePair("longitude", TextUtils.isEmpty(locationInfo.getLng()) ? "" : locationInfo.getLng().trim()));
				nvps.add(new SuningNameValuePair("velocity", TextUtils.isEmpty(locationInfo.getSpeed()) ? "" : locationInfo.getSpeed().trim()));
				nvps.add(new SuningNameValuePair("way", TextUtils.isEmpty(locationInfo.getBearing()) ? "" : locationInfo.getBearing().trim()));
				nvps.add(new SuningNameValuePair("mobilePower", locationInfo.getBattery()==null ? "" : locationInfo.getBattery().toString().trim()));
				nvps.add(new SuningNameValuePair("tag", locationInfo.getTag()==null ? "" : locationInfo.getTag().toString().trim()));
		return nvps;
	}

	@Override
	protected void HttpConnect(boolean isPost) {
		// initial HTTP URI;
		String prefix = getPrefix();
		String action = getAction();
		System.currentTimeMillis();
		ISuningHttpConnection conn = null;
		try {
			StringBuffer uri = new StringBuffer();
			uri.append(prefix);
			uri.append(action);
			List<NameValuePair> nvps = getPostParams();
			// For GET the pairs are appended as a query string; for POST they go into the body
			// further down.
			if (!isPost && nvps != null) {
				uri.append(getParamStr(nvps));
			}
			conn = mHttpFactory.createConnection(uri.toString(), isPost);
			// A null connection becomes an IOException, so it takes the same catch path as other
			// I/O failures.
			if (conn == null) {
				throw new java.io.IOException("conn is null;");
			}
			if (isPost) {
				// POST needs a parameter list to encode; a null one aborts with a
				// RuntimeException, which is also caught below.
				if (nvps == null)
					throw new java.lang.RuntimeException("Request params may not be null in post method.");
				conn.setUrlEncodedFormEntity(nvps);
			} 
			int responseCode = conn.getResponseCode();
			conn.handleResponseStatusCode(responseCode);
			HttpEntity entityInner = conn.getResponseEntity();
			// Reached only when every earlier step completes without throwing; exceptions are
			// printed by the catch blocks below.
			notifySuccess(entityInner);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is closed whether or not the request succeeded; a failure to close is
			// only printed.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private String getParamStr(List<NameValuePair> nvps) {
		StringBuffer params = new StringBuffer();
		params.append('?');
		for (NameValuePair nvp : nvps) {
			// The buffer holds just '?' before the first pair, so '&' goes only between pairs:
			// imei=1 and mobile=2 give "?imei=1&mobile=2", and an empty list gives "?".
			if (params.length() > 1) {
				params.append('&');
			}
			params.append(nvp.getName());
			params.append('=');
			params.append(nvp.getValue());
		}
		return params.toString();
	}

}
