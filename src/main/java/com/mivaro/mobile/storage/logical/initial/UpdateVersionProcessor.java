/*
 * Checks the server for a newer app version and tells the page Handler whether to start a
 * download. setRequest sends a GET through the listener built in the constructor, which calls back
 * onParseOver or parserJSONError. onParseOver saves the download address in the default shared
 * preferences, then compares the installed and remote version numbers.
 */
package com.mivaro.mobile.storage.logical.initial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.mivaro.mobile.storage.addfunction.utils.ContextUtils;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.initial.UpdateVersionRequest;

import java.util.Map;

/**
 * 版本更新逻辑处理器
 * 
 */
public class UpdateVersionProcessor implements IJSONParseOverListener {

	/**
	 * 获取版本异常
	 */
	private static final int GETVERSION_NET_ERROR = 6;

	/**
	 * 获取版本成功
	 */
	private static final int GETVERSION_NET_SUCCESS = 7;

	/**
	 * 下载启动
	 */
	public static final int DOWN_START = 9001;

	/**
	 * 页面处理器
	 */
	private Handler mHandler;

	/**
	 * 异步请求监听
	 */
	private HttpListenerAdapter mListener;

	/**
	 * Context used both to read the installed version name and to open the default shared
	 * preferences.
	 */
	private Context mContext;

	/**
	 * 构造方法 初始化引用
	 * 
	 * @param pHandler
	 *            页面处理器
	 */
	public UpdateVersionProcessor(Handler pHandler, Context mContext) {
		mHandler = pHandler;
		// 初始化异步请求监听
		mListener = new DefaultJSONListener(this);
		this.mContext = mContext;
	}

	/**
	 * 提交获取版本信息请求
	 */
	public void setRequest() {
		UpdateVersionRequest updateVersionRequest = new UpdateVersionRequest(
				mListener);
		updateVersionRequest.httpGet();
	}

	/**
	 * 网络请求成功回调事件处理
	 * 
	 * @param pResultMap
	 *            回调结果集
	 */
	@Override
	public void onParseOver(
			Map<String, DefaultJSONParser.JSONDataHolder> pResultMap) {
		String newVersion;
		try {
			// Versions are compared as integers after the dots are removed: installed "2.0.5"
			// becomes 205 and remote "2.1.0" becomes 210, and since 210 > 205 the code sends
			// DOWN_START.
			String oldVersion = ContextUtils.getVerName(mContext).replace(".", "");
			newVersion = pResultMap.get("version").getString().replace(".", "");
			System.out.println("oldVersion="+oldVersion);
			System.out.println("newVersion="+newVersion);
			String downloadAddr = pResultMap.get("downloadAddr").getString();
			// 将数据放到共享参数里面
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = preferences.edit();
			// The address is stored before the comparison, so it is saved even when no update is
			// offered.
			editor.putString("downloadAddr", downloadAddr);
			editor.commit();
			if (Integer.valueOf(newVersion) > Integer.valueOf(oldVersion)) {
				Message msg = new Message();
				msg.what = DOWN_START;
				// The payload joins the original dotted version and the address with a semicolon,
				// as in "2.1.0;" followed by the address.
				msg.obj = pResultMap.get("version").getString()
						+ ";" + pResultMap.get("downloadAddr").getString();
				mHandler.sendMessage(msg);
			} else if (Integer.valueOf(newVersion) <= Integer
					.valueOf(oldVersion)) {
				mHandler.sendEmptyMessage(GETVERSION_NET_SUCCESS);
			}

		} catch (Exception ex) {
			// A missing key, a null value or a version that is not a plain number throws in the
			// block above and is reported with the same code as a failed request.
			mHandler.sendEmptyMessage(GETVERSION_NET_ERROR);
		}
	}

	/**
	 * 网络请求异常回调事件处理
	 * 
	 * @param pErrorType
	 *            异常类型编号
	 * @param pErrorPresentation
	 *            异常说明
	 */
	@Override
	public void parserJSONError(int pErrorType, String pErrorPresentation) {
		mHandler.sendEmptyMessage(GETVERSION_NET_ERROR);
	}
}
