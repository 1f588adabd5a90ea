/*
 * Builds the login request for appLoginAction.do. setParams stores the credentials, and
 * getPostParams strips all spaces from the user id and password, passes each through
 * StringTools.encrypt, and adds a fixed user type.
 */
package com.mivaro.mobile.storage.net.request.json.logon;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.StringTools;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 用户登录Request;
 */
public class LogonRequest extends JSONRequest implements IStrutsAction {
	private String userId;
	/**
	 * Held in plain form; encryption happens only when the parameters are built.
	 */
	private String password;

	public LogonRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	public void setParams(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public void setParams(String userId, String password, String imei) {
		this.userId = userId;
		this.password = password;
	}

	@Override
	public String getPrefix() {
		SuningStorageConfig.getConfigInstance();
		return SuningStorageConfig.http_prefix;
	}

	@Override
	public String getAction() {
		return "appLoginAction.do";
	}
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// replace removes every space, not just those at the ends, so "ab c" is sent as
		// encrypt("abc"); a null userId or password throws NullPointerException here.
		nvps.add(new SuningNameValuePair("userId", StringTools.encrypt(userId.replace(" ", ""))));
		nvps.add(new SuningNameValuePair("password", StringTools.encrypt(password.replace(" ", ""))));
		nvps.add(new SuningNameValuePair("userType", "01"));
		return nvps;
	}
}
