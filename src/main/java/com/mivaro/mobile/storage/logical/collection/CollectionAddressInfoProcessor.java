/*
 * Requests the place entries under one area code and reports to a page Handler. sendRequest reads
 * the type, area code and company code from the Intent extras and posts them; the listener built
 * in the constructor then calls onParseOver or parserJSONError on this object. onParseOver stores
 * the returned list in the component field chosen by the type of the last request, then sends one
 * of three message codes.
 */
package com.mivaro.mobile.storage.logical.collection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.addfunction.activity.report.CollectDetailAddressActivity;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.collection.CollectionAddressInfoRequest;

import java.util.Map;

/**
 * 地址区域信息查询业务
 * 
 */
public class CollectionAddressInfoProcessor implements TunneledThread.TunneledThreadObserver,
		IJSONParseOverListener {

	/**
	 * 查询成功
	 */
	private static final int COLLECTION_SUCCESS = 50;

	/**
	 * 查询失败
	 */
	private static final int COLLECTION_FAILURE = 51;

	/**
	 * 连接网络失败
	 */
	private static final int COLLECTION_CONNENT_NET_FAILURE = 52;
	/**
	 * 页面处理器
	 */
	private Handler mHandler;

	/**
	 * 网络异步回调监听
	 */
	private HttpListenerAdapter mListener;

	/**
	 * Shared holder whose city, district or town list is replaced by onParseOver before the
	 * success message is sent.
	 */
	private CollectDetailAddressActivity.CollectDetailAddressComponent mCollectDetailAddressComponent;

	private String mAreaCode;

	/**
	 * Type kept from the last sendRequest so onParseOver knows which list to fill; a second
	 * request before the first reply replaces it.
	 */
	private String mCellectionType;

	public CollectionAddressInfoProcessor(Handler handler,
			CollectDetailAddressActivity.CollectDetailAddressComponent mCollectDetailAddressComponent) {
		mHandler = handler;
		mListener = new DefaultJSONListener(this);
		this.mCollectDetailAddressComponent = mCollectDetailAddressComponent;
	}

	public void sendRequest(Intent pRequestData) {
		Bundle extras = pRequestData.getExtras();
		mCellectionType = extras.getString("cellectionType");
		mAreaCode = extras.getString("areaCode");
		CollectionAddressInfoRequest collectionAddressInfoRequest = new CollectionAddressInfoRequest(
				mListener);
		collectionAddressInfoRequest.setParams(extras.getString("companyCode"),
				mAreaCode, mCellectionType);
		collectionAddressInfoRequest.httpPost();
	}

	@Override
	public void onThreadDead(long pExecuteTime) {
	}

	@Override
	public void onParseOver(
			Map<String, DefaultJSONParser.JSONDataHolder> pResultMap) {

		String errorCode = pResultMap.get("errorCode").getString();
		if ("S".equals(errorCode)) {
			// Type "1" fills the city list, "2" the district list and "3" the town list; any other
			// type stores nothing but still sends COLLECTION_SUCCESS.
			if ("1".equals(mCellectionType)) {
				mCollectDetailAddressComponent.mCityList = pResultMap.get("remarkList").getList();
			}else if ("2".equals(mCellectionType)) {
				mCollectDetailAddressComponent.mDistrictList = pResultMap.get("remarkList").getList();
			}else if ("3".equals(mCellectionType)) {
				mCollectDetailAddressComponent.mTownList = pResultMap.get("remarkList").getList();
			}
			mHandler.sendEmptyMessage(COLLECTION_SUCCESS);
		} else if ("E".equals(errorCode)) {
			mHandler.sendEmptyMessage(COLLECTION_FAILURE);
		}
	}

	@Override
	public void parserJSONError(int pErrorType, String pErrorPresentation) {
		// Every parse or network failure maps to the single connect-failure code, whatever the
		// error type.
		mHandler.sendEmptyMessage(COLLECTION_CONNENT_NET_FAILURE);
	}
}
