/*
 * Stamps send timing on the entry returned by the operator's connection manager around
 * HttpClient's request writes. sendRequestHeader marks sendStart before the header and sendEnd
 * after it. sendRequestEntity marks sendEnd again after the body, so for requests with a body the
 * send time runs to the end of the last write. Each time sendEnd is set, firstPkgStart is set to
 * the same value, so waiting for the first response byte is measured from there.
 */
package com.mivaro.statistics.tools.httpclient;

import com.mivaro.statistics.tools.StatisticsLog;

import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.impl.conn.DefaultClientConnection;

final class TimedClientConnection extends DefaultClientConnection {
    /**
     * The only route to the timing entry; getEntry() is called again for every stamp rather than
     * kept in a field.
     */
    final TimedConnectionOperator operator;

    TimedClientConnection(TimedConnectionOperator operator) {
        this.operator = operator;
    }

    @Override
    public final void sendRequestHeader(HttpRequest request) throws HttpException, IOException {
        // sendStart is set only here and not in sendRequestEntity, so it marks the start of the
        // whole request, header included.
        this.operator.connManager.getEntry().sendStart = System.currentTimeMillis();
        StatisticsLog.debug("--TSCC--发送请求头----" + String.valueOf(request.getRequestLine()));
        super.sendRequestHeader(request);
        this.operator.connManager.getEntry().sendEnd = System.currentTimeMillis();
        this.operator.connManager.getEntry().firstPkgStart = this.operator.connManager.getEntry().sendEnd;
    }

    @Override
    public final void sendRequestEntity(HttpEntityEnclosingRequest request) throws HttpException, IOException {
        StatisticsLog.debug("--TSCC--发送请求实体----开始");
        super.sendRequestEntity(request);
        StatisticsLog.debug("--TSCC--发送请求实体----结束，向流写完数据 ");
        // This overwrites the sendEnd stamped after the header, so the send time of a body request
        // includes the body.
        this.operator.connManager.getEntry().sendEnd = System.currentTimeMillis();
        this.operator.connManager.getEntry().firstPkgStart = this.operator.connManager.getEntry().sendEnd;
    }
}
