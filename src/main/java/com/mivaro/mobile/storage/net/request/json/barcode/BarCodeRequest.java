/*
 * Stores three values from setParams and turns them into an ordered form-field list when the base
 * request asks for post parameters; the listener goes unchanged to the JSONRequest constructor.
 */
package com.mivaro.mobile.storage.net.request.json.barcode;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts a shipping code, scanned box code and user id to CHECK_BARCODE under the http_prefix from
 * getConfigInstance().
 */
public class BarCodeRequest extends JSONRequest implements IStrutsAction{

    private String mShippingCode;
    private String mBarCode;
    private String mUserId;

    public BarCodeRequest(IHttpListener listener) {
        super(listener);
    }

    /** 请求参数：
     *  shippingCode：物流运单编号
     *     boxNum：扫描的箱单编号
     *    userId：用户编号
     */
    public void setParams(String shippingCode,String barCode,String userId) {
        this.mShippingCode = shippingCode;
        this.mBarCode = barCode;
        this.mUserId = userId;
        // Logs all three values at error level under a fixed tag on every call, including the user
        // id.
        LogX.e("dingdong",mShippingCode + "--" + mBarCode + "---" + mUserId);
    }


    @Override
    public String getPrefix() {
        return SuningStorageConfig.getConfigInstance().http_prefix;
    }

    @Override
    public String getAction() {
        return CHECK_BARCODE;
    }

    @Override
    public List<NameValuePair> getPostParams() {
        // If setParams was never called, all three fields are null and are added as null values,
        // with no empty-string substitution as in CloseBillRequest.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new SuningNameValuePair("shippingCode", mShippingCode));
        // The value comes from the barCode parameter, but the posted key is boxNum, as the
        // setParams comment lists.
        nvps.add(new SuningNameValuePair("boxNum", mBarCode));
        nvps.add(new SuningNameValuePair("userId", mUserId));
        return nvps;
    }
}
