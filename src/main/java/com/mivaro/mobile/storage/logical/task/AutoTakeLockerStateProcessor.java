/*
 * Looks up one device's state by its number and hands the server's verdict to a
 * TaskAutoTakeGuiActivity handler. sendRequest builds a new request on each call around the single
 * DefaultJSONListener made in the constructor. That listener wraps this object, so parsed replies
 * land in onParseOver and unparsable ones in parserJSONError. The reply's eSubrc picks the
 * message, and on success the list of parsed maps is passed as obj for the activity to read.
 */
package com.mivaro.mobile.storage.logical.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.mobile.storage.ui.task.TaskAutoTakeGuiActivity;
import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.task.AutoTakeLockerStateRequest;

import java.util.List;
import java.util.Map;

/**
 * Queries a device's state; CHECK_SUCCESS carries specList, CHECK_FAIL carries eMessage, SERVER_ERROR covers empty or
 * unparsable replies. The codes match AutoTakeGetDataProcessor, so one Handler cannot tell which
 * request answered.
 */
public class AutoTakeLockerStateProcessor implements TunneledThread.TunneledThreadObserver,IJSONParseOverListener {
	private Handler mHandler;
	private HttpListenerAdapter mListener;

	public AutoTakeLockerStateProcessor(Handler handler) {
		mListener = new DefaultJSONListener(this);
		this.mHandler = handler;
	}
	public void sendRequest(String devNo) {
		AutoTakeLockerStateRequest mAutoTakeLockerStateRequest = new AutoTakeLockerStateRequest(mListener);
		mAutoTakeLockerStateRequest.setParams(devNo);
		mAutoTakeLockerStateRequest.httpPost();
	}
	@Override
	public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {
		if(jsonParcel != null)
		{
			final String eSubrc = jsonParcel.get("eSubrc").getString();
			final String eMessage = jsonParcel.get("eMessage").getString();
			
			// specList is taken before the code check, so it is read on failure too, even though
			// it is not sent then.
			List<Map<String,DefaultJSONParser.JSONDataHolder>> specList =
				    jsonParcel.get("specList").getList();
			if(!TextUtils.isEmpty(eSubrc)){
			
				// For example, eSubrc "0" sends CHECK_SUCCESS with specList, "1" sends CHECK_FAIL
				// with eMessage, and any other non-empty value sends no message.
				if(eSubrc.equalsIgnoreCase("0")){
						Message msg = mHandler.obtainMessage();
						msg.obj = specList;
						msg.what = TaskAutoTakeGuiActivity.CHECK_SUCCESS;
						mHandler.sendMessage(msg);
					}else if(eSubrc.equalsIgnoreCase("1")){
						Message msg = mHandler.obtainMessage();
						msg.obj = eMessage;
						msg.what = TaskAutoTakeGuiActivity.CHECK_FAIL;
						mHandler.sendMessage(msg);
				}
			}else{
				mHandler.sendEmptyMessage(TaskAutoTakeGuiActivity.SERVER_ERROR);
			}
			
		}else{
			mHandler.sendEmptyMessage(TaskAutoTakeGuiActivity.SERVER_ERROR);
		}
	}

	@Override
	public void parserJSONError(int errorType, String errorMsg) {

		// Every parse failure becomes SERVER_ERROR, and the error details are not passed on.
		mHandler.sendEmptyMessage(TaskAutoTakeGuiActivity.SERVER_ERROR);
	}
	@Override
	public void onThreadDead(long threadId) {
		
	}

}
