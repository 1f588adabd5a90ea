/*
 * Requests logout for one user. setParams stores the user id, and getPostParams sends it unchanged
 * as the only parameter to snAndroidStorageAppLogout.do. The prefix is read from the storage
 * config's static field.
 */
package com.mivaro.mobile.storage.net.request.json.logon;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 注销;
 */
public class LogoffRequest extends JSONRequest implements IStrutsAction {

	private String mUserId;

	public LogoffRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	public void setParams(String userId) {
		mUserId = userId;
	}

	@Override
	public String getPrefix() {
		SuningStorageConfig.getConfigInstance();
		return SuningStorageConfig.http_prefix;
	}

	@Override
	public String getAction() {
		return "snAndroidStorageAppLogout.do";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The id is neither trimmed nor encrypted, unlike in the logon request, and it is null if
		// setParams was not called.
		nvps.add(new SuningNameValuePair("userId", mUserId));
		return nvps;
	}

}
