/*
 * Requests the user's tasks and hands the outcome to a TaskReturnProcessor. setParams fills user,
 * device id and last time, and postForRecommend posts them and keeps the handler and manual flag.
 * The reply, or a parse error, is then passed with those values to a new TaskReturnProcessor.
 */
package com.mivaro.mobile.storage.logical.task;

import android.os.Handler;

import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.task.TaskRequest;

import java.util.Map;

public class GetTaskProcessor implements IJSONParseOverListener {

	public String mUserId = "";
	public String mImei = "";
	public String mLastTime = "";

	private DefaultJSONListener mJSONListener;

	private Handler mHandler;
	/**
	 * Sent to manual callers after a parse error, on top of whatever TaskReturnProcessor reports.
	 */
	private static final int RETURNFAILURE = 0x04;

	private boolean mIsManual;

	// 返回数据的处理
	private TaskReturnProcessor mTaskReturnProcessor;

	public GetTaskProcessor() {
		this.mJSONListener = new DefaultJSONListener(this);
	}

	public void postForRecommend(Handler handler, boolean isManual) {
		this.mIsManual = isManual;
		this.mHandler = handler;
		TaskRequest request = new TaskRequest(this.mJSONListener, true);
		request.setParams(mUserId, mImei, mLastTime);
		request.httpPost();
	}

	public void setParams(String strUserId, String strImei, String strLastTime) {
		this.mUserId = strUserId;
		this.mImei = strImei;
		this.mLastTime = strLastTime;
	}

	@Override
	public void onParseOver(
			Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {

		// A null parcel is ignored, so the caller hears nothing.
		if (jsonParcel != null) {
			final String strErrorCode = jsonParcel.get(
					StringConstants.RETURN_CODE).getString();
			final String strErrorMsg = jsonParcel.get(StringConstants.RETURN_MSG).getString();

			final String strVisitTime = jsonParcel.get("endTime").getString();

			// 处理返回数据
			mTaskReturnProcessor = new TaskReturnProcessor(jsonParcel);
			// The reply's end time is passed on in place of the requested last time.
			mTaskReturnProcessor.setParams(this.mUserId, this.mImei, strVisitTime);
			mTaskReturnProcessor.postForRecommend(strErrorCode, strErrorMsg, this.mHandler, this.mIsManual);
		}
	}

	@Override
	public void parserJSONError(int errorCode, String why) {
		
		//请求或解析失败，按错误返回处理
		mTaskReturnProcessor = new TaskReturnProcessor(null);
		mTaskReturnProcessor.setParams(this.mUserId, this.mImei, this.mLastTime);
		mTaskReturnProcessor.postForRecommend("E", why, this.mHandler, this.mIsManual);
		
		if (mIsManual) {
			mHandler.sendEmptyMessage(RETURNFAILURE);
		}
	}
}
