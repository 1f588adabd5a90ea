/*
 * Wraps an existing HttpsURLConnection and forwards calls to it, so the wrapper can replace the
 * connection while an HttpInformationEntry collects data about the request. At construction the
 * URL and entry go to SNInstrumentation.getRequestInfo, and two trace headers from the entry are
 * set on the wrapped connection. Failures from connecting, reading the response, opening streams,
 * fetching server certificates and setting the request method are reported to
 * SNInstrumentation.getException and rethrown unchanged. A successful content or input-stream
 * fetch writes the status, length and end time into the entry and hands it to
 * SNInstrumentation.SyncHttpList. TLS settings such as the hostname verifier and socket factory
 * are plain pass-throughs.
 */
package com.mivaro.statistics.tools;

import com.mivaro.statistics.beans.HttpInformationEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Instrumentation for HttpsURLConnection.
 */
public final class InstrumentedHttpsURLConnection extends HttpsURLConnection {
    /**
     * Target of the overridden methods. Settings kept by the superclass state that super created
     * are separate from it, so methods not overridden here do not reach this connection.
     */
    private HttpsURLConnection connection;
    /**
     * Request record shared by the constructor and the response methods. Those methods skip
     * recording when it is null, but the constructor reads its trace keys and needs it non-null.
     */
    private HttpInformationEntry entry;


    /**
     * Headers are set here, so the wrapped connection must still be unconnected; HttpURLConnection
     * throws IllegalStateException when request properties are set after connecting.
     */
    protected InstrumentedHttpsURLConnection(HttpsURLConnection connection, HttpInformationEntry entry) {
        super(connection.getURL());
        this.connection = connection;
        this.entry = entry;
        SNInstrumentation.getRequestInfo(this.connection.getURL(), this.entry);
        // Names and values of both trace headers come from the entry. A later setRequestProperty
        // call with the same name replaces them.
        this.connection.setRequestProperty(entry.getHiro_trace_id_key(),
        		entry.getHiro_trace_id());
        this.connection.setRequestProperty(
        		entry.getHiro_trace_type_key(), entry.getHiro_trace_type());
    }

    public String getCipherSuite() {
        return this.connection.getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
        return this.connection.getLocalCertificates();
    }

    /**
     * Reports an SSLPeerUnverifiedException, thrown for example when no handshake has completed
     * yet, before passing it on.
     */
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        Certificate[] ret;
        try {
            ret = this.connection.getServerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
        return ret;
    }

    public void disconnect() {
        this.connection.disconnect();
    }

    public boolean usingProxy() {
        return this.connection.usingProxy();
    }

