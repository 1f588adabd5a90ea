/*
 * Works like DefaultJSONListener but installs a MarkedJSONParser, whose listener callbacks also
 * take the bind objects carried with the request.
 */
package com.mivaro.mobile.storage.net.bridge;

import com.mivaro.mobile.storage.net.parser.json.IMarkedJSONParseOverListener;
import com.mivaro.mobile.storage.net.parser.json.MarkedJSONParser;

public class MarkedJSONListener extends HttpListenerAdapter {

	public MarkedJSONListener(IMarkedJSONParseOverListener listener) {
		setParser(new MarkedJSONParser(listener));
	}

}
