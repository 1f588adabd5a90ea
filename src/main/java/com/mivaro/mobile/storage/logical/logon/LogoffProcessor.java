/*
 * Logs the current user out on the server and reports the result to a page Handler. logoff posts
 * the user id held by the application singleton; the listener then calls onParseOver or
 * parserJSONError. The constructor flag selects between two pairs of message codes: 2002/2003 when
 * logging off as part of exiting and 2000/2001 otherwise. In each pair the first code means
 * success.
 */
package com.mivaro.mobile.storage.logical.logon;

import android.os.Handler;

import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.logon.LogoffRequest;

import java.util.Map;

/**
 * 用户登出处理器
 * 
 * 
 */
public final class LogoffProcessor implements TunneledThread.TunneledThreadObserver,
		IJSONParseOverListener {

	/**
	 * 页面处理句柄
	 */
	private Handler mHandler;

	/**
	 * 异步请求监听
	 */
	private HttpListenerAdapter mListener;

	/**
	 * 登出是否为系统退出
	 */
	private boolean mIsExit;

	/**
	 * 处理器初始化
	 * 
	 * @param pHandler
	 *            页面处理句柄
	 * @param pIsExit
	 *            登出是否为系统退出
	 */
	public LogoffProcessor(Handler pHandler, boolean pIsExit) {
		mHandler = pHandler;
		mListener = new DefaultJSONListener(this);
		mIsExit = pIsExit;
	}

	public void logoff() {
		LogoffRequest logoffRequest = new LogoffRequest(mListener);
		String userid = SuningStorageApplication.getInstance().getGlobleUserId();
		logoffRequest.setParams(userid);
		logoffRequest.httpPost();
	}

	/**
	 * 用户登出成功
	 * 
	 * @param pResultMap
	 *            回调结果集
	 */
	@Override
	public void onParseOver(
			Map<String, DefaultJSONParser.JSONDataHolder> pResultMap) {
		// The local user id and nickname are cleared as soon as any reply parses, before errorCode
		// is checked, so they are gone even when the server answers "E".
		SuningStorageApplication.getInstance().globleUserId = null;
		SuningStorageApplication.getInstance().globleUserNickName = null;

		String errorCode = pResultMap.get(StringConstants.RETURN_CODE).getString();
		if (mIsExit) {
			if ("S".equals(errorCode)) {
				mHandler.sendEmptyMessage(2002);
			} else if ("E".equals(errorCode)) {
				mHandler.sendEmptyMessage(2003);
			}
		} else {
			if ("S".equals(errorCode)) {
				mHandler.sendEmptyMessage(2000);
			} else if ("E".equals(errorCode)) {
				mHandler.sendEmptyMessage(2001);
			}
		}
	}

	/**
	 * 异步请求异常事件
	 * 
	 * @param pErrorType
	 *            错误类型
	 * @param pErrorPresentation
	 *            错误描述
	 */
	@Override
	public void parserJSONError(int pErrorType, String pErrorPresentation) {
		// A failed request still sends the failure code of the chosen pair but, unlike
		// onParseOver, leaves the stored user id and nickname in place.
		if (mIsExit) {
			mHandler.sendEmptyMessage(2003);
		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * 线程执行结束
	 * 
	 * @param pExecuteTime
	 *            线程执行时间
	 */
	@Override
	public void onThreadDead(long pExecuteTime) {
	}
}
