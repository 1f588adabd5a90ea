/*
 * Submits a password change and reports the outcome to a page Handler. sendRequest posts the user
 * id, old and new passwords and IMEI; the listener built in the constructor then calls onParseOver
 * or parserJSONError. Success sends MODIFY_PASSWORD_SUCCESS with no payload. Both a server "E"
 * reply and a parse error send MODIFY_PASSWORD_FAILURE carrying a message string in obj.
 */
package com.mivaro.mobile.storage.logical.logon;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.logon.ModifyPasswordRequest;

import java.util.Map;

/**
 * 修改密码
 * 
 * 
 */
public class ModifyPasswordProcessor implements IJSONParseOverListener,
		TunneledThread.TunneledThreadObserver {

	/**
	 * 修改密码成功
	 */
	private static final int MODIFY_PASSWORD_SUCCESS = 62;

	/**
	 * 修改密码失败
	 */
	private static final int MODIFY_PASSWORD_FAILURE = 63;

	/**
	 * 网络异步回调监听
	 */
	private HttpListenerAdapter mListener;

	/**
	 * 页面处理器
	 */
	private Handler mHandler;

	public ModifyPasswordProcessor(Handler pHandler) {
		mHandler = pHandler;
		mListener = new DefaultJSONListener(this);
	}

	public void sendRequest(String pUserId, String pOldPassword,
			String pNewPassword, String pImei) {
		ModifyPasswordRequest modifyPasswordRequest = new ModifyPasswordRequest(
				mListener);
		modifyPasswordRequest.setParams(pUserId, pOldPassword,
				pNewPassword, pImei);
		modifyPasswordRequest.httpPost();
	}

	/**
	 * 请求完成
	 * 
	 * @param pResultMap
	 *            网络交易结果集
	 */
	@Override
	public void onParseOver(
			Map<String, DefaultJSONParser.JSONDataHolder> pResultMap) {
		String errorCode = pResultMap.get(StringConstants.RETURN_CODE).getString();
		// The message is read for every reply but used only on "E"; a code other than "S" or "E"
		// sends nothing.
		String errorMsg = pResultMap.get(StringConstants.RETURN_MSG).getString();
		if ("S".equals(errorCode)) {
			mHandler.sendEmptyMessage(MODIFY_PASSWORD_SUCCESS);
		} else if ("E".equals(errorCode)) {
			Message msg = mHandler.obtainMessage();
			msg.obj = errorMsg;
			msg.what = MODIFY_PASSWORD_FAILURE;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onThreadDead(long pExecuteTime) {

	}

	@Override
	public void parserJSONError(int pErrorType, String pErrorPresentation) {
		// obtainMessage takes a Message from the Handler's pool already targeted at that Handler;
		// the fixed text says data parsing failed.
		Message msg = mHandler.obtainMessage();
		msg.obj = "数据解析异常";
		msg.what = MODIFY_PASSWORD_FAILURE;
		mHandler.sendMessage(msg);
	}

}
