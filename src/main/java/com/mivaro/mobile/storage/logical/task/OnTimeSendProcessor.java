/*
 * Uploads the appointment times of the tasks in a TaskUnhandledActivityComponent's
 * mOnTimeSendList. sendRequest builds a JSON array string from the list by concatenation and posts
 * it with a shipping code and the current user id. The reply's message, or the parse error text,
 * is written back to the component's mErrorMsg before the outcome is signaled to the handler.
 */
package com.mivaro.mobile.storage.logical.task;

import android.os.Handler;

import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.task.OnTimeSendRequest;
import com.mivaro.mobile.storage.ui.task.TaskUnhandledActivity;

import java.util.Map;

public class OnTimeSendProcessor implements IJSONParseOverListener,
		TunneledThread.TunneledThreadObserver {
	private String jsonPrefix = "{\"precontractTaskList\":[";
	private String jsonPostfix = "]}";
	private String jsonPostPkNo; // 物理单号
	private String jsonBespokeTime; // 预约时间
	private String jsonBespokeNo; // 分拣号
	private StringBuffer jsonItem;

	private static final int ON_TIME_SEND_SUCCESS = 0x46;// 成功
	private static final int ON_TIME_SEND_FAILURE = 0x47;// 失败

	private Handler mHandler;
	private HttpListenerAdapter mListener;
	private TaskUnhandledActivity.TaskUnhandledActivityComponent mTaskUnhandledActivityComponent;
	private String mPrecontractTaskList;

	public OnTimeSendProcessor(Handler handler,
			TaskUnhandledActivity.TaskUnhandledActivityComponent component) {
		mHandler = handler;
		mListener = new DefaultJSONListener(this);
		jsonItem = new StringBuffer();
		mTaskUnhandledActivityComponent = component;
	}

	public void sendRequest(String shippingCode) {
		// jsonItem is reused across calls, so it is emptied first.
		jsonItem.setLength(0);
		int length = mTaskUnhandledActivityComponent.mOnTimeSendList.size();
		String jsontemp, str;
		int index;
		for (int i = 0; i < length; i++) {
			//可以在预约中取消预约，预约时间必须清空
			jsonPostPkNo = "{\"postPkNo\":\""
					+ mTaskUnhandledActivityComponent.mOnTimeSendList.get(i).mPostNo
							.trim() + "\",";
			
			// The time is cleared on the shared list item itself, not only in the JSON.
			if(!mTaskUnhandledActivityComponent.mOnTimeSendList.get(i).mBespokeTimeState){
				mTaskUnhandledActivityComponent.mOnTimeSendList.get(i).mBespokeTime = "";
				
			}
			jsonBespokeTime = "\"bespokeTime\":\""
					+ mTaskUnhandledActivityComponent.mOnTimeSendList.get(i).mBespokeTime
							.trim() + "\",";
			jsonBespokeNo = "\"bespokeNo\":\""
					+ mTaskUnhandledActivityComponent.mOnTimeSendList.get(i).mPostSort
							.trim() + "\"}";
			jsontemp = jsonPostPkNo.trim() + jsonBespokeTime.trim()
					+ jsonBespokeNo.trim();

			jsonItem.append(jsontemp + ",");
		}
		// Each item ends with a comma, so cutting at the last comma drops the trailing one. With
		// an empty list, lastIndexOf gives -1, which is clamped to 0, leaving an empty array. One
		// item with postNo "A1", no time and sort "7" yields
		// {"precontractTaskList":[{"postPkNo":"A1","bespokeTime":"","bespokeNo":"7"}]}.
		index = jsonItem.lastIndexOf(",");
		str = jsonItem.substring(0, Math.max(index, 0)).toString();

		mPrecontractTaskList = jsonPrefix.trim() + str.trim()
				+ jsonPostfix.trim();

		// 上传数据
		OnTimeSendRequest request = new OnTimeSendRequest(mListener);
		request.setParams(
				shippingCode,
				SuningStorageApplication.getInstance().getGlobleUserId(),
				mPrecontractTaskList);
		request.httpPost();
	}

	@Override
	public void onThreadDead(long lifeTime) {

	}

	// 返回值解析成功
	@Override
	public void onParseOver(
			Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {
		// The message is stored before signaling so the handler can read it. Codes other than
		// exactly "S" or "E" store the message but send nothing.
		String errorCode = jsonParcel.get("errorCode").getString();
		mTaskUnhandledActivityComponent.mErrorMsg = jsonParcel.get("errorMsg")
				.getString();
		if ("S".equals(errorCode)) {
			mHandler.sendEmptyMessage(ON_TIME_SEND_SUCCESS);
		} else if ("E".equals(errorCode)) {
			mHandler.sendEmptyMessage(ON_TIME_SEND_FAILURE);
		}
	}

	@Override
	public void parserJSONError(int errorCode, String why) {
		// The parse error text stands in for the server message, so the handler reads it the same
		// way.
		mTaskUnhandledActivityComponent.mErrorMsg = why;
		mHandler.sendEmptyMessage(ON_TIME_SEND_FAILURE);

	}
}
