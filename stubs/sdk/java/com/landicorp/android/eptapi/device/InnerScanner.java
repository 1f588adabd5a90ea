// Stand-in for the Landi POS SDK (com.landicorp.android.eptapi): the built-in barcode scanner.
// There is no scanner device here, so start() reads nothing and no scan result arrives.
package com.landicorp.android.eptapi.device;

public class InnerScanner {
    public interface OnScanListener {
        void onScanSuccess(String barcode);

        void onScanFail(int error);

        void onCrash();
    }

    private static final InnerScanner INSTANCE = new InnerScanner();
    private OnScanListener listener;

    public static InnerScanner getInstance() {
        return INSTANCE;
    }

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    public void start(int timeout) {
    }

    public void stopListen() {
        listener = null;
    }

    public void stop() {
    }
}
