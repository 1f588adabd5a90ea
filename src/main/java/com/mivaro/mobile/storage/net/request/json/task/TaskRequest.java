/*
 * Fetches tasks for a user and device. The three values stored by setParams become the userId,
 * imei and lastTime form fields of the task action under http_prefix.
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
 * 获取任务
 * 
 */
public class TaskRequest extends JSONRequest implements IStrutsAction {

	public TaskRequest(IHttpListener httpListener, boolean isPost) {
		super(httpListener, isPost);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().http_prefix;
	}

	@Override
	public String getAction() {
		return "appGetTaskAction.do";
	}

	/**
	 * Values are stored unchecked, and the defaults are empty strings, so an unset value is posted
	 * empty.
	 */
	public void setParams(String strUserId, String strImei, String strLastTime) {
		mUserId = strUserId;
		mImei = strImei;
		mLastTime = strLastTime;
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
	 * Values are sent untrimmed in the order userId, imei, lastTime.
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("userId", mUserId));
		nvps.add(new SuningNameValuePair("imei", mImei));
		nvps.add(new SuningNameValuePair("lastTime", mLastTime));
		return nvps;
	}

}
