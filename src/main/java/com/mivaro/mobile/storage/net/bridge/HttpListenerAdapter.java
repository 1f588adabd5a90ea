/*
 * Routes HTTP results to the Parser that has been set. A string body is wrapped as a UTF-8 entity
 * and passed on, any exception thrown while parsing becomes a parse error, and transport failures
 * go straight to parserError. setParser must be called before any callback arrives.
 */
package com.mivaro.mobile.storage.net.bridge;

import com.mivaro.mobile.storage.net.parser.Parser;
import com.mivaro.mobile.storage.net.parser.json.JSONParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 请求监听适配：把响应交给解析器，失败和解析异常交给解析器的错误回调
 */
public class HttpListenerAdapter implements IHttpListener {

	private Parser mParser;

	public void setParser(Parser parser) {
		mParser = parser;
	}

	@Override
	public void onHttpSuccess(String json, Object... bindObj) {
		try {
			// Wrapping lets string and entity responses share one parsing path.
			onHttpSuccess(new StringEntity(json, "UTF-8"), bindObj);
		} catch (java.io.UnsupportedEncodingException e) {
			onHttpFailure(JSONParser.JSON_PARSE_ERROR, e.getMessage(), bindObj);
		}
	}

	@Override
	public void onHttpSuccess(HttpEntity entity, Object... bindObj) {
		try {
			mParser.parser(entity, bindObj);
		} catch (Exception e) {
			mParser.parserError(JSONParser.JSON_PARSE_ERROR, e.getMessage(), bindObj);
		}
	}

	@Override
	public void onHttpFailure(int errorType, String errorMsg, Object... bindObj) {
		mParser.parserError(errorType, errorMsg, bindObj);
	}
}
