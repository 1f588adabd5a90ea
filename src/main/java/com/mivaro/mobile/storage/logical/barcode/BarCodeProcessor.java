package com.mivaro.mobile.storage.logical.barcode;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.mobile.storage.addfunction.utils.barcode.BarcodeActivity;
import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.barcode.BarCodeRequest;

import java.util.Map;

/**
 * 条码验证
 */
public class BarCodeProcessor implements TunneledThread.TunneledThreadObserver, IJSONParseOverListener {

    /**
     * sdk网络通讯模块，用于获取网络连接
     */
    private HttpListenerAdapter mListener;
    /**
     * logical 和 UI通讯的handler
     */
    private Handler mHandler;

    public BarCodeProcessor(Handler handler) {
        // The listener reports results back to this object through onParseOver or parserJSONError.
        mListener = new DefaultJSONListener(this);
        this.mHandler = handler;
    }


    /**
     * 发送任务
     * @param barCode 条形码
     * @param shippingCode 运单号
     */
    public void loadContent(String barCode, String shippingCode) {
        BarCodeRequest request = new BarCodeRequest(mListener);
        // setParams takes the waybill number first, then the barcode, then the globally stored
        // user id.
        request.setParams(shippingCode, barCode,SuningStorageApplication.getInstance().getGlobleUserId());
        request.httpPost();
    }


    @Override
    public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {

        if (jsonParcel != null) {
            // Both codes are compared case-insensitively. "s" and "e" each forward returnMessage
            // in msg.obj.
            String returnCode = jsonParcel.get("returnCode").getString();
            String returnMessage = jsonParcel.get("returnMessage").getString();
            if(!TextUtils.isEmpty(returnCode)){
                // 校验成功
                if (returnCode.equalsIgnoreCase("s")) {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = returnMessage;
                    // CHECK_SUCCESS means the barcode check passed, and the server message is attached.
                    msg.what = BarcodeActivity.CHECK_SUCCESS;
                    mHandler.sendMessage(msg);
                }else if(returnCode.equalsIgnoreCase("e")){
                    Message msg = mHandler.obtainMessage();
                    msg.obj = returnMessage;
                    // CHECK_FAIL means the server rejected the barcode, and its message is attached.
                    msg.what = BarcodeActivity.CHECK_FAIL;
                    mHandler.sendMessage(msg);
                }
            }else{
                // An empty returnCode is reported the same way as a null parcel or a parse error:
                // an empty SERVER_ERROR with no text.
                mHandler.sendEmptyMessage(BarcodeActivity.SERVER_ERROR);
            }
        }else{
            mHandler.sendEmptyMessage(BarcodeActivity.SERVER_ERROR);
        }

    }


    @Override
    public void parserJSONError(int parserId, String why) {
        // The parser's reason is not passed on, so the UI receives only SERVER_ERROR.
        mHandler.sendEmptyMessage(BarcodeActivity.SERVER_ERROR);
    }


    @Override
    public void onThreadDead(long tID) {
    }
}
