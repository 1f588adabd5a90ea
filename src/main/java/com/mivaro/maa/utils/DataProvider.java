/*
 * Receives callbacks from native code. DNS records are stamped with the current time and appended
 * to local storage under the single key "dns_data". A listen result of zero marks the listener as
 * ready and starts MaaCore's check thread.
 */
package com.mivaro.maa.utils;

import com.mivaro.maa.AppContext;
import com.mivaro.maa.MaaConfig;
import com.mivaro.maa.log.LogUtil;
import com.mivaro.maa.proxy.MaaCore;
import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.tools.StatUtils;

/**
 * MAA C to Java Bind
 */
public class DataProvider {
    private static final String LOG_TAG = DataProvider.class.getSimpleName();

    public void deliverDnsData(String host, String requesturl, String dnsServer) {
        // For dnsServer S, host a.com and requesturl /x, the stored record is
        // "<timestamp>|S|a.com|/x".
        String message = StatUtils.currentTimestamp() + "|" + dnsServer + "|" + host + "|" + requesturl;
        LogUtil.debug(LOG_TAG, "Call From C Java Not Static Method DNS_DATA:" + message);
        LocalStore.getInstance(AppContext.getContext()).appendValue("dns_data", message);
    }

    public static void deliverListenResult(int flag) {
        LogUtil.debug(LOG_TAG, "Call From C Java Static Method flag=" + flag);
        // A nonzero flag is only logged, so listenReady keeps its previous value.
        if (0 == flag) {
            MaaConfig.listenReady = true;
            MaaCore.startCheckThread();
        }
    }
}
