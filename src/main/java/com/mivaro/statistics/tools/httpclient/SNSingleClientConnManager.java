package com.mivaro.statistics.tools.httpclient;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.httpcall.CallTrace;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Single-connection manager whose operator records DNS, connect and TLS timings into the current
 * call's entry.
 */
public class SNSingleClientConnManager extends SingleClientConnManager {
    /**
     * constructor
     * @param params param
     * @param schreg scheme registry
     */
    public SNSingleClientConnManager(final HttpParams params, final SchemeRegistry schreg) {
        super(params, schreg);
    }

    /**
     * entry of the current request
     * @return entry
     */
    public HttpInformationEntry getEntry() {
        // Resolved per call from the thread's CallTrace; callers must have one set or this may
        // fail.
        return CallTrace.current().getEntry();
    }

    /**
     * createConnectionOperator
     * @param schreg scheme registry
     * @return ClientConnectionOperator
     */
    @Override
    protected ClientConnectionOperator createConnectionOperator(final SchemeRegistry schreg) {
        return new TrackingConnectionOperator(this, schreg);
    }
}
