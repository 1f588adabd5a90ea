/*
 * Sends a task receipt back to the server. setParams records the user, the device, the time of the
 * last task, and an error code and message. getPostParams posts them to the return-receipt action
 * under http_prefix.
 */
package com.mivaro.mobile.storage.net.request.json.task;

import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 任务回执
 * 
 */
public class TaskReturnRequest extends JSONRequest implements IStrutsAction {

	public TaskReturnRequest(IHttpListener httpListener, boolean isPost) {
		super(httpListener, isPost);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().http_prefix;
	}

	@Override
	public String getAction() {
		return "snAndroidStorageAppReturnReceipt.do";
	}

	/**
	 * Each field starts as an empty string, so any value omitted here is posted empty.
	 */
	public void setParams(String strUserId, String strImei,
			String strLastTime, String pErrorCode, String pErrorMsg) {
		mUserId = strUserId;
		mImei = strImei;
		mLastTime = strLastTime;
		mErrorCode = pErrorCode;
		mErrorMsg = pErrorMsg;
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
	 * 错误码
	 */
	public String mErrorCode = "";
	/**
	 * 错误信息
	 */
	public String mErrorMsg = "";

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("userId", mUserId));
		nvps.add(new SuningNameValuePair("imei", mImei));
		// The stored last time is posted under the name endTime, not lastTime, so the field name
		// and the parameter name differ on purpose.
		nvps.add(new SuningNameValuePair("endTime", mLastTime)); // 最后一条任务时间
		nvps.add(new SuningNameValuePair("errorCode", mErrorCode));
		// Only the error message is passed through StringUtils.removeNullString, while the other
		// four values are sent as stored.
		nvps.add(new SuningNameValuePair("errorMsg", StringUtils.removeNullString(mErrorMsg)));
		return nvps;
	}

}
