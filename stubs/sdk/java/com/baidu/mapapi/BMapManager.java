package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.BMapManager (vendor SDK, no registry serves it).
 * There is no map engine behind it: init accepts any key. Called members only.
 */
public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }

    public void destroy() {
    }
}
