/*
 * Records redirect timing on the current call's entry while leaving the location lookup to the
 * default handler.
 */
package com.mivaro.statistics.tools.httpclient;

import com.mivaro.statistics.tools.StatisticsLog;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

final class RedirectTrackingHandler extends DefaultRedirectHandler {
    final SNDefaultHttpClient client;

    RedirectTrackingHandler(SNDefaultHttpClient snClient) {
        super();
        this.client = snClient;
    }

    @Override
    public final URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        StatisticsLog.debug("----打印进入重定向时刻----");
        StatisticsLog.debug("mark getLocationURI");
        URI uri = super.getLocationURI(response, context);
        StatisticsLog.debug("mark uri: " + uri);
        // Overwritten on every hop, so after three redirects it holds the time of the third.
        client.getEntry().redirectEnd = System.currentTimeMillis();
        // Zero means no earlier redirect was seen; the start is then backdated to the request's
        // start time rather than this moment.
        if (client.getEntry().getRedirectStart() == 0) {
            client.getEntry().setRedirectStart(client.getEntry().getStartTime());
        }
        return uri;
    }

}
