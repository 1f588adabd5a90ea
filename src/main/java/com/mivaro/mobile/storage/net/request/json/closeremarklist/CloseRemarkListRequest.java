/*
 * Describes a request for the endpoint snAndroidStorageAppCloseRemarkList.do. The caller builds it
 * with a listener and sets the close type with setParams. The inherited request code then reads
 * the prefix, action and parameters from these overrides.
 */
package com.mivaro.mobile.storage.net.request.json.closeremarklist;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CloseRemarkListRequest extends JSONRequest implements IStrutsAction {

	private String mCloseType;

	public CloseRemarkListRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	public void setParams(String closeType) {
		mCloseType = closeType;
	}

	@Override
	public String getPrefix() {
		// The returned instance is not used; the prefix comes from the static field.
		SuningStorageConfig.getConfigInstance();
		return SuningStorageConfig.http_prefix;
	}

	@Override
	public String getAction() {
		return "snAndroidStorageAppCloseRemarkList.do";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// mCloseType is sent as given, without trimming, and is null if setParams was never
		// called.
		nvps.add(new SuningNameValuePair("closeType", mCloseType));
		return nvps;
	}

}
