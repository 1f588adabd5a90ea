package com.mivaro.mobile.storage.net.parser.json;

import java.util.Map;

/**
 * Variant of IJSONParseOverListener that also returns the bindObj given to the bridge.
 */
public interface IMarkedJSONParseOverListener extends IJSONListener {
	/**
	 * 
	 * @param resultMap
	 * @param bindObj
	 *            : return bindObj in bridge
	 */
	void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> resultMap, Object... bindObj);

	void parserJSONError(int type, String msg, Object... bindObj);
}
