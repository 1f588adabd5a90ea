/*
 * Opens client sockets like the default operator but times each phase on the current call's entry:
 * name lookup, TCP connect, and for layered schemes the TLS handshake. SNSingleClientConnManager
 * supplies the entry, and the connections created here are TrackingClientConnection instances that
 * time the request send. With no call trace it defers wholly to the superclass.
 */
package com.mivaro.statistics.tools.httpclient;

import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.httpcall.CallTrace;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

final class TrackingConnectionOperator extends DefaultClientConnectionOperator {
    final SNSingleClientConnManager manager;

    TrackingConnectionOperator(final SNSingleClientConnManager sclient, final SchemeRegistry schreg) {
        super(schreg);
        this.manager = sclient;
    }

    @Override
    public final OperatedClientConnection createConnection() {
        return new TrackingClientConnection(this);
    }

    /**
     * openConnection
     * @param conn OperatedClientConnection
     * @param target HttpHost
     * @param local InetAddress
     * @param context HttpContext
     * @param params HttpParams
     * @throws IOException IOException
     */
    @Override
    public final void openConnection(final OperatedClientConnection conn, final HttpHost target, final InetAddress local,
            final HttpContext context, final HttpParams params) throws IOException {
        // Checked on every open, unlike the client's one-time choice, so a timed manager still
        // opens untimed connections when no trace is present.
        if (CallTrace.isAbsent()) {
            StatisticsLog.info("not init ...SNSingleClientConnManager...createConnection");
            super.openConnection(conn, target, local, context, params);
        } else {
            if (conn == null) {
                throw new IllegalArgumentException("Connection must not be null.");
            } else if (target == null) {
                throw new IllegalArgumentException("Target host must not be null.");
            } else {
                // local address may be null
                if (params == null) {
                    throw new IllegalArgumentException("Parameters must not be null.");
                } else if (conn.isOpen()) {
                    throw new IllegalArgumentException("Connection must not be open.");
                } else {
                    Scheme schm = this.schemeRegistry.getScheme(target.getSchemeName());
                    SocketFactory sf = schm.getSocketFactory();
                    LayeredSocketFactory layeredsf = null;
                    SocketFactory plain_sf = sf;
                    // For a layered factory such as https, a plain factory creates and connects
                    // the TCP socket and the layered factory only wraps it, so connect time and
                    // handshake time are measured apart.
                    if (sf instanceof LayeredSocketFactory) {
                        try {
                            // Reads the superclass's private static plain factory by reflection;
                            // if that fails for any reason the error is logged and a new
                            // PlainSocketFactory is used.
                            final Field plainSocketFactory = DefaultClientConnectionOperator.class
                                    .getDeclaredField("staticPlainSocketFactory");
                            plainSocketFactory.setAccessible(true);
                            plain_sf = (PlainSocketFactory) plainSocketFactory.get(null);
                        } catch (Exception e) {
                            StatisticsLog.error("--SCC--reflect staticPlainSocketFactory field failure, "
                                    + e.getMessage());
                            plain_sf = new PlainSocketFactory();
                        }
                        layeredsf = (LayeredSocketFactory) sf;
                    }
                    Socket sock = null;
                    StatisticsLog.debug("--SCC--DNS解析--开始--, " + target.getHostName());
                    this.manager.getEntry().dnsStart = System.currentTimeMillis();
                    // All addresses are resolved before any connect so the lookup is timed alone;
                    // an unresolvable host throws UnknownHostException before a socket exists.
                    InetAddress[] temp = InetAddress.getAllByName(target.getHostName());
                    this.manager.getEntry().dnsEnd = System.currentTimeMillis();
                    StatisticsLog.debug("--SCC--DNS解析--结束--");

                    // Tries addresses in order and stops at the first success. A SocketException
                    // or ConnectTimeoutException moves on to the next address, except on the last,
                    // where the first becomes HttpHostConnectException and the second is rethrown;
                    // other IOExceptions leave at once. With two addresses where the first
                    // refuses, connectStart and connectEnd hold the second attempt's times.
                    for (int i = 0; i < temp.length; i++) {
                        sock = plain_sf.createSocket();
                        // Handing the unconnected socket to the connection first lets a shutdown
                        // during connect close it.
                        conn.opening(sock, target);

                        try {
                            StatisticsLog.debug("--SCC--建链--开始--, " + temp[i].getHostAddress());
                            this.manager.getEntry().connectStart = System.currentTimeMillis();
                            // The port falls back to the scheme default, e.g. 443 for an https
                            // target with no port; local port 0 lets the system choose.
                            Socket connsock = plain_sf.connectSocket(sock, temp[i].getHostAddress(),
                                    schm.resolvePort(target.getPort()), local, 0, params);
                            this.manager.getEntry().connectEnd = System.currentTimeMillis();
                            StatisticsLog.debug("--SCC--建链--结束--");
                            // A factory may return a different socket than it was given, so the
                            // connection is re-pointed at whichever socket is live.
                            if (sock != connsock) {
                                sock = connsock;
                                conn.opening(sock, target);
                            }
                            prepareSocket(sock, context, params);
                            if (layeredsf != null) {
                                StatisticsLog.debug("--SCC--TLS握手--开始--");
                                this.manager.getEntry().secureConnStart = System.currentTimeMillis();
                                Socket layeredsock = layeredsf.createSocket(sock, target.getHostName(),
                                        schm.resolvePort(target.getPort()), true);
                                this.manager.getEntry().secureConnEnd = System.currentTimeMillis();
                                StatisticsLog.debug("--SCC--TLS握手--结束--");
                                if (layeredsock != sock) {
                                    sock = layeredsock;
                                    conn.opening(sock, target);
                                }
                            }
                            // Security is judged by the scheme's original factory on the final,
                            // possibly layered socket, not by the plain factory that connected it.
                            conn.openCompleted(sf.isSecure(sock), params);
                            break;
                        } catch (SocketException ex) {
                            if (i == temp.length - 1) {
                                // A SocketException that is not already a ConnectException is
                                // rewrapped as one with the same message, so the cast always
                                // succeeds.
                                ConnectException cause = (ConnectException) ((ex instanceof ConnectException) ? ex
                                        : new ConnectException(ex.getMessage()));
                                throw new HttpHostConnectException(target, cause);
                            }
                        } catch (ConnectTimeoutException ex) {
                            if (i == temp.length - 1) {
                                throw ex;
                            }
                        }
                    }
                }
            }
        }
    }
}
