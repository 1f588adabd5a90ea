/*
 * Updates the appointed visit time for a shipment. setParams holds the shipping code, courier id
 * and a precontract task list string. getPostParams posts all three, trimmed, to the update action
 * under http_prefix.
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
 * 更新预约上门时间
 * 
 */
public class OnTimeSendRequest extends JSONRequest implements IStrutsAction {

	public OnTimeSendRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	/**
	 * All three arguments must be non-null before getPostParams, which trims each one; the fields
	 * have no defaults.
	 */
	public void setParams(String shippingCode, String userId,String precontractTaskList) {
		mShippingCode = shippingCode;
		mUserId = userId;
		mPrecontractTaskList = precontractTaskList;
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().http_prefix;
	}

	/**
	 * 运单号
	 */
	private String mShippingCode;
	/**
	 * 快递员编号
	 */
	private String mUserId;
	/**
	 * 上门时间
	 */
	private String mPrecontractTaskList;

	@Override
	public String getAction() {
		return "snAndroidStorageAppUpdatePrecontractTime.do";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("shippingCode", mShippingCode.trim()));
		nvps.add(new SuningNameValuePair("userId", mUserId.trim()));
		// The task list travels as one string; only its surrounding whitespace is removed, and its
		// contents are not parsed here.
		nvps.add(new SuningNameValuePair("precontractTaskList", mPrecontractTaskList.trim()));
		return nvps;
	}
}
