/*
 * Sends close-order requests to the server and turns each parsed JSON reply into a Handler message
 * for the UI. Each constructor stores one screen component and sets closeType, and the three
 * private set* helpers use that value to decide which component's mCloseBillTime or mErrorMsg
 * field to write. The other four component fields stay null. Requests carry mListener, which wraps
 * this object, so replies come back through onParseOver or parserJSONError. Those callbacks write
 * into the component before sending CLOSEBILL_SUCCESS (4), CLOSEBILL_ERROR (5) or
 * CLOSEBILL_PARTIAL_SUCCESS (6), so the UI can read the fields when it handles the message.
 */
package com.mivaro.mobile.storage.logical.closebill;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.closebill.CloseBillRequest;
import com.mivaro.mobile.storage.ui.task.CloseCompleteActivity;
import com.mivaro.mobile.storage.ui.task.CloseNextDayActivity;
import com.mivaro.mobile.storage.ui.task.CloseOtherActivity;
import com.mivaro.mobile.storage.ui.task.CloseOtherTimeActivity;
import com.mivaro.mobile.storage.ui.task.CloseRejectActivity;

import java.util.Map;

/**
 * 关闭订单
 *
 */
public class CloseBillProcessor implements TunneledThread.TunneledThreadObserver, IJSONParseOverListener {

    // "已完成"关闭订单的Component
    private CloseCompleteActivity.CloseCompleteComponent mCloseCompleteComponent;
    // "承诺改约"关闭订单的Component
    private CloseNextDayActivity.CloseNextDayComponent mCloseNextDayComponent;
    // "客户延迟"关闭订单的Component
    private CloseOtherTimeActivity.CloseOtherTimeComponent mCloseOtherTimeComponent;
    // "客户拒收"关闭订单的Component
    private CloseRejectActivity.CloseRejectComponent mCloseRejectComponent;
    // "其他"关闭订单的Component
    private CloseOtherActivity.CloseOtherComponent mCloseOtherComponent;

    /**
     * sdk网络通讯模块，用于获取网络连接
     */
    private HttpListenerAdapter mListener;
    /**
     * logical 和 UI通讯的handler
     */
    private Handler mHandler;
    /**
     * 操作类型
     */
    private String closeType;
    /**
     * 接口返回值：关闭订单成功
     */
    private static final int CLOSEBILL_SUCCESS = 4;
    /**
     * 接口返回值：关闭订单出现异常
     */
    private static final int CLOSEBILL_ERROR = 5;
    /**
     * 接口返回值：关闭部分订单成功
     */
    private static final int CLOSEBILL_PARTIAL_SUCCESS = 6;

    /**
     * 构造函数1（参数handler与CloseCompleteComponent）
     * @param handler
     */
    public CloseBillProcessor(Handler handler, CloseCompleteActivity.CloseCompleteComponent closeCompleteComponent) {
        // The listener wraps this processor so that parse results and parse errors reach the two
        // callbacks below. Every constructor builds its own listener in the same way.
        this.mListener = new DefaultJSONListener(this);
        this.mHandler = handler;
        this.mCloseCompleteComponent = closeCompleteComponent;
        // "0001" is the value the first branch of each set* helper matches, so replies are written
        // into mCloseCompleteComponent.
        closeType = "0001";
    }

    /**
     * 构造函数2（参数handler与CloseNextDayComponent）
     * @param handler
     */
    public CloseBillProcessor(Handler handler, CloseNextDayActivity.CloseNextDayComponent closeNextDayComponent) {
        this.mListener = new DefaultJSONListener(this);
        this.mHandler = handler;
        this.mCloseNextDayComponent = closeNextDayComponent;
        // "000X" is the branch in the set* helpers that writes to mCloseNextDayComponent.
        closeType = "000X";
    }

    /**
     * 构造函数3（参数handler与CloseOtherTimeComponent）
     * @param handler
     */
    public CloseBillProcessor(Handler handler, CloseOtherTimeActivity.CloseOtherTimeComponent closeOtherTimeComponent) {
        this.mListener = new DefaultJSONListener(this);
        this.mHandler = handler;
        this.mCloseOtherTimeComponent = closeOtherTimeComponent;
        // "0002" pairs with mCloseOtherTimeComponent in every set* helper. Changing it without
        // changing those branches would stop replies from being stored anywhere.
        closeType = "0002";
    }

