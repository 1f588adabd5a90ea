/*
 * Builds the form for closing a logistics bill: one of two setParams overloads fills the fields,
 * and getPostParams turns them into eighteen named pairs in fixed order, posted to
 * STORAGEAPPCLOSEBILL under the configured http_prefix. The short overload sets eleven fields and
 * leaves the amount, signer, recycle mark, box count, customer name, customer number and site
 * fields untouched. The long overload calls the short one first and then sets those seven.
 */
package com.mivaro.mobile.storage.net.request.json.closebill;

import android.text.TextUtils;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CloseBillRequest extends JSONRequest implements IStrutsAction {

    private String mShippingCode;//物流运单号
    private String mPostPkNo;//宝罗
    private String mUserId;//用户ID
    private String mCloseType;//关单类型
    private String mRemark;//备注
    /**
     * The amount is carried as a String, not a number, so formatting such as decimals is up to the
     * caller and is posted unchanged.
     */
    private String mRegardNum;//金额
    private String mRegardSign;//签收人
    private String mRecycleMark;//回收标记
    private String mBoxNum;//箱数
    private String mCustomerName;//客户姓名
    private String mCustomerNum;//客户联系方式
    private String mCloseNextTimeTime;//下次送货时间
    /**
     * The three reject-image values are posted exactly as given; this class neither encodes nor
     * checks them.
     */
    private String mCloseRejectImage1;
    private String mCloseRejectImage2;
    private String mCloseRejectImage3;
    private String mCloseLatitude;//纬度
    private String mCloseLongitude;//经度
    /**
     * Set only by the long overload; the short one leaves it, like the other six extra fields, at
     * its previous value, or null on a fresh instance.
     */
    private String site;//终端入口

    public CloseBillRequest(IHttpListener listener) {
        super(listener);
    }

    /**
     * 1-关单；25-提交金额； 26-提交签收人；
     * 27-选择回收标记；28-提交回收物箱数
     * <p/>
     * 请求参数：
     * shippingCode：物流运单号
     * postPkNo：宝罗
     * userId：用户id
     * closeType：关单类型
     * closeNextTimeTime：客户预约下次送货时间，针对关单类型20填写
     * closeRejectImage1：拒收图片1
     * closeRejectImage2：拒收图片2
     * closeRejectImage3：拒收图片3
     * regardNum：金额，针对关单类型25-提交金额填写
     * regardSign：签收人，针对关单类型26填写
     * recycleMark：是否有回收品01有02没有，针对关单类型27填写
     * boxNum箱数，针对关单类型28填写
     * customerName：客户姓名
     */
    public void setParams(String shippingCode, String postPkNo, String userId, String closeType, String remark, String closeNextTimeTime, String closeRejectImage1, String closeRejectImage2, String closeRejectImage3, String closeLatitude, String closeLongitude) {
        this.mShippingCode = shippingCode;
        this.mPostPkNo = postPkNo;
        this.mUserId = userId;
        this.mCloseType = closeType;
        this.mRemark = remark;
        this.mCloseNextTimeTime = closeNextTimeTime;
        this.mCloseRejectImage1 = closeRejectImage1;
        this.mCloseRejectImage2 = closeRejectImage2;
        this.mCloseRejectImage3 = closeRejectImage3;
        this.mCloseLatitude = closeLatitude;
        this.mCloseLongitude = closeLongitude;
    }

    //regardNum,regardSign,recycleMark,boxNum,customerName,customerNum
    public void setParams(String shippingCode, String postPkNo, String userId, String closeType, String remark, String regardNum, String regardSign, String recycleMark,
                          String boxNum, String customerName, String customerNum, String closeNextTimeTime, String closeRejectImage1, String closeRejectImage2, String closeRejectImage3, String closeLatitude, String closeLongitude, String site) {
        // Delegates the eleven shared fields first, so both overloads store them identically. The
        // argument order differs between the two overloads: here the six amount-to-customer fields
        // sit between remark and closeNextTimeTime.
        setParams(shippingCode, postPkNo, userId, closeType, remark, closeNextTimeTime, closeRejectImage1, closeRejectImage2, closeRejectImage3, closeLatitude, closeLongitude);
        this.mRegardNum = regardNum;
        this.mRegardSign = regardSign;
        this.mRecycleMark = recycleMark;
        this.mBoxNum = boxNum;
        this.mCustomerName = customerName;
        this.mCustomerNum = customerNum;
        this.site = site;

    }

    @Override
    public String getPrefix() {
        return SuningStorageConfig.getConfigInstance().http_prefix;
    }

    @Override
    public String getAction() {
        return STORAGEAPPCLOSEBILL;
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // shippingCode, postPkNo, userId and closeType are sent as stored, possibly null, while
        // every later field is mapped to an empty string when null.
        nvps.add(new SuningNameValuePair("shippingCode", mShippingCode));
        nvps.add(new SuningNameValuePair("postPkNo", mPostPkNo));
        nvps.add(new SuningNameValuePair("userId", mUserId));
        nvps.add(new SuningNameValuePair("closeType", mCloseType));
        // Only remark is trimmed, so "  late  " is posted as "late"; a remark of only spaces
        // becomes an empty string, the same as null.
        nvps.add(new SuningNameValuePair("remark", mRemark == null ? "" : mRemark.trim()));
        nvps.add(new SuningNameValuePair("regardNum", mRegardNum == null ? "" : mRegardNum));
        nvps.add(new SuningNameValuePair("regardSign", mRegardSign == null ? "" : mRegardSign));
        nvps.add(new SuningNameValuePair("recycleMark", mRecycleMark == null ? "" : mRecycleMark));
        nvps.add(new SuningNameValuePair("boxNum", mBoxNum == null ? "" : mBoxNum));
        nvps.add(new SuningNameValuePair("customerName", mCustomerName == null ? "" : mCustomerName));
        nvps.add(new SuningNameValuePair("customerNum", mCustomerNum == null ? "" : mCustomerNum));
        nvps.add(new SuningNameValuePair("closeNextTimeTime", mCloseNextTimeTime == null ? "" : mCloseNextTimeTime));
        nvps.add(new SuningNameValuePair("closeRejectImage1", mCloseRejectImage1 == null ? "" : mCloseRejectImage1));
        nvps.add(new SuningNameValuePair("closeRejectImage2", mCloseRejectImage2 == null ? "" : mCloseRejectImage2));
        nvps.add(new SuningNameValuePair("closeRejectImage3", mCloseRejectImage3 == null ? "" : mCloseRejectImage3));
        nvps.add(new SuningNameValuePair("closeLatitude", mCloseLatitude == null ? "" : mCloseLatitude));
        nvps.add(new SuningNameValuePair("closeLongitude", mCloseLongitude == null ? "" : mCloseLongitude));
        // TextUtils.isEmpty treats null and an empty string alike and both yield "", so the result
        // matches the null checks used above.
        nvps.add(new SuningNameValuePair("site", TextUtils.isEmpty(site) ? "" : site));
        return nvps;
    }


}
