/*
 * Thread-safe pooled connection manager whose connection operator is a TimedConnectionOperator
 * given this manager, which exposes the current call's entry through getEntry.
 */
package com.mivaro.statistics.tools.httpclient;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.httpcall.CallTrace;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class SNThreadSafeClientConnManager extends ThreadSafeClientConnManager {
    /**
     * constructor
     * @param params param
     * @param schreg SchemeRegistry
     */
    public SNThreadSafeClientConnManager(final HttpParams params, final SchemeRegistry schreg) {
        super(params, schreg);
    }

    /**
     * getEntry
     * @return HttpInformationEntry
     */
    public HttpInformationEntry getEntry() {
        // Looked up through the current call trace on each call; the manager keeps no entry of its
        // own.
        return CallTrace.current().getEntry();
    }

    @Override
    protected ClientConnectionOperator createConnectionOperator(final SchemeRegistry sr) {
        return new TimedConnectionOperator(this, sr);
    }
}
