/*
 * Requests the version-update resource, whose base comes from the static UPDATE_URL field rather
 * than the http_prefix that the other requests use.
 */
package com.mivaro.mobile.storage.net.request.json.initial;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 版本更新;
 */
public class UpdateVersionRequest extends JSONRequest implements IStrutsAction {
	public UpdateVersionRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	@Override
	public String getPrefix() {
		SuningStorageConfig.getConfigInstance();
		return SuningStorageConfig.UPDATE_URL;
	}

	@Override
	public String getAction() {
		return "";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		// No parameters are supplied; null is returned instead of an empty list.
		return null;
	}
}
