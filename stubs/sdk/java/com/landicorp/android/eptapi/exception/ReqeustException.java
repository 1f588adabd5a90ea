// Stand-in for the Landi POS SDK (com.landicorp.android.eptapi): request failure of a device call
// (the vendor's spelling is kept).
package com.landicorp.android.eptapi.exception;

public class ReqeustException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReqeustException(String message) {
        super(message);
    }
}
