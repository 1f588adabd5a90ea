/*
 * Sends the app's version check, seal-closing and remark-list requests as HTTP POSTs through the
 * inherited httpUtils, parses each JSON reply and reports the outcome to the caller's
 * InterfaceHttpListener. Each public method returns at once, sending nothing, if the listener is
 * null. Otherwise it builds form pairs, posts them, and in the String callback turns the reply
 * into either onHttpSuccess with a result or onHttpFailure with code -1 and a message. One shared
 * instance comes from getInstance; the close call also writes to the local database and the
 * version check writes to the default shared preferences.
 */
package com.mivaro.mobile.storage.addfunction.http;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.bean.CloseBillBean;
import com.mivaro.mobile.storage.addfunction.bean.CloseBillRemarkBean;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.utils.ContextUtils;
import com.mivaro.mobile.storage.addfunction.utils.StatisticsUtil;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonHttpOriginal extends HttpRequest {
	/**
	 * Lazily created shared instance; only getInstance assigns it.
	 */
	private static CommonHttpOriginal request;
	
	/**
	 * Synchronized so two threads calling at once cannot both see null and create separate
	 * instances.
	 */
	public static synchronized CommonHttpOriginal getInstance(){
		if(request == null){
			request = new CommonHttpOriginal();
		}
		return request;
	}

	
	
	/**
	 * 拉去最新版本信息
	 */
	public void update(final InterfaceHttpListener httpListener){
		if(httpListener == null){
			return;
		}
		// The version check posts an empty parameter list.
		List<NameValuePair> para = new ArrayList<NameValuePair>();
		
		httpUtils.httpPost(SuningStorageConfig.UPDATE_URL, para, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... bindObj) {
				if(TextUtils.isEmpty(result)){
					httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
					return;
				}
				try{
					JSONObject object = new JSONObject(result);
					String oldVersion = ContextUtils.getVerName(SuningStorageApplication.getInstance());
					String newVersion = object.getString("version");
					System.out.println("oldVersion="+oldVersion);
					System.out.println("newVersion="+newVersion);
					String updateUrl = object.getString("downloadAddr");
					// The download address is saved before the versions are compared, so it is
					// stored even when no update is reported.
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SuningStorageApplication.getInstance());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("downloadAddr", updateUrl);
					editor.commit();
					// Versions are compared part by part as numbers, so "1.10" is newer than
					// "1.9.1"; a part that is not numeric throws and is reported as a parse failure.
					if(compareVersion(newVersion, oldVersion) > 0){
						// A newer server version is reported as one string joined by a semicolon,
						// e.g. version 2.1 gives "2.1;" followed by the download address.
						httpListener.onHttpSuccess(object.getString("version")+";"+updateUrl, bindObj);
					}else if(compareVersion(newVersion, oldVersion) <= 0){
						// An equal or older server version yields an empty string, which tells the
						// caller there is no update.
						httpListener.onHttpSuccess("", bindObj);
					}
				}catch (Exception e) {
					// Missing version or downloadAddr keys, a malformed JSON body or a non-numeric
					// version part all end here.
					httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
				}
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... bindObj) {
				// Transport failures are passed on with their original code and reason.
				httpListener.onHttpFailure(errorCode, why, bindObj);
			}
			
			// Entity replies are not forwarded to the caller.
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... bindObj) {
				
			}
		});
	}
	
	
	
	/** 按段比较版本号（"1.10" > "1.9.1"），缺的段按 0 计 */
	private static int compareVersion(String a, String b) {
		// split takes a regular expression, so the dot is escaped; an unescaped "." would match
		// every character.
		String[] x = a.split("\\."), y = b.split("\\.");
		// Loops over the longer array, and the shorter side contributes 0, so "2" against "2.0"
		// compares 2 with 2, then 0 with 0, and returns 0.
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				// The first differing part decides, so later parts are not parsed once a
				// difference is found.
				return d;
			}
		}
		return 0;
	}

	/**
	 * 封签接口
	 */
	public void closeBill(final CloseBillBean closeBillBean,final InterfaceHttpListener httpListener){
		if(httpListener == null){
			return;
		}
		List<NameValuePair> para = new ArrayList<NameValuePair>();
		// Every bean field goes through StringUtils.removeNullString before being posted, and all
		// fifteen pairs are added whatever their values.
		para.add(new BasicNameValuePair("shippingCode", StringUtils.removeNullString(closeBillBean.getShippingCode())));
		para.add(new BasicNameValuePair("postPkNo", StringUtils.removeNullString(closeBillBean.getPostPkNo())));
		para.add(new BasicNameValuePair("userId", StringUtils.removeNullString(closeBillBean.getUserId())));
		para.add(new BasicNameValuePair("closeType", StringUtils.removeNullString(closeBillBean.getCloseType())));
		para.add(new BasicNameValuePair("remark", StringUtils.removeNullString(closeBillBean.getRemark())));
		para.add(new BasicNameValuePair("closeNextTimeTime", StringUtils.removeNullString(closeBillBean.getCloseNextTimeTime())));
		para.add(new BasicNameValuePair("closeRejectImage1", StringUtils.removeNullString(closeBillBean.getCloseRejectImage1())));
		para.add(new BasicNameValuePair("closeRejectImage2", StringUtils.removeNullString(closeBillBean.getCloseRejectImage2())));
		para.add(new BasicNameValuePair("closeRejectImage3", StringUtils.removeNullString(closeBillBean.getCloseRejectImage3())));
		para.add(new BasicNameValuePair("closeLatitude", StringUtils.removeNullString(closeBillBean.getCloseLatitude())));
		para.add(new BasicNameValuePair("closeLongitude", StringUtils.removeNullString(closeBillBean.getCloseLongitude())));
		para.add(new BasicNameValuePair("site", StringUtils.removeNullString(closeBillBean.getSite())));
		para.add(new BasicNameValuePair("regardNum", StringUtils.removeNullString(closeBillBean.getRegardNum())));
		para.add(new BasicNameValuePair("regardSign", StringUtils.removeNullString(closeBillBean.getRegardSign())));
		para.add(new BasicNameValuePair("recycleMark", StringUtils.removeNullString(closeBillBean.getRecycleMark())));
		//自定义数据收集
		Map<String, Object> customData = new HashMap<String, Object>();
		customData.put("shippingCode", closeBillBean.getShippingCode());
		customData.put("postPkNo", closeBillBean.getPostPkNo());
		customData.put("userId", closeBillBean.getUserId());
		customData.put("closeType", closeBillBean.getCloseType());
		customData.put("remark", closeBillBean.getRemark());
		StatisticsUtil.setCustomData(customData, "CloseBill");
		// The endpoint is the inherited url prefix with the page name appended.
		httpUtils.httpPost(url+"snAndroidStorageAppCloseBill.do", para, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... bindObj) {
				if(TextUtils.isEmpty(result)){
					httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
					return;
				}
				try{
					JSONObject object = new JSONObject(result);
					if(object.has("errorCode")){
						// All four keys are read with getString, which throws when one is missing,
						// so a reply lacking closeBillTime or successPkNO reports the generic
						// parse error even when its code is B.
						String errorCode = object.getString("errorCode");
						String errorMsg = object.getString("errorMsg");
						String closeTime = object.getString("closeBillTime");
						String successPKNo = object.getString("successPkNO");
						if("A".equalsIgnoreCase(errorCode) || "C".equalsIgnoreCase(errorCode)){
							// Codes A and C record the server's successPkNO and closeBillTime
							// against the request's user, shipping code and close type in the
							// local database before the caller is told.
							CommonDBManager.getInstance().updatePostNoStatus(closeBillBean.getUserId(), closeBillBean.getShippingCode(),
									successPKNo, true,closeBillBean.getCloseType(),closeTime);
							// "C" (partly closed) reports the server's text, naming the ones not closed.
							httpListener.onHttpSuccess("C".equalsIgnoreCase(errorCode) ? errorMsg : "销单成功", bindObj);
						}else if("B".equalsIgnoreCase(errorCode)){
							// A B reply with an empty message falls back to a fixed failure text.
							if(TextUtils.isEmpty(errorMsg)){
								errorMsg = "销单失败";
							}
							httpListener.onHttpFailure(-1, errorMsg, bindObj);
						}else{
							// Any errorCode other than A, B or C counts as a parse failure, as
							// does a reply without errorCode.
							httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
						}
					}else{
						httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
					}
				}catch (Exception e) {
					httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
				}
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... bindObj) {
				// Transport failures keep their original code and reason.
				httpListener.onHttpFailure(errorCode, why, bindObj);
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... bindObj) {
				
			}
		});
	}
	/**
	 * 封签备注
	 */
	public void closeBillRemark(String closeType,final InterfaceHttpListener httpListener){
		if(httpListener == null){
			return;
		}
		List<NameValuePair> para = new ArrayList<NameValuePair>();
		// The close type is the only parameter posted.
		para.add(new BasicNameValuePair("closeType", StringUtils.removeNullString(closeType)));
		
		httpUtils.httpPost(url+"snAndroidStorageAppCloseRemarkList.do", para, new IHttpListener() {
			
			@Override
			public void onHttpSuccess(String result, Object... bindObj) {
				if(TextUtils.isEmpty(result)){
					httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
					return;
				}
				try{
					JSONObject object = new JSONObject(result);
					if(object.has("errorCode")){
						String errorCode = object.getString("errorCode");
						// Only code S counts as success; the remarkList key itself is optional.
						if("S".equalsIgnoreCase(errorCode)){
							List<CloseBillRemarkBean> remarkList = new ArrayList<CloseBillRemarkBean>();
							if(object.has("remarkList")){
								JSONArray array = object.getJSONArray("remarkList");
								for(int i = 0; i < array.length(); i ++){
									CloseBillRemarkBean closeBillRemarkBean = new CloseBillRemarkBean();
									// Each element must carry both remarkContent and remarkKey as
									// strings; otherwise getString throws and the whole list is
									// dropped as a parse failure.
									closeBillRemarkBean.setRemarkContent(array.getJSONObject(i).getString("remarkContent"));
									closeBillRemarkBean.setRemarkKey(array.getJSONObject(i).getString("remarkKey"));
									remarkList.add(closeBillRemarkBean);
								}
							}
							// A missing or empty list is reported as a failure rather than as an
							// empty success.
							if(remarkList.size() > 0){
								httpListener.onHttpSuccess(remarkList, bindObj);
							}else{
								httpListener.onHttpFailure(-1, "获取备注为空", bindObj);
							}
						}else{
							// Replies with a code other than S pass on the server's errorMsg when
							// it is present.
							if(object.has("errorMsg")){
								httpListener.onHttpFailure(-1, object.getString("errorMsg"), bindObj);
							}else{
								httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
							}
						}
					}else{
						httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
					}
				}catch (Exception e) {
					httpListener.onHttpFailure(-1, "数据解析异常", bindObj);
				}
			}
			
			@Override
			public void onHttpFailure(int errorCode, String why, Object... bindObj) {
				// Transport failures keep their original code and reason.
				httpListener.onHttpFailure(errorCode, why, bindObj);
			}
			
			@Override
			public void onHttpSuccess(HttpEntity entity, Object... bindObj) {
				
			}
		});
	}
}
