/*
 * Posts a shipping code and a user id as one collection task and reports the outcome to the
 * caller's Handler as a Message. Parsed replies come back through onParseOver and parse failures
 * through parserJSONError, both by way of the DefaultJSONListener that wraps this object.
 */
package com.mivaro.mobile.storage.logical.senddata;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.senddata.SendShippingInfoRequest;

import java.util.Map;

public class SendShippingInfoProcessor implements IJSONParseOverListener {

    private Handler mHandler;
    private HttpListenerAdapter mListener;

    /**
     * These are consecutive codes: 1989 for success, 1990 for failure and 1991 for a network
     * error.
     */
    private final int SEND_SUCCESS = 1989,
            SEND_FAILURE = SEND_SUCCESS + 1,
            NET_ERROR = SEND_FAILURE + 1;

    public SendShippingInfoProcessor(Handler handler) {
        mHandler = handler;
        mListener = new DefaultJSONListener(this);
    }

    /**
     * 发送 货物采集任务，入参有 货物送货单，用户id
     *
     * @param shippingCode
     */
    public void sendRequest(String shippingCode, String userId) {
        SendShippingInfoRequest request = new SendShippingInfoRequest(mListener);
        request.setParams(shippingCode, userId);
        request.httpPost();
    }

    @Override
    public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {
        String errorCode = jsonParcel.get("errorCode").getString();
        // obtainMessage leaves what at 0, so a code other than "S" or "E" is still sent, with what
        // 0 and no obj.
        Message msg = mHandler.obtainMessage();
        if ("S".equals(errorCode)) {
            msg.what = SEND_SUCCESS;
        } else if ("E".equals(errorCode)) {
            msg.what = SEND_FAILURE;
            // On failure the server's errorMsg travels in obj for the receiver to show.
            String errorMSg = jsonParcel.get("errorMsg").getString();
            msg.obj = errorMSg;
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void parserJSONError(int errorType, String errorMsg) {
        Message msg = mHandler.obtainMessage();
        msg.what = NET_ERROR;
        mHandler.sendMessage(msg);
    }
}
