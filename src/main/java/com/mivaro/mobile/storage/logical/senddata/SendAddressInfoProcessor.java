/*
 * Posts an address record built from an Intent's extras and turns the server's reply into an empty
 * message on the Handler given at construction. sendRequest copies eleven string extras into one
 * request and posts it. The reply comes back through onParseOver, or through parserJSONError when
 * it cannot be parsed, by way of the DefaultJSONListener that wraps this object.
 */
package com.mivaro.mobile.storage.logical.senddata;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.senddata.SendAddressInfoRequest;

import java.util.Map;

public class SendAddressInfoProcessor implements TunneledThread.TunneledThreadObserver,
		IJSONParseOverListener {

	/**
	 * These three what codes are the only messages this class sends, so the receiving Handler must
	 * switch on these same numbers.
	 */
	private final static int SEND_SUCCESS = 60;
	private final static int SEND_FAILURE = 61;
	private final static int COLLECTION_CONNENT_NET_FAILURE = 52;

	private Handler mHandler;
	private HttpListenerAdapter mListener;

	public SendAddressInfoProcessor(Handler mHandler) {
		this.mHandler = mHandler;
		mListener = new DefaultJSONListener(this);
	}

	public void sendRequest(Intent it) {

		// Extras are passed in the order setParams declares its parameters, and a key missing from
		// the Bundle gives null for that field.
		Bundle mBundle = it.getExtras();

		SendAddressInfoRequest request = new SendAddressInfoRequest(mListener);
		request.setParams(
				mBundle.getString("companyCode"),
				mBundle.getString("attributeCity"),
				mBundle.getString("attributeArea"),
				mBundle.getString("attributeTown"),
				mBundle.getString("attributeRoad"),
				mBundle.getString("attributeLaneway"),
				mBundle.getString("doorplateNumber"),
				mBundle.getString("villageName"),
				mBundle.getString("userId"),
				mBundle.getString("collectionLongitude"),
				mBundle.getString("collectionLatitude"));
		request.httpPost();
	}

	@Override
	public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {
		String errorCode = jsonParcel.get("errorCode").getString();
		// Only "S" and "E" produce a message; any other errorCode leaves the Handler without a
		// reply.
		if ("S".equals(errorCode)) {
			mHandler.sendEmptyMessage(SEND_SUCCESS);
		} else if ("E".equals(errorCode)) {
			mHandler.sendEmptyMessage(SEND_FAILURE);
		}
	}

	@Override
	public void parserJSONError(int errorType, String errorMsg) {
		mHandler.sendEmptyMessage(COLLECTION_CONNENT_NET_FAILURE);
	}

	@Override
	public void onThreadDead(long threadId) {

	}

}
