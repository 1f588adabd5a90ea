/*
 * Builds one JSON array request that changes the payment method for a batch of posts, then reports
 * the server's answer to the caller's Handler. sendRequest turns each PostInfo into an object
 * string and joins the strings in jsonItem. It wraps the joined text in a changePayType array and
 * posts it. setPayTypeNum first normalizes each payment label to a two-digit code. The reply comes
 * back through onParseOver or parserJSONError by way of the DefaultJSONListener that wraps this
 * object.
 */
package com.mivaro.mobile.storage.logical.task;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.task.ChangePayTypeRequest;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.List;
import java.util.Map;

public class ChangePayTypeProcessor implements IJSONParseOverListener,TunneledThread.TunneledThreadObserver{
	private final static int CHANGE_PAYTYPE_SUCCESS=56;
	private final static int CHANGE_PAYTYPE_FAILURE=57;
	private final static int CHANGE_PAYTYPE_ERROE=58;
	private Handler mHandler;
	private HttpListenerAdapter mListener;
	/**
	 * jsonPrefix and jsonPostfix open and close the array that holds the item objects.
	 */
	private String jsonPrefix="{\"changePayType\":[";
	private String jsonPostfix="]}";
	/**
	 * jsonItem is cleared at the start of each sendRequest call, so earlier items are not sent
	 * again.
	 */
	private StringBuffer jsonItem;
	private String mChangePayType;
	
	
	public ChangePayTypeProcessor(Handler mHandler) {
		this.mHandler = mHandler;
		mListener = new DefaultJSONListener(this);
		jsonItem=new StringBuffer();
}
	
	
	public void sendRequest(String shippingCode,List<PostInfo> mPostInfoList) {
		int mPostListSize=mPostInfoList.size();
		// An empty list sends no request, and no message reaches the Handler either.
		jsonItem.setLength(0);
		if(mPostListSize>0){
			for (PostInfo mPostInfo : mPostInfoList) {

				StringBuffer jsontemp = new StringBuffer();
				jsontemp.append("{\"shippingCode\":\"" + mPostInfo.mShippingCode.trim() + "\",");
				jsontemp.append("\"postPkNo\":\"" + mPostInfo.mPostNo.trim() + "\",");
				jsontemp.append("\"mergeBillNum\":\"" + mPostInfo.mMergeBillNum.trim() + "\",");
				jsontemp.append("\"omsNum\":\"" + mPostInfo.mOmsNum + "\",");
				jsontemp.append("\"payMentType\":\"" + setPayTypeNum(mPostInfo.mPayMentType.trim()) + "\",");

				// "02" becomes "03" and "03" becomes "02". For any other normalized value,
				// newpayMentType is left out.
				if ("02".equals(setPayTypeNum(mPostInfo.mPayMentType.trim()))) {
					jsontemp.append("\"newpayMentType\":\"03\","); // 03 现金支付

				}else if("03".equals(setPayTypeNum(mPostInfo.mPayMentType.trim()))){
					jsontemp.append("\"newpayMentType\":\"02\","); // 02 pos支付

				}
				jsontemp.append("\"userId\":\"" + mPostInfo.mUserId.trim() + "\"}");

				jsonItem.append(jsontemp).append(",");

			}
			// The last comma is the one appended after the final item, so cutting there leaves a
			// valid join. For two items, "{a},{b}," becomes "{a},{b}", which is then wrapped as
			// {"changePayType":[{a},{b}]}.
			int index = jsonItem.lastIndexOf(",");
			LogX.d("ChangePayTypeProcessor","index++++++"+index);
			String str=jsonItem.substring(0, index).toString();		
			mChangePayType=jsonPrefix.trim()+str.trim()+jsonPostfix.trim();
			LogX.d(this,"%%%%" + mChangePayType);
			ChangePayTypeRequest request = new ChangePayTypeRequest(mListener);
			request.setParams(mChangePayType);
			request.httpPost();

		}

	}
	
	@Override
	public void onThreadDead(long threadId) {
		
	}
	

	@Override
	public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {
		String getmErrorCode = jsonParcel.get("errorCode").getString();
		String getmErrorMsg = jsonParcel.get("errorMsg").getString();
		// The check is case-insensitive, so "s" or "S" counts as success. Any other errorCode,
		// including "E", sends CHANGE_PAYTYPE_FAILURE with errorMsg as obj.
		if ("s".equalsIgnoreCase(getmErrorCode)) {
			mHandler.sendEmptyMessage(CHANGE_PAYTYPE_SUCCESS);	
		} else {
			Message msg=new Message();
			msg.obj=getmErrorMsg;
			msg.what=CHANGE_PAYTYPE_FAILURE;
			mHandler.sendMessage(msg);
		}		
	}
	
	@Override
	public void parserJSONError(int errorType, String errorMsg) {
		mHandler.sendEmptyMessage(CHANGE_PAYTYPE_ERROE);
	}
	
	
	// 支付方式：02 pos支付 03 现金支付
	private String setPayTypeNum(String payMentType) {

		// The full label, or any value starting with "03" or "02", maps to that code, so "03-cash"
		// gives "03". The "03" test runs first, and anything else comes back as given.
		if ("现金支付".equals(payMentType) || payMentType.startsWith("03")) {
			payMentType = "03";
		} else if ("移动POS支付".equals(payMentType) || payMentType.startsWith("02")) {
			payMentType = "02";
		} 

		return payMentType;
	}
}
