/*
 * Narrows the parser contract to JSON, so parsing may throw only JSON, HTTP parse and I/O
 * exceptions; one shared error code marks JSON parse failures.
 */
package com.mivaro.mobile.storage.net.parser.json;

import com.mivaro.mobile.storage.net.parser.Parser;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.json.JSONException;

public abstract class JSONParser extends Parser {

	public static final int JSON_PARSE_ERROR = -1001;
	
	public abstract void parser(HttpEntity entity, Object... bindObj) throws JSONException,
			ParseException, IOException;
}
