/*
 * Receives either the parsed result map keyed by name or a typed error message, without bind
 * objects.
 */
package com.mivaro.mobile.storage.net.parser.json;

import java.util.Map;

public interface IJSONParseOverListener extends IJSONListener {

	void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> resultMap);
	
	void parserJSONError(int type, String msg);
}
