/*
 * Creates connections and opens sockets for Apache HttpClient while stamping DNS, TCP connect and
 * TLS handshake times on the entry from connManager. createConnection hands out
 * TimedClientConnection instances bound to this operator, and those add send timings to the same
 * entry. openConnection resolves every address of the host, tries them in order, and returns on
 * the first that connects, layering TLS on top when the scheme's factory is layered. When
 * CallTrace.isAbsent() is true, both methods fall back to the superclass and record nothing.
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

final class TimedConnectionOperator extends DefaultClientConnectionOperator {
    /**
     * Shared with every TimedClientConnection this operator creates, so connect-phase and
     * send-phase timings land on the entry from the same manager.
     */
    final SNThreadSafeClientConnManager connManager;

    TimedConnectionOperator(SNThreadSafeClientConnManager manager, SchemeRegistry registry) {
        super(registry);
        this.connManager = manager;
    }

    @Override
    public final OperatedClientConnection createConnection() {
        OperatedClientConnection operatedClientConnection;
        // With no trace the stock connection is returned, so no send timings are stamped either.
        if (CallTrace.isAbsent()) {
            StatisticsLog.info("not init ...SNThreadSafeClientConnManager...createConnection");
            operatedClientConnection = super.createConnection();
        } else {
            operatedClientConnection = new TimedClientConnection(this);
        }
        return operatedClientConnection;
    }

    @Override
    public final void openConnection(OperatedClientConnection conn, HttpHost target, InetAddress local, HttpContext context, HttpParams params) throws IOException {
        // Checked again here, so a connection is opened without timing whenever no trace exists at
        // open time.
        if (CallTrace.isAbsent()) {
            StatisticsLog.info("not init ...SNThreadSafeClientConnManager...createConnection");
            super.openConnection(conn, target, local, context, params);
            return;
        }
        // The checks run in this order, so a null connection is reported before a null target or
        // params, and an already open connection is refused before any DNS lookup.
        if (conn == null) {
            throw new IllegalArgumentException("Connection must not be null.");
        } else if (target == null) {
            throw new IllegalArgumentException("Target host must not be null.");
        } else if (params == null) {
            throw new IllegalArgumentException("Parameters must not be null.");
        } else if (conn.isOpen()) {
            throw new IllegalArgumentException("Connection must not be open.");
        } else {
            Scheme schm = schemeRegistry.getScheme(target.getSchemeName());
            SocketFactory sf = schm.getSocketFactory();
            LayeredSocketFactory layeredFactory = null;
            SocketFactory plain_sf = null;
            if (sf instanceof LayeredSocketFactory) {
                // Layered schemes connect over the operator's shared plain factory first, then layer TLS on top
                try {
                    // The operator's private static plain factory is read by reflection. If that
                    // fails, a new PlainSocketFactory is used and the error is logged, so the
                    // connection still proceeds.
                    Field field = DefaultClientConnectionOperator.class.getDeclaredField("staticPlainSocketFactory");
                    field.setAccessible(true);
                    plain_sf = (PlainSocketFactory) field.get(null);
                } catch (Exception exception) {
                    plain_sf = new PlainSocketFactory();
                    StatisticsLog.error("--TSCC--reflect staticPlainSocketFactory field failure, " + exception.getMessage());
                }
                layeredFactory = (LayeredSocketFactory) sf;
            } else {
                plain_sf = sf;
            }
            // TCP always goes through the plain factory. layeredSocketFactory stays null for
            // non-layered schemes, and that null decides whether the TLS branch runs.
            SocketFactory socketFactory=plain_sf;

            LayeredSocketFactory layeredSocketFactory=layeredFactory;

            StatisticsLog.debug("--TSCC--DNS解析--开始--, " + target.getHostName());
            connManager.getEntry().dnsStart = System.currentTimeMillis();
            // An UnknownHostException from the lookup propagates before dnsEnd is set and before
            // any socket exists.
            InetAddress[] hosts = InetAddress.getAllByName(target.getHostName());
            connManager.getEntry().dnsEnd = System.currentTimeMillis();
            StatisticsLog.debug("--TSCC--DNS解析--结束--");
            // Every address gets a fresh socket, and connectStart is overwritten on each attempt.
            // If the first of two addresses fails, the stored connect time covers only the second
            // attempt.
            for (int i = 0; i < hosts.length; i++) {
                Socket socket = socketFactory.createSocket();
                // The unconnected socket is bound to the connection before connecting, and it is
                // bound again if the factory returns a different one.
                conn.opening(socket, target);
                try {
                    StatisticsLog.debug("--TSCC--建链--开始--，" + hosts[i].getHostAddress());
                    connManager.getEntry().connectStart = System.currentTimeMillis();
                    // Port resolution goes through the scheme, so a target port of -1 becomes the
                    // scheme's default port. The local port 0 lets the system choose.
                    Socket connsock = socketFactory.connectSocket(socket, hosts[i].getHostAddress(), schm.resolvePort(target.getPort()), local, 0, params);
                    connManager.getEntry().connectEnd = System.currentTimeMillis();
                    StatisticsLog.debug("--TSCC--建链--结束--");
                    if (socket != connsock) {
                        socket = connsock;
                        conn.opening(connsock, target);
                    }
                    // Socket options from params are applied before the handshake, so they hold
                    // for the layered socket too.
                    prepareSocket(socket, context, params);
                    if (layeredSocketFactory != null) {
                        StatisticsLog.debug("--TSCC--TLS握手--开始--");
                        connManager.getEntry().secureConnStart = System.currentTimeMillis();
                        // The TLS socket is layered over the connected socket with autoClose true,
                        // so closing it also closes the TCP socket. The handshake time is the
                        // duration of this call.
                        Socket layeredsock = layeredSocketFactory.createSocket(socket, target.getHostName(), schm.resolvePort(target.getPort()), true);
                        connManager.getEntry().secureConnEnd = System.currentTimeMillis();
                        StatisticsLog.debug("--TSCC--TLS握手--结束--");
                        if (layeredsock != socket) {
                            conn.opening(layeredsock, target);
                        }
                        // isSecure is asked of the scheme's own factory sf, not of the plain
                        // factory used to connect.
                        conn.openCompleted(sf.isSecure(layeredsock), params);
                    } else {
                        conn.openCompleted(sf.isSecure(socket), params);
                    }
                    // Returning on the first success leaves the remaining resolved addresses
                    // untried.
                    return;
                } catch (SocketException ex) {
                    // A SocketException on any address except the last is dropped and the next
                    // address is tried. On the last, it is wrapped in HttpHostConnectException,
                    // keeping the original when it already is a ConnectException. Other
                    // IOExceptions, such as TLS failures, are not caught and end the loop at once.
                    if (i == hosts.length - 1) {
                        ConnectException cause = new ConnectException(ex.getMessage());
                        if (ex instanceof ConnectException) {
                            cause = (ConnectException) ex;
                        }
                        throw new HttpHostConnectException(target, cause);
                    }
                } catch (ConnectTimeoutException ex) {
                    // Timeouts follow the same rule, except that the last one is rethrown
                    // unchanged.
                    if (i == hosts.length - 1) {
                        throw ex;
                    }
                }
            }
        }
    }
}
