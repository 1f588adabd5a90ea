/*
 * Locks a locker resource by specification. setParams records the locker code, spec code and lock
 * id. getPostParams sends those three with a fixed logistics code to the lock action under the
 * EDS_URL prefix.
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
 * 按规格锁定柜资源
 * 
 */
public class AutoTakeLockerSendRequest extends JSONRequest implements IStrutsAction {

	public AutoTakeLockerSendRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	public AutoTakeLockerSendRequest(IHttpListener httpListener, boolean isPost) {
		super(httpListener, isPost);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().EDS_URL;
	}

	/**
	 * Values are stored untrimmed, and each field starts as an empty string, so any value left
	 * unset is posted empty.
	 */
	public void setParams(String lockerCode, String specCode,String lockId) {
		this.lockerCode = lockerCode;
		this.specCode= specCode;
		this.lockId= lockId;
	}

	/**
	 * 柜编号
	 */
	public String lockerCode = "";
	
	/**
	 * 规格编号
	 */
	public String specCode = "";
	
	/**
	 * 锁定id
	 */
	public String lockId = "";

	@Override
	public String getAction() {
		return "eds-tps/p-lockztgres/lockZtgResourceBySpec.action";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("lockerCode", lockerCode));
		nvps.add(new SuningNameValuePair("specCode", specCode));
		nvps.add(new SuningNameValuePair("lockId", lockId));
		// logisticsCode is a constant rather than a parameter, so every lock request carries the
		// same value whatever the caller passes.
		nvps.add(new SuningNameValuePair("logisticsCode", "SN_LES"));
		return nvps;
	}
}
