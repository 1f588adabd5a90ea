/*
 * Wraps an OkHttp callback so that a failure completes the current CallTrace entry. Each
 * successful response is replaced by the one SNCall.setResponse returns before the wrapped
 * callback sees it.
 */
package com.mivaro.statistics.tools.wrapper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.SNCall;
import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.StatUtils;
import com.mivaro.statistics.tools.httpcall.CallTrace;

import java.io.IOException;

public final class CallbackWrapper implements Callback {
    private SNCall call;
    private Callback callback;

    public CallbackWrapper(SNCall call, Callback callback) {
        this.call = call;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Request request, IOException e) {
        // The entry is filled, marked complete and released before the caller's callback runs, so
        // an exception thrown there cannot leave the trace open.
        HttpInformationEntry entry = CallTrace.current().getEntry();
        StatUtils.fillExceptionInfo(entry, e);
        CallTrace.current().markComplete();
        CallTrace.current().finishAndRelease();
        callback.onFailure(request, e);
    }

    @Override
    public final void onResponse(Response response) throws IOException {
        Response trackingResponse = call.setResponse(response);
        callback.onResponse(trackingResponse);
    }
}
