/*
 * Queries self-pickup point information for one region. The region id set through setParams is the
 * only form field. The prefix comes from the EDS_URL config value rather than http_prefix.
 */
package com.mivaro.mobile.storage.net.request.json.task;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 按地区查询自提点信息
 * 
 */
public class AutoTakeGetDataRequest extends JSONRequest implements IStrutsAction {

	public AutoTakeGetDataRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	/**
	 * This constructor forwards the isPost flag, while the one-argument form leaves that choice to
	 * JSONRequest.
	 */
	public AutoTakeGetDataRequest(IHttpListener httpListener, boolean isPost) {
		super(httpListener, isPost);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().EDS_URL;
	}

	public void setParams(String regionId) {
		this.regionId = regionId;
	}

	/**
	 * 地区ID
	 */
	public String regionId = "";

	@Override
	public String getAction() {
		return "lwmsZtdOrZtg/p/querybyarea.action";
	}

	/**
	 * regionId starts as an empty string and is not trimmed, so without setParams the query goes
	 * out with an empty region.
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("regionId", regionId));
		return nvps;
	}
}
