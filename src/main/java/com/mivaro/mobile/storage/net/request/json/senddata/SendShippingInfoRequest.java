/*
 * Submits the record of a delivery item leaving the door. setParams stores the shipping code and
 * the courier id, and getPostParams posts both, trimmed, to the out-door action under http_prefix.
 */
package com.mivaro.mobile.storage.net.request.json.senddata;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 
 * 配送品出门提交
 * 
 */
public class SendShippingInfoRequest extends JSONRequest implements IStrutsAction {

	public SendShippingInfoRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().http_prefix;
	}

	/**
	 * Call this with non-null values before getPostParams, because the fields have no default and
	 * both are trimmed there.
	 */
	public void setParams(String shippingCode, String userId) {
		mShippingCode = shippingCode;
		mUserId = userId;
	}

	/**
	 * 配送品编号
	 */
	private String mShippingCode;
	/**
	 * 快递员编号
	 */
	private String mUserId;
	
	@Override
	public String getAction() {
		return "snAndroidOutDoor.do";
	}
	
	/**
	 * Surrounding whitespace is removed, so a scanned " A100 " is posted as "A100".
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("shippingCode", mShippingCode.trim()));
		nvps.add(new SuningNameValuePair("userId", mUserId.trim()));
		return nvps;
	}
}
