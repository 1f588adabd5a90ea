/*
 * Requests a password change at snAndroidStorageAppUserUpdatePwd.do. setParams stores the user id
 * and both passwords, and getPostParams removes all spaces from each and encrypts it with
 * StringTools.encrypt before adding it. The three values therefore go out in the same form the
 * logon request uses.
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
 * 修改密码;
 */
public class ModifyPasswordRequest extends JSONRequest implements IStrutsAction {
	private String mUserId;
	private String mOldPassword;
	private String mNewPassword;
	private String mImei;

	public ModifyPasswordRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	/**
	 * All three credential values must be non-null, since getPostParams calls replace on each.
	 */
	public void setParams(String userId, String oldPassword, String newPassword, String imei) {
		mUserId = userId;
		mOldPassword = oldPassword;
		mNewPassword = newPassword;
		mImei = imei;
	}

	@Override
	public String getPrefix() {
		SuningStorageConfig.getConfigInstance();
		return SuningStorageConfig.http_prefix;
	}

	@Override
	public String getAction() {
		return "snAndroidStorageAppUserUpdatePwd.do";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Pairs are added in the fixed order userId, oldPassword, newPassword; a space inside a
		// password is dropped, so "a b" and "ab" encode alike.
		nvps.add(new SuningNameValuePair("userId", StringTools.encrypt(mUserId.replace(" ", ""))));
		nvps.add(new SuningNameValuePair("oldPassword", StringTools.encrypt(mOldPassword.replace(" ", ""))));
		nvps.add(new SuningNameValuePair("newPassword", StringTools.encrypt(mNewPassword.replace(" ", ""))));
		return nvps;
	}

}
