/*
 * Asks which specifications one locker has available. The locker code is the only form field, and
 * the endpoint comes from the EDS_URL prefix and a query action.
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
 * 查询柜可用规格
 * 
 */
public class AutoTakeLockerStateRequest extends JSONRequest implements IStrutsAction {

	public AutoTakeLockerStateRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	public AutoTakeLockerStateRequest(IHttpListener httpListener, boolean isPost) {
		super(httpListener, isPost);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().EDS_URL;
	}

	/**
	 * The code is stored as given; with no call, the field stays empty and an empty lockerCode is
	 * posted.
	 */
	public void setParams(String lockerCode) {
		this.lockerCode = lockerCode;
	}

	/**
	 * 柜编号
	 */
	public String lockerCode = "";

	@Override
	public String getAction() {
		return "eds-tps/p-queryavailablespce/queryAvailableSpec.action";
	}

	/**
	 * The value is sent untrimmed, so stray whitespace from input reaches the server unchanged.
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("lockerCode", lockerCode));
		return nvps;
	}
}
