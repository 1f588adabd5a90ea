/*
 * Extends the default HttpClient so that, when a call trace is present, its connection manager and
 * redirect handler feed timing into the current call's entry. Both factory methods check the call
 * trace at the moment the part is created and fall back to the stock parts otherwise, so a client
 * whose parts were built with no trace uses no timing parts. The built-in path yields a
 * SNSingleClientConnManager with plain http on port 80 and https on port 443, and a
 * RedirectTrackingHandler bound to this client.
 */
package com.mivaro.statistics.tools.httpclient;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.httpcall.CallTrace;

import org.apache.http.HttpHost;
import org.apache.http.client.RedirectHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class SNDefaultHttpClient extends DefaultHttpClient {
    /**
     * superclass constructor
     * @param conman connection manager
     * @param params http params
     */
    public SNDefaultHttpClient(final ClientConnectionManager conman, final HttpParams params) {
        super(conman, params);
    }

    /**
     * superclass constructor
     * @param params http params
     */
    public SNDefaultHttpClient(final HttpParams params) {
        super(params);
    }

    /**
     * superclass constructor
     */
    public SNDefaultHttpClient() {
        // Null manager and params make the superclass create both on demand, which routes through
        // the factory methods below.
        super(null, null);
    }

    /**
     * entry of the current request
     * @return entry
     */
    public HttpInformationEntry getEntry() {
        // Resolves the entry through the current call trace on each call rather than caching it,
        // so the redirect handler writes to the entry of whichever call is current at that moment.
        return CallTrace.current().getEntry();
    }

    /**
     * createClientConnectionManager
     * @return ClientConnectionManager
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        if (CallTrace.isAbsent()) {
            StatisticsLog.info("not init ...createClientConnectionManager");
            return super.createClientConnectionManager();
        } else {
            SchemeRegistry schemeReg = new SchemeRegistry();
            schemeReg.register(new Scheme(HttpHost.DEFAULT_SCHEME_NAME, PlainSocketFactory.getSocketFactory(), 80));
            schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            HttpParams params = getParams();
            // Follows the stock lookup order: a factory object in the params wins, then a factory
            // class name, then the built-in manager.
            ClientConnectionManagerFactory factory = (ClientConnectionManagerFactory) params
                    .getParameter("http.connection-manager.factory-object");
            if (factory == null) {
                String className = (String) params.getParameter("http.connection-manager.factory-class-name");
                if (className != null) {
                    try {
                        Class<?> clazz = Class.forName(className);
                        // The named class needs an accessible no-argument constructor; reflective
                        // failures are rethrown as unchecked errors, and an unknown class name
                        // becomes an IllegalStateException.
                        factory = (ClientConnectionManagerFactory) clazz.newInstance();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException("Invalid class name: " + className);
                    } catch (IllegalAccessException e) {
                        throw new IllegalAccessError(e.getMessage());
                    } catch (InstantiationException e) {
                        throw new InstantiationError(e.getMessage());
                    }
                }
            }

            // A configured factory bypasses SNSingleClientConnManager, so connection timing is
            // only gathered on the fallback branch.
            return factory != null ? factory.newInstance(params, schemeReg)
                    : new SNSingleClientConnManager(getParams(), schemeReg);
        }

    }

    /**
     * createRedirectHandler
     * @return RedirectHandler
     */
    @Override
    protected RedirectHandler createRedirectHandler() {
        if (CallTrace.isAbsent()) {
            StatisticsLog.info("not init ...createRedirectHandler");
            return super.createRedirectHandler();
        } else {
            return new RedirectTrackingHandler(this);
        }
    }
}
