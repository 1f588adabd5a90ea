/*
 * Uploads one location record and ignores the outcome. sendRequest hands the LocationInfo to a
 * POST request whose listener calls back onParseOver or parserJSONError on this object. Neither
 * callback changes state or notifies anyone, so callers get no signal of success or failure.
 */
package com.mivaro.mobile.storage.logical.location;

import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.location.LocationRequest;
import com.mivaro.mobile.storage.pojo.LocationInfo;

import java.util.Map;

/**
 * 经纬度上传业务
 * 
 */
public class LocationProcessor implements IJSONParseOverListener,
		TunneledThread.TunneledThreadObserver {

	/**
	 * 网络异步回调监听
	 */
	private HttpListenerAdapter mListener;

	public LocationProcessor() {
		mListener = new DefaultJSONListener(this);
	}

	public void sendRequest(LocationInfo pLocationInfo) {
		LocationRequest locationRequest = new LocationRequest(mListener);
		locationRequest.setParams(pLocationInfo);
		locationRequest.httpPost();
	}

	@Override
	public void onThreadDead(long pExecuteTime) {
	}

	@Override
	public void onParseOver(
			Map<String, DefaultJSONParser.JSONDataHolder> pResultMap) {
		// The message is printed for any parsed reply, before errorCode is read, so it appears
		// even when the code is "E".
		System.out.println("经纬度上报成功");
		String errorCode = pResultMap.get("errorCode").getString();
		if ("S".equals(errorCode)) {

		} else if ("E".equals(errorCode)) {

		}
	}

	@Override
	public void parserJSONError(int pErrorType, String pErrorPresentation) {

	}
}
