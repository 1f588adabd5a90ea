/*
 * Passes each response through SNInstrumentation.handleResponse with the stored entry before the
 * wrapped handler turns it into a result of type T.
 */
package com.mivaro.statistics.tools;

import com.mivaro.statistics.beans.HttpInformationEntry;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/**
 * Decorates a ResponseHandler with instrumentation.
 *
 * @param <T>
 *            The result type of the decorated response handler.
 */
public final class InstrumentedResponseHandler<T> implements ResponseHandler<T> {
	private HttpInformationEntry entry;
	private ResponseHandler<? extends T> handler;
	public InstrumentedResponseHandler(HttpInformationEntry entry, ResponseHandler<? extends T> handler) {
		// A null handler is refused at construction, so handleResponse never has to check it. The
		// entry is stored without a check.
		if (handler == null) {
			throw new IllegalArgumentException("Response handler must not be null.");
		}
		this.entry = entry;
		this.handler = handler;
	}

	@Override
	public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		// The wrapped handler receives whatever response SNInstrumentation returns, which may be a
		// different object from the one passed in. Exceptions from either step reach the caller.
		HttpResponse returnResponse = SNInstrumentation.handleResponse(response, entry);
		return handler.handleResponse(returnResponse);
	}

}
