/*
 * Switches the payment method. setParams records the chosen type, and getPostParams posts it,
 * trimmed, as changePayType to the pay-method action under http_prefix.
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
 * 切换支付方式
 * 
 */
public class ChangePayTypeRequest extends JSONRequest implements IStrutsAction {

	public ChangePayTypeRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	/**
	 * This is required before getPostParams, because the field has no default and is trimmed
	 * there, so it must be non-null.
	 */
	public void setParams(String changePayType) {
		mChangePayType = changePayType;
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().http_prefix;
	}

	/**
	 * 支付方式
	 */
	private String mChangePayType;

	@Override
	public String getAction() {
		return "snAndroidStorageAPPChangePayMethod.do";
	}

	/**
	 * A single pair is sent; for example " 2 " is posted as "2".
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("changePayType", mChangePayType.trim()));
		return nvps;
	}
}
