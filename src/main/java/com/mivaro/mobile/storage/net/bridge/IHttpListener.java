/*
 * Callback contract for HTTP outcomes: success arrives as a string or as an entity, and failure as
 * a type and message; each passes the caller's bind objects along.
 */
package com.mivaro.mobile.storage.net.bridge;

import org.apache.http.HttpEntity;

public interface IHttpListener {

	void onHttpSuccess(String json, Object... bindObj);
	
	void onHttpSuccess(HttpEntity entity, Object... bindObj);

	void onHttpFailure(int errorType, String errorMsg, Object... bindObj);
}
