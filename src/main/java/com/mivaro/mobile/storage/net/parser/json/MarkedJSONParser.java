/*
 * Parses a response through DefaultJSONParser.parse, then passes the result and the request's
 * bound objects to the listener. Errors go to the listener together with those same objects.
 */
package com.mivaro.mobile.storage.net.parser.json;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.json.JSONException;

/**
 * 与 {@link DefaultJSONParser} 相同，但把请求绑定的对象一并交给监听
 */
public class MarkedJSONParser extends JSONParser {

	private final IMarkedJSONParseOverListener mListener;

	public MarkedJSONParser(IMarkedJSONParseOverListener listener) {
		mListener = listener;
	}

	@Override
	public void parser(HttpEntity entity, Object... bindObj) throws JSONException, ParseException, IOException {
		mListener.onParseOver(DefaultJSONParser.parse(entity), bindObj);
	}

	@Override
	public void parserError(int type, String msg, Object... bindObj) {
		mListener.parserJSONError(type, msg, bindObj);
	}
}
