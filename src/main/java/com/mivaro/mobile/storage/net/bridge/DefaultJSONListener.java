/*
 * Configures the inherited HTTP listener adapter with a DefaultJSONParser that wraps the given
 * parse-over listener.
 */
package com.mivaro.mobile.storage.net.bridge;

import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;

public class DefaultJSONListener extends HttpListenerAdapter{

	public DefaultJSONListener(IJSONParseOverListener listener) {
		
		setParser(new DefaultJSONParser(listener));
	}

}