    /**
     * 构造函数4（参数handler与CloseRejectComponent）
     * @param handler
     */
    public CloseBillProcessor(Handler handler, CloseRejectActivity.CloseRejectComponent closeRejectComponent) {
        this.mListener = new DefaultJSONListener(this);
        this.mHandler = handler;
        this.mCloseRejectComponent = closeRejectComponent;
        // "0003" pairs with mCloseRejectComponent in the set* helpers.
        closeType = "0003";
    }

    /**
     * 构造函数5（参数handler与CloseOtherComponent）
     * @param handler
     */
    public CloseBillProcessor(Handler handler, CloseOtherActivity.CloseOtherComponent closeOtherComponent) {
        this.mListener = new DefaultJSONListener(this);
        this.mHandler = handler;
        this.mCloseOtherComponent = closeOtherComponent;
        // "0004" pairs with mCloseOtherComponent in the set* helpers.
        closeType = "0004";
    }

    /**
     * 关闭订单网络请求
     * @param shippingCode 运单号
     * @param postPkNo 包裹号
     * @param userId 用户Id
     * @param closeType_xiao 关闭类型
     * @param closeRemark 备注
     * @param closeNextTimeTime 改约时间
     * @param closeRejectImage1 上传图片1
     * @param closeRejectImage2 上传图片2
     * @param closeRejectImage3 上传图片3
     * @param closeLongitude 经度坐标
     * @param closeLatitude 维度坐标
     */
    public void closeBill(String shippingCode, String postPkNo,String userId,String closeType_xiao,
                          String closeRemark,String closeNextTimeTime,String closeRejectImage1,
                          String closeRejectImage2,String closeRejectImage3,String closeLongitude,String closeLatitude){
        // A new request is built for each call, and its reply is routed back to onParseOver
        // through mListener. closeType_xiao is only sent to the server; the closeType field set by
        // the constructor alone chooses which component receives the reply.
        CloseBillRequest request = new CloseBillRequest(mListener);
        request.setParams(shippingCode,postPkNo,userId,closeType_xiao,closeRemark,closeNextTimeTime,closeRejectImage1,
                closeRejectImage2,closeRejectImage3,closeLatitude,closeLongitude);
        request.httpPost();
    }

    /**
     * 关闭订单网络请求（带签收信息）
     * @param shippingCode 运单号
     * @param postPkNo 包裹号
     * @param userId 用户Id
     * @param closeType_xiao 关闭类型
     * @param closeRemark 备注
     * @param regardNum 应亲物品份数
     * @param regardSign 是否需要签单
     * @param recycleMark 可回收处
     * @param boxNum 条形码
     * @param customerName 客户姓名
     * @param customerNum 客户电话号码
     * @param closeNextTimeTime 改约时间string
     * @param closeRejectImage1 上传图片1
     * @param closeRejectImage2 上传图片2
     * @param closeRejectImage3 上传图片3
     * @param closeLongitude 经度坐标
     * @param closeLatitude 维度坐标
     * @param site 可放位置
     */
    public void closeBill(String shippingCode, String postPkNo,String userId,String closeType_xiao,
                          String closeRemark,String regardNum,String regardSign,
                          String recycleMark,String boxNum,String customerName,String customerNum,
                          String closeNextTimeTime, String closeRejectImage1,String closeRejectImage2,
                          String closeRejectImage3,String closeLongitude,String closeLatitude,String site){
        // This overload adds sign-off, recycling, customer and site fields to the same request
        // type. Its reply is handled by the same callbacks as the shorter overload.
        CloseBillRequest request = new CloseBillRequest(mListener);
        request.setParams(shippingCode,postPkNo,userId,closeType_xiao,closeRemark,regardNum,regardSign,
                recycleMark,boxNum,customerName,customerNum,closeNextTimeTime,closeRejectImage1,
                closeRejectImage2,closeRejectImage3,closeLatitude,closeLongitude,site);
        request.httpPost();
    }

