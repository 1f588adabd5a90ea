package com.mivaro.mobile.storage.addfunction.activity;

/**
 * 注册广播接口
 */
public interface InterfaceBroadcast {

    /*注册广播*/
    void registerBroadcast();

    /*取消注册广播*/
    void unRegisterBroadcast();
}
