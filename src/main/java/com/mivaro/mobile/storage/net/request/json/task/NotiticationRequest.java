/*
 * Fetches the notice message list for a user. setParams stores the user id, device IMEI, last time
 * and company code. getPostParams sends them as four form pairs to the message-list action under
 * http_prefix.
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
 * 通知公告
 * 
 */
public class NotiticationRequest extends JSONRequest implements IStrutsAction {

	public NotiticationRequest(IHttpListener httpListener, boolean isPost) {
		super(httpListener, isPost);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().http_prefix;
	}

	@Override
	public String getAction() {
		return "snAndroidStorageAppGetMessageList.do";
	}

	/**
	 * Each field defaults to an empty string, so a value left unset is posted empty instead of
	 * null.
	 */
	public void setParams(String strUserId, String strImei,
			String strLastTime, String pCompanyCode) {
		mUserId = strUserId;
		mImei = strImei;
		mLastTime = strLastTime;
		mCompanyCode = pCompanyCode;
	}

	/**
	 * 用户ID
	 */
	public String mUserId = "";
	/**
	 * 设备IMEI号
	 */
	public String mImei = "";
	/**
	 * 最后时间
	 */
	public String mLastTime = "";
	/**
	 * 公司编号
	 */
	public String mCompanyCode = "";

	/**
	 * Pairs are posted in the order userId, imei, lastTime, companyCode, untrimmed. lastTime
	 * carries whatever string the caller gave, and no format is checked here.
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("userId", mUserId));
		nvps.add(new SuningNameValuePair("imei", mImei));
		nvps.add(new SuningNameValuePair("lastTime", mLastTime));
		nvps.add(new SuningNameValuePair("companyCode", mCompanyCode));
		return nvps;
	}

}