    /**
     * Reports connect failures only. Success does not complete the entry, which is recorded when
     * the response is read.
     */
    public void connect() throws IOException {
        try {
            this.connection.connect();
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
    }

    public boolean getAllowUserInteraction() {
        return this.connection.getAllowUserInteraction();
    }

    public int getConnectTimeout() {
        return this.connection.getConnectTimeout();
    }

    /**
     * Reads status and length after the content, so they come from the response that has just
     * arrived.
     */
    public Object getContent() throws IOException {
        Object content = null;
        try {
            content = this.connection.getContent();
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
        if (entry != null) {
            // These reads are outside the try, so an IOException from them reaches the caller
            // without going through getException.
            int respCode = connection.getResponseCode();
            int len = connection.getContentLength();
            // Example: a 200 reply with Content-Length 2048 stores status "200" and length "2048".
            // An unknown length gives -1, stored as "-1".
            entry.setStatusCode(Integer.toString(respCode));
            entry.setResponseLength(Integer.toString(len));
            entry.setEndTime(System.currentTimeMillis());
        } else {
            // With no entry, the content is returned and nothing is recorded or synced.
            return content;
        }
        // Called only once status, length and end time are all set, so SyncHttpList gets a
        // complete record.
        SNInstrumentation.SyncHttpList(entry);
        return content;
    }

    public Object getContent(Class[] types) throws IOException {
        Object content = null;
        try {
            content = this.connection.getContent(types);
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
        if (entry != null) {
            int respCode = connection.getResponseCode();
            int len = connection.getContentLength();
            entry.setStatusCode(Integer.toString(respCode));
            entry.setResponseLength(Integer.toString(len));
            entry.setEndTime(System.currentTimeMillis());
        } else {
            return content;
        }
        SNInstrumentation.SyncHttpList(entry);
        return content;
    }

    public HostnameVerifier getHostnameVerifier() {
        return this.connection.getHostnameVerifier();
    }

    public Principal getLocalPrincipal() {
        return this.connection.getLocalPrincipal();
    }

    /**
     * Unlike getServerCertificates, an SSLPeerUnverifiedException thrown here is not reported to
     * the entry.
     */
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return this.connection.getPeerPrincipal();
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return this.connection.getSSLSocketFactory();
    }

    /**
     * The verifier and the socket factory below are set on the wrapped connection, which performs
     * the handshake, so they take effect only if set before it connects.
     */
    public void setHostnameVerifier(HostnameVerifier v) {
        this.connection.setHostnameVerifier(v);
    }

    public void setSSLSocketFactory(SSLSocketFactory sf) {
        this.connection.setSSLSocketFactory(sf);
    }

    public String getContentEncoding() {
        return this.connection.getContentEncoding();
    }

    public int getContentLength() {
        return this.connection.getContentLength();
    }

    public String getContentType() {
        return this.connection.getContentType();
    }

    public long getDate() {
        return this.connection.getDate();
    }

    public InputStream getErrorStream() {
        return this.connection.getErrorStream();
    }

    public long getHeaderFieldDate(String field, long defaultValue) {
        return this.connection.getHeaderFieldDate(field, defaultValue);
    }

    public boolean getInstanceFollowRedirects() {
        return this.connection.getInstanceFollowRedirects();
    }

    public Permission getPermission() throws IOException {
        return this.connection.getPermission();
    }

    public String getRequestMethod() {
        return this.connection.getRequestMethod();
    }

    /**
     * Records nothing on success; the status reaches the entry only through the content and
     * input-stream methods.
     */
    public int getResponseCode() throws IOException {
        int ret;
        try {
            ret = this.connection.getResponseCode();
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
        return ret;
    }

    public String getResponseMessage() throws IOException {
        String ret;
        try {
            ret = this.connection.getResponseMessage();
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
        return ret;
    }

    public void setChunkedStreamingMode(int chunkLength) {
        this.connection.setChunkedStreamingMode(chunkLength);
    }

    public void setFixedLengthStreamingMode(int contentLength) {
        this.connection.setFixedLengthStreamingMode(contentLength);
    }

    public void setInstanceFollowRedirects(boolean followRedirects) {
        this.connection.setInstanceFollowRedirects(followRedirects);
    }

    /**
     * A ProtocolException, thrown for an unsupported method or after connecting, is reported
     * before being rethrown.
     */
    public void setRequestMethod(String method) throws ProtocolException {
        try {
            this.connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
    }

    public boolean getDefaultUseCaches() {
        return this.connection.getDefaultUseCaches();
    }

    public boolean getDoInput() {
        return this.connection.getDoInput();
    }

    public boolean getDoOutput() {
        return this.connection.getDoOutput();
    }

    public long getExpiration() {
        return this.connection.getExpiration();
    }

    public String getHeaderField(int pos) {
        return this.connection.getHeaderField(pos);
    }

    public String getHeaderField(String key) {
        return this.connection.getHeaderField(key);
    }

    public int getHeaderFieldInt(String field, int defaultValue) {
        return this.connection.getHeaderFieldInt(field, defaultValue);
    }

    public String getHeaderFieldKey(int posn) {
        return this.connection.getHeaderFieldKey(posn);
    }

    public Map<String, List<String>> getHeaderFields() {
        return this.connection.getHeaderFields();
    }

    public long getIfModifiedSince() {
        return this.connection.getIfModifiedSince();
    }

    /**
     * For error statuses such as 500, getInputStream throws, so those requests reach the entry
     * only through getException.
     */
    public InputStream getInputStream() throws IOException {
        InputStream input = null;
        try {
            input = connection.getInputStream();
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
        // Every successful call records and syncs again, so a second call sends the same entry to
        // SyncHttpList with a newer end time.
        if (entry != null) {
            int respCode = connection.getResponseCode();
            int len = connection.getContentLength();
            entry.setStatusCode(Integer.toString(respCode));
            entry.setResponseLength(Integer.toString(len));
            entry.setEndTime(System.currentTimeMillis());
        } else {
            return input;
        }
        SNInstrumentation.SyncHttpList(entry);
        return input;
    }

    public long getLastModified() {
        return this.connection.getLastModified();
    }

    /**
     * Only failures to open the request body stream are reported. The stream is returned as given,
     * without wrapping.
     */
    public OutputStream getOutputStream() throws IOException {
        OutputStream ret;
        try {
            ret = this.connection.getOutputStream();
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
        return ret;
    }

    public int getReadTimeout() {
        return this.connection.getReadTimeout();
    }

    public Map<String, List<String>> getRequestProperties() {
        return this.connection.getRequestProperties();
    }

    public String getRequestProperty(String field) {
        return this.connection.getRequestProperty(field);
    }

    public URL getURL() {
        return this.connection.getURL();
    }

    public boolean getUseCaches() {
        return this.connection.getUseCaches();
    }

    public void setAllowUserInteraction(boolean newValue) {
        this.connection.setAllowUserInteraction(newValue);
    }

    public void setConnectTimeout(int timeoutMillis) {
        this.connection.setConnectTimeout(timeoutMillis);
    }

    public void setDefaultUseCaches(boolean newValue) {
        this.connection.setDefaultUseCaches(newValue);
    }

    public void setDoInput(boolean newValue) {
        this.connection.setDoInput(newValue);
    }

    public void setDoOutput(boolean newValue) {
        this.connection.setDoOutput(newValue);
    }

    public void setIfModifiedSince(long newValue) {
        this.connection.setIfModifiedSince(newValue);
    }

    public void setReadTimeout(int timeoutMillis) {
        this.connection.setReadTimeout(timeoutMillis);
    }

    /**
     * Can overwrite the trace headers if the same header names are used.
     */
    public void setRequestProperty(String field, String newValue) {
        this.connection.setRequestProperty(field, newValue);
    }

    public void setUseCaches(boolean newValue) {
        this.connection.setUseCaches(newValue);
    }

    public void setFixedLengthStreamingMode(long contentLength) {
        this.connection.setFixedLengthStreamingMode(contentLength);
    }

    public void addRequestProperty(String field, String newValue) {
        this.connection.addRequestProperty(field, newValue);
    }

    /**
     * Delegates, so the text shown is the wrapped connection's own description.
     */
    @Override
    public String toString() {
        return this.connection.toString();
    }
}
