package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKGeneralListener (vendor SDK, no registry serves it):
 * network and key-permission errors of BMapManager. Called members only.
 */
public interface MKGeneralListener {
    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
