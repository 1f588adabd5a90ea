/*
 * Marker interface with no methods, extended by both JSON parse-over listener types.
 */
package com.mivaro.mobile.storage.net.parser.json;

public interface IJSONListener {

}
