/*
 * Wraps an existing HttpURLConnection and forwards calls to it, so the wrapper can stand wherever
 * a connection is expected while an HttpInformationEntry gathers data about the request. The
 * constructor passes the URL and entry to SNInstrumentation.getRequestInfo and sets two trace
 * headers, taken from the entry, on the wrapped connection. Calls that can fail with IOException
 * report the exception to SNInstrumentation.getException and rethrow it unchanged. When response
 * content or the input stream is fetched successfully, the entry gets its status code, content
 * length and end time, and is then passed to SNInstrumentation.SyncHttpList.
 */
package com.mivaro.statistics.tools;

import com.mivaro.statistics.beans.HttpInformationEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * Instrumentation for HttpURLConnection.
 */
public final class InstrumentedHttpURLConnection extends HttpURLConnection {
    /**
     * Overridden methods act on this wrapped connection, not on the inherited state that super
     * initialised, so any HttpURLConnection method not overridden here acts on the wrapper's own
     * separate settings.
     */
    private HttpURLConnection connection;
    /**
     * Record for this request, filled in by the constructor and by the response methods. Those
     * methods skip recording when it is null, but the constructor reads its trace keys, so it must
     * be non-null there.
     */
    private HttpInformationEntry entry;



    /**
     * The trace headers are set here, so the wrapped connection must not be connected yet;
     * HttpURLConnection rejects request properties after connecting with an IllegalStateException.
     */
    protected InstrumentedHttpURLConnection(HttpURLConnection connection, HttpInformationEntry entry) {
        super(connection.getURL());
        this.connection = connection;
        this.entry = entry;
        SNInstrumentation.getRequestInfo(this.connection.getURL(), this.entry);
        // Both trace headers take their names and values from the entry. A later
        // setRequestProperty call with the same name replaces them.
        this.connection.setRequestProperty(
        		entry.getHiro_trace_id_key(), entry.getHiro_trace_id());
        this.connection.setRequestProperty(
        		entry.getHiro_trace_type_key(), entry.getHiro_trace_type());
    }


    public void addRequestProperty(String field, String newValue) {
        this.connection.addRequestProperty(field, newValue);
    }

    public void disconnect() {
        this.connection.disconnect();
    }

    public boolean usingProxy() {
        return this.connection.usingProxy();
    }

    /**
     * Only a connect failure is reported here. The entry is not completed on success, since
     * recording happens when content or the input stream is read.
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
     * Fetches the content first and then reads status and length from the same connection, so by
     * the time they are read the response has already arrived.
     */
    public Object getContent() throws IOException {
        Object content = null;
        try {
            content = this.connection.getContent();
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
        // For a 200 reply with Content-Length 512, the entry gets status "200" and length "512".
        // With no Content-Length header, getContentLength gives -1, stored as "-1".
        if (entry != null) {
            // These reads are outside the try, so an IOException thrown here skips getException
            // and goes straight to the caller.
            int respCode = connection.getResponseCode();
            int len = connection.getContentLength();
            entry.setStatusCode(Integer.toString(respCode));
            entry.setResponseLength(Integer.toString(len));
            entry.setEndTime(System.currentTimeMillis());
        } else {
            // Without an entry, the content is returned with nothing recorded or synced.
            return content;
        }
        // Runs only after the entry holds status, length and end time, so SyncHttpList receives a
        // completed record.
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
        } else {
            return content;
        }
        // The end time is set after the branch, but the result is the same as in getContent(),
        // because the null case has already returned.
        entry.setEndTime(System.currentTimeMillis());
        SNInstrumentation.SyncHttpList(entry);
        return content;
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
     * Reports failures but records nothing on success; the status reaches the entry only through
     * getContent and getInputStream.
     */
    public int getResponseCode() throws IOException {
        try {
            return this.connection.getResponseCode();
        } catch (IOException e) {
        	SNInstrumentation.getException(e, entry);
            throw e;
        }
    }

    public String getResponseMessage() throws IOException {
        try {
            return this.connection.getResponseMessage();
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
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

    public void setRequestMethod(String method) throws ProtocolException {
        this.connection.setRequestMethod(method);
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
     * HttpURLConnection throws from getInputStream for error statuses such as 404, so those
     * requests reach the entry through getException rather than through the recording below.
     */
    public InputStream getInputStream() throws IOException {
        InputStream input = null;
        try {
            input = connection.getInputStream();
        } catch (IOException e) {
        	SNInstrumentation.getException(e, entry);
            throw e;
        }
        // Each successful call records and syncs again, so two calls pass the same entry to
        // SyncHttpList twice, the second time with a later end time.
        if (entry != null) {
            int respCode = connection.getResponseCode();
            int len = connection.getContentLength();
            entry.setStatusCode(Integer.toString(respCode));
            entry.setResponseLength(Integer.toString(len));
        } else {
            return input;
        }
        entry.setEndTime(System.currentTimeMillis());
        SNInstrumentation.SyncHttpList(entry);
        return input;
    }

    public long getLastModified() {
        return this.connection.getLastModified();
    }

    /**
     * Failures to open the request body stream are reported. The stream itself is returned as the
     * wrapped connection gave it.
     */
    public OutputStream getOutputStream() throws IOException {
        try {
            return this.connection.getOutputStream();
        } catch (IOException e) {
            SNInstrumentation.getException(e, entry);
            throw e;
        }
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

    /**
     * Reads the URL from the wrapped connection, which after redirects can differ from the one
     * given to super.
     */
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

    public void setRequestProperty(String field, String newValue) {
        this.connection.setRequestProperty(field, newValue);
    }

    public void setUseCaches(boolean newValue) {
        this.connection.setUseCaches(newValue);
    }

    public void setFixedLengthStreamingMode(long contentLength) {
        this.connection.setFixedLengthStreamingMode(contentLength);
    }

    /**
     * Delegates, so log output shows the wrapped connection's own description.
     */
    @Override
    public String toString() {
        return connection.toString();
    }

}
