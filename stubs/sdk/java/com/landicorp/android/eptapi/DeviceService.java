// Stand-in for the Landi POS SDK (com.landicorp.android.eptapi): binds the caller to the POS device
// service. No such service exists here, so login and logout do nothing.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReqeustException;

public class DeviceService {
    public static void login(Context context) throws ReqeustException {
    }

    public static void logout() {
    }
}
