/*
 * Asks the server for a region's item list and turns the reply, keyed by eSubrc, into messages for
 * a TaskAutoTakeActivity handler. sendRequest builds and posts the request. Because the
 * DefaultJSONListener is built around this object, the reply returns through onParseOver, or
 * through parserJSONError if it cannot be parsed. The handler and the listener are set once in the
 * constructor and reused by every call.
 */
package com.mivaro.mobile.storage.logical.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.mobile.storage.ui.task.TaskAutoTakeActivity;
import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.task.AutoTakeGetDataRequest;

import java.util.List;
import java.util.Map;

/**
 * Requests the list for a region; CHECK_SUCCESS carries the ztdList items, CHECK_FAIL carries eMessage, SERVER_ERROR
 * covers a null parcel, an empty eSubrc and parse errors.
 */
public class AutoTakeGetDataProcessor implements TunneledThread.TunneledThreadObserver, IJSONParseOverListener{
	private Handler mHandler;
	private HttpListenerAdapter mListener;
	public AutoTakeGetDataProcessor(Handler handler) {
		mListener = new DefaultJSONListener(this);
		this.mHandler = handler;
	}
	public void sendRequest(String regionId) {
		AutoTakeGetDataRequest mAutoTakeGetDataRequest = new AutoTakeGetDataRequest(mListener, true);
		mAutoTakeGetDataRequest.setParams(regionId);
		mAutoTakeGetDataRequest.httpPost();
	}
	@Override
	public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {

		if(jsonParcel != null)
		{
			final String eSubrc = jsonParcel.get("eSubrc").getString();
			final String eMessage = jsonParcel.get("eMessage").getString();

			// ztdList is read before eSubrc is checked, so it is fetched even when the branch
			// below sends eMessage instead.
			List<Map<String,DefaultJSONParser.JSONDataHolder>> itemList =
				    jsonParcel.get("ztdList").getList();
			
			if(!TextUtils.isEmpty(eSubrc)){
				// Codes compare case-insensitively with "0" and "1"; any other non-empty code,
				// such as "2", sends nothing.
				if(eSubrc.equalsIgnoreCase("0")){
						Message msg = mHandler.obtainMessage();
						msg.obj = itemList;
						msg.what = TaskAutoTakeActivity.CHECK_SUCCESS;
						mHandler.sendMessage(msg);
					}else if(eSubrc.equalsIgnoreCase("1")){
						Message msg = mHandler.obtainMessage();
						msg.obj = eMessage;
						msg.what = TaskAutoTakeActivity.CHECK_FAIL;
						mHandler.sendMessage(msg);
				}
			}else{
				mHandler.sendEmptyMessage(TaskAutoTakeActivity.SERVER_ERROR);
			}
			
		}else{
			mHandler.sendEmptyMessage(TaskAutoTakeActivity.SERVER_ERROR);
		}
	}

	@Override
	public void parserJSONError(int errorType, String errorMsg) {

		// errorType and errorMsg are dropped, so the handler learns only that the reply failed.
		mHandler.sendEmptyMessage(TaskAutoTakeActivity.SERVER_ERROR);
	}
	@Override
	public void onThreadDead(long threadId) {
		
	}
	
}