    @Override
    public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {

        if (jsonParcel != null) {
            // errorCode decides the outcome, and each comparison below upper-cases it first. For
            // example, a reply code of "c" is treated the same as "C".
            String errorCode = jsonParcel.get("errorCode").getString();
            if(!TextUtils.isEmpty(errorCode)){
                if ("A".equals(errorCode.toUpperCase())) {
                    // 关闭订单成功
                    setCloseBillTime(jsonParcel);
                    mHandler.sendEmptyMessage(CLOSEBILL_SUCCESS);
                } else if ("B".equals(errorCode.toUpperCase())) {
                    // 关闭订单失败，信息错误
                    setErrorMsg(jsonParcel);
                    mHandler.sendEmptyMessage(CLOSEBILL_ERROR);
                } else if ("C".equals(errorCode.toUpperCase())) {
                    // 关闭(多个包裹)部分订单成功
                    setCloseBillTime(jsonParcel);
                    setErrorMsg(jsonParcel);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = jsonParcel.get("successPkNO").getString(); //获取部分成功的包裹
                    msg.what = CLOSEBILL_PARTIAL_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    // 返回异常
                    setExceptionMsg("返回状态异常");
                    mHandler.sendEmptyMessage(CLOSEBILL_ERROR);
                }
            }else{
                setExceptionMsg("返回状态为空");
                mHandler.sendEmptyMessage(CLOSEBILL_ERROR);
            }
        }else{
            // A null parcel means no parsed data arrived, so a fixed error text is stored before
            // the error message is sent.
            setExceptionMsg("解析数据异常");
            mHandler.sendEmptyMessage(CLOSEBILL_ERROR);
        }

    }


    @Override
    public void parserJSONError(int parserId, String why) {
        // The parser's own reason becomes the component's error text, so the UI can show why the
        // parse failed.
        setExceptionMsg(why);
        mHandler.sendEmptyMessage(CLOSEBILL_ERROR);
    }


    /**
     * Nothing needs to be done when the worker thread ends. Results are delivered only through the
     * two parse callbacks above.
     */
    @Override
    public void onThreadDead(long tID) {
    }

    /**
     * 设置处理时间
     * @param jsonParcel
     */
    private void setCloseBillTime(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel){
        // Only the branch that matches closeType runs, and it touches only the component that its
        // constructor set. A closeType that matches no branch writes nothing.
        if("0001".equals(closeType)){
            mCloseCompleteComponent.mCloseBillTime = jsonParcel.get("closeBillTime").getString();
        }else if("0002".equals(closeType)){
            mCloseOtherTimeComponent.mCloseBillTime = jsonParcel.get("closeBillTime").getString();
        }else if("0003".equals(closeType)){
            mCloseRejectComponent.mCloseBillTime = jsonParcel.get("closeBillTime").getString();
        }else if("0004".equals(closeType)){
            mCloseOtherComponent.mCloseBillTime = jsonParcel.get("closeBillTime").getString();
        }else if("000X".equals(closeType)){
            mCloseNextDayComponent.mCloseBillTime = jsonParcel.get("closeBillTime").getString();
        }
    }

    /**
     * 设置返回的错误信息
     * @param jsonParcel
     */
    private void setErrorMsg(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel){
        // This uses the same closeType-to-component mapping as setCloseBillTime. The error text is
        // copied from the reply's "errorMsg" entry.
        if("0001".equals(closeType)){
            mCloseCompleteComponent.mErrorMsg = jsonParcel.get("errorMsg").getString();
        }else if("0002".equals(closeType)){
            mCloseOtherTimeComponent.mErrorMsg = jsonParcel.get("errorMsg").getString();
        }else if("0003".equals(closeType)){
            mCloseRejectComponent.mErrorMsg = jsonParcel.get("errorMsg").getString();
        }else if("0004".equals(closeType)){
            mCloseOtherComponent.mErrorMsg = jsonParcel.get("errorMsg").getString();
        }else if("000X".equals(closeType)){
            mCloseNextDayComponent.mErrorMsg = jsonParcel.get("errorMsg").getString();
        }
    }

    /**
     * 设置异常的ErrorMsg
     * @param why
     */
    private void setExceptionMsg(String why){
        // This is used for errors that do not come with a server message, such as a bad status, a
        // null parcel or a parser failure. It stores the given text on the bound component.
        if("0001".equals(closeType)){
            mCloseCompleteComponent.mErrorMsg = why;
        }else if("0002".equals(closeType)){
            mCloseOtherTimeComponent.mErrorMsg = why;
        }else if("0003".equals(closeType)){
            mCloseRejectComponent.mErrorMsg = why;
        }else if("0004".equals(closeType)){
            mCloseOtherComponent.mErrorMsg = why;
        }else if("000X".equals(closeType)){
            mCloseNextDayComponent.mErrorMsg = why;
        }
    }

}
