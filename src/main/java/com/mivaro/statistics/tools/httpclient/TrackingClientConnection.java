/*
 * Connection created by TrackingConnectionOperator that stamps send and first-package timings on
 * the current call's entry, reached through the operator's manager, around header and body sends.
 */
package com.mivaro.statistics.tools.httpclient;

import com.mivaro.statistics.tools.StatisticsLog;

import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.impl.conn.DefaultClientConnection;

final class TrackingClientConnection extends DefaultClientConnection {
    final TrackingConnectionOperator operator;

    TrackingClientConnection(final TrackingConnectionOperator connOper) {
        super();
        this.operator = connOper;
    }

    @Override
    public final void sendRequestHeader(final HttpRequest request) throws HttpException, IOException {
        this.operator.manager.getEntry().sendStart = System.currentTimeMillis();
        StatisticsLog.debug("--SCC--发送请求头----" + request.getRequestLine());
        super.sendRequestHeader(request);
        // Send end and first-package start are set together: for a request without a body this
        // marks the end of sending, and a body send overwrites both with a later time.
        this.operator.manager.getEntry().sendEnd = System.currentTimeMillis();
        this.operator.manager.getEntry().firstPkgStart = operator.manager.getEntry().sendEnd;
    }

    @Override
    public final void sendRequestEntity(final HttpEntityEnclosingRequest request) throws HttpException, IOException {
        StatisticsLog.debug("--SCC--发送请求实体----" + "开始");
        // sendStart is not touched here, so the send interval runs from the header through the
        // body.
        super.sendRequestEntity(request);
        StatisticsLog.debug("--SCC--发送请求实体----" + "结束，向流写完数据 ");
        this.operator.manager.getEntry().sendEnd = System.currentTimeMillis();
        this.operator.manager.getEntry().firstPkgStart = operator.manager.getEntry().sendEnd;
    }
}
