/*
 * Uploads a package's SMS code for a shipment. setParams stores the user id, shipping code and
 * package code. getPostParams sends them as userId, shippingCode and postPKNo to the short-message
 * upload action under http_prefix.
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
 * 短信码
 * 
 */
public class TaskShortMsgRequest extends JSONRequest implements IStrutsAction {

	public TaskShortMsgRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().http_prefix;
	}

	@Override
	public String getAction() {
		return "snAndroidStorageAppShortMsgUpload.do";
	}

	/**
	 * Unlike the other public-field requests here, these fields have no empty-string default, so
	 * they are null until this runs; call it before getPostParams.
	 */
	public void setParams(String strUserId, String strShopingcode, String strpostPKNo) {
		mUserId = strUserId;
		mShopingcode = strShopingcode;
		mpostPKNo = strpostPKNo;
	}

	/**
	 * 用户ID
	 */
	public String mUserId;
	/**
	 * 运单号
	 */
	public String mShopingcode;
	/**
	 * 包裹短信码
	 */
	public String mpostPKNo;

	/**
	 * mShopingcode is posted as shippingCode and mpostPKNo as postPKNo, and no value is trimmed.
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("userId", mUserId));
		nvps.add(new SuningNameValuePair("shippingCode", mShopingcode));
		nvps.add(new SuningNameValuePair("postPKNo", mpostPKNo));
		return nvps;
	}

}
