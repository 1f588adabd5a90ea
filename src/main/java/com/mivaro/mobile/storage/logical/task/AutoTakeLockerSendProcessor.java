/*
 * Sends three device numbers to the server and turns its eSubrc reply code into messages for a
 * TaskAutoTakeGuiActivity handler. Each sendRequest call builds a fresh request around the shared
 * listener, so replies to repeated calls all arrive through the same onParseOver. The listener
 * wraps this object and routes parsed replies to onParseOver and parse failures to
 * parserJSONError.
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
import com.mivaro.mobile.storage.net.request.json.task.AutoTakeLockerSendRequest;

import java.util.Map;

/**
 * Sends the three device numbers; SEND_SUCCESS carries eMessage on success, CHECK_FAIL carries eMessage on
 * failure, SERVER_ERROR covers empty or unparsable replies.
 */
public class AutoTakeLockerSendProcessor implements TunneledThread.TunneledThreadObserver,IJSONParseOverListener {
	private Handler mHandler;
	private HttpListenerAdapter mListener;

	public AutoTakeLockerSendProcessor(Handler handler) {
		mListener = new DefaultJSONListener(this);
		this.mHandler = handler;

	}

	public void sendRequest(String expDeviceNo,String expRobAcctNo,String expMachineNo) {
		AutoTakeLockerSendRequest mAutoTakeLockerSendRequest = new AutoTakeLockerSendRequest(mListener);
		mAutoTakeLockerSendRequest.setParams(expDeviceNo,expRobAcctNo,expMachineNo);
		mAutoTakeLockerSendRequest.httpPost();
	}
	@Override
	public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {

		if(jsonParcel != null)
		{
			final String eSubrc = jsonParcel.get("eSubrc").getString();
			final String eMessage = jsonParcel.get("eMessage").getString();
			
			if(!TextUtils.isEmpty(eSubrc)){
			
				// Both branches put eMessage in obj, so the receiver tells success from failure
				// only by what. eSubrc "0" gives SEND_SUCCESS, "1" gives CHECK_FAIL, and any other
				// non-empty code sends nothing.
				if(eSubrc.equalsIgnoreCase("0")){
						Message msg = mHandler.obtainMessage();
						msg.obj = eMessage;
						msg.what = TaskAutoTakeGuiActivity.SEND_SUCCESS;
						mHandler.sendMessage(msg);
					}else if(eSubrc.equalsIgnoreCase("1")){
						Message msg = mHandler.obtainMessage();
						msg.obj = eMessage;
						msg.what = TaskAutoTakeGuiActivity.CHECK_FAIL;
						mHandler.sendMessage(msg);
				}
			}else{
				// TextUtils.isEmpty is true for both null and "", so a missing code is reported as
				// SERVER_ERROR with no text.
				mHandler.sendEmptyMessage(TaskAutoTakeGuiActivity.SERVER_ERROR);
			}
			
		}else{
			mHandler.sendEmptyMessage(TaskAutoTakeGuiActivity.SERVER_ERROR);
		}
	}

	@Override
	public void parserJSONError(int errorType, String errorMsg) {

		// Parse failures share SERVER_ERROR with empty replies; errorType and errorMsg are not
		// forwarded.
		mHandler.sendEmptyMessage(TaskAutoTakeGuiActivity.SERVER_ERROR);
	}

	@Override
	public void onThreadDead(long threadId) {
		
	}

}
