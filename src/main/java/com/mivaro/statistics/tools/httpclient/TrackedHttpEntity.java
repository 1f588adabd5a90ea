/*
 * Decorates a response entity so that each call to getContent returns a TimedInputStream tied to
 * the given entry; all other methods, including writeTo and consumeContent, pass straight through
 * and are not timed.
 */
package com.mivaro.statistics.tools.httpclient;

import com.mivaro.statistics.beans.HttpInformationEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class TrackedHttpEntity implements HttpEntity {
    private HttpEntity entity;
    private HttpInformationEntry entry;

    /**
     * constructor method
     * @param entity HttpEntity
     * @param data HttpInformationEntry
     */
    public TrackedHttpEntity(final HttpEntity entity, final HttpInformationEntry data) {
        // Checked eagerly because every method dereferences the wrapped entity; the entry is not
        // checked here, but a null one makes getContent fail in the TimedInputStream constructor.
        if (entity == null) {
            throw new NullPointerException("entity = null");
        }
        this.entity = entity;
        this.entry = data;
    }

    @Override
    public void consumeContent() throws IOException {
        this.entity.consumeContent();
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        // A fresh wrapper per call, so calling this twice restamps remainingPkgStart with the
        // second call's time.
        return new TimedInputStream(this.entity.getContent(), this.entry);
    }

    @Override
    public Header getContentEncoding() {
        return this.entity.getContentEncoding();
    }

    @Override
    public long getContentLength() {
        return this.entity.getContentLength();
    }

    @Override
    public Header getContentType() {
        return this.entity.getContentType();
    }

    @Override
    public boolean isChunked() {
        return this.entity.isChunked();
    }

    @Override
    public boolean isRepeatable() {
        return this.entity.isRepeatable();
    }

    @Override
    public boolean isStreaming() {
        return this.entity.isStreaming();
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        this.entity.writeTo(outstream);
    }
}
