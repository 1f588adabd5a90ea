package com.mivaro.mobile.storage.addfunction.http;

/**
 * 数据返回接口
 *
 */

public interface InterfaceHttpListener {
    /**
     * 数据加载成功
     * @param suningNetResult  返回数据
     * @param bindObj          绑定对象
     */
    void onHttpSuccess(Object suningNetResult, Object... bindObj);

    /**
     * 数据加载失败
     * @param errorCode         错误码
     * @param errorMsg          错误信息
     * @param bindObj           绑定对象
     */
    void onHttpFailure(int errorCode, String errorMsg, Object... bindObj);
}
