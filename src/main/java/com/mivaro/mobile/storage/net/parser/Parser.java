/*
 * Base for response parsers: subclasses must parse an entity, and error handling is an optional
 * no-op by default.
 */
package com.mivaro.mobile.storage.net.parser;

import org.apache.http.HttpEntity;

public abstract class Parser {

	public abstract void parser(HttpEntity entity, Object... bindObj)	throws Exception;

	public void parserError(int type, String msg, Object... bindObj) {

	}
}
