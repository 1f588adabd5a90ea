/*
 * Sends a task short-message request for a logon id, shipping code and post number, and reports
 * the outcome to the handler given at construction. A parsed reply stores its errorMsg in
 * mErrorMsg and posts message 78; a parse error posts 79.
 */
package com.mivaro.mobile.storage.logical.task;

import android.os.Handler;

import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.task.TaskShortMsgRequest;

import java.util.Map;

/**
 * 任务短信请求处理
 */

public class TaskShortMsgProcessor implements IJSONParseOverListener,
        TunneledThread.TunneledThreadObserver {

    /**
     * Read by the handler after message 78; each reply overwrites it.
     */
    public String mErrorMsg;
    private static final int SHORTMSG_RESULT = 78;
    private static final int SHORTMSG_RESULT_ERROR = 79;
    private Handler mHandler;

    private HttpListenerAdapter mListener;

    public TaskShortMsgProcessor(Handler handler) {
        mHandler = handler;
        mListener = new DefaultJSONListener(this);
    }

    public void sendRequest(String logonId, String shippingCode, String postPKNo) {
        TaskShortMsgRequest request = new TaskShortMsgRequest(mListener);
        request.setParams(logonId, shippingCode, postPKNo);
        request.httpPost();
    }

    @Override
    public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {
        // A reply without an errorMsg key throws before any message is sent.
        String errorMsg = jsonParcel.get("errorMsg").getString();
        mErrorMsg = errorMsg;
        mHandler.sendEmptyMessage(SHORTMSG_RESULT);
    }

    @Override
    public void parserJSONError(int errorCode, String why) {
        mHandler.sendEmptyMessage(SHORTMSG_RESULT_ERROR);
    }

    /**
     * No action is taken when the observed thread ends.
     */
    @Override
    public void onThreadDead(long lifeTime) {

    }
}
