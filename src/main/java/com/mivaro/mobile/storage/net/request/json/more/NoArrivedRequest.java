/*
 * Requests the list of items that are unfinished or not yet uploaded. The caller builds it with a
 * listener and the isPost flag, then stores the user, device, list type and last time through
 * setParams. getPrefix and getAction name the endpoint, and getPostParams turns the four stored
 * fields into form pairs.
 */
package com.mivaro.mobile.storage.net.request.json.more;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 未完成或未上传列表
 * 
 */
public class NoArrivedRequest extends JSONRequest implements IStrutsAction {

	public NoArrivedRequest(IHttpListener httpListener, boolean isPost) {
		super(httpListener, isPost);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().http_prefix;
	}

	@Override
	public String getAction() {
		return "snAndroidStorageAppGetUnDoneOrUnPostedList.do";
	}

	/**
	 * The type comes before lastTime here but after it in the posted form, so keep the argument
	 * order in mind when calling. Values are stored unchecked, and each field starts as an empty
	 * string, so skipping this call posts four empty values.
	 */
	public void setParams(String strUserId, String strImei,
			String strType,String pLastTime) {
		mUserId = strUserId;
		mImei = strImei;
		mType = strType;
		mLastTime = pLastTime;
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
	 * 列表类型
	 */
	public String mType = "";
	
	/**
	 * 最后时间
	 */
	public String mLastTime = "";

	/**
	 * mType is posted under the name getListType, and values go out as stored, without trimming.
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("userId", mUserId));
		nvps.add(new SuningNameValuePair("imei", mImei));
		nvps.add(new SuningNameValuePair("lastTime", mLastTime));
		nvps.add(new SuningNameValuePair("getListType", mType));
		return nvps;
	}

}
