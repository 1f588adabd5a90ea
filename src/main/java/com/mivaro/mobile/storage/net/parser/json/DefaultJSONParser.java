/*
 * Reads a response body as UTF-8 text, parses it as one JSON object and hands its top-level
 * members to the listener as a key-to-holder map. Holders wrap raw values and convert them on
 * demand, so nested arrays and objects become maps only when getList or getJsonObjectMap is
 * called. Errors reported by the network layer go to the listener unchanged; exceptions from parse
 * propagate to the caller.
 */
package com.mivaro.mobile.storage.net.parser.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析器：把响应的 JSON 对象解析为 键 -> {@link JSONDataHolder} 的映射交给监听
 */
public class DefaultJSONParser extends JSONParser {

	private final IJSONParseOverListener mListener;

	public DefaultJSONParser(IJSONParseOverListener listener) {
		mListener = listener;
	}

	@Override
	public void parser(HttpEntity entity, Object... bindObj) throws JSONException, ParseException, IOException {
		mListener.onParseOver(parse(entity));
	}

	@Override
	public void parserError(int type, String msg, Object... bindObj) {
		mListener.parserJSONError(type, msg);
	}

	static Map<String, JSONDataHolder> parse(HttpEntity entity) throws JSONException, ParseException, IOException {
		return toMap(new JSONObject(EntityUtils.toString(entity, "UTF-8")));
	}

	static Map<String, JSONDataHolder> toMap(JSONObject object) {
		Map<String, JSONDataHolder> map = new HashMap<String, JSONDataHolder>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt keeps a JSON null as JSONObject.NULL, so a null member still gets a holder.
			map.put(key, new JSONDataHolder(object.opt(key)));
		}
		return map;
	}

	/**
	 * 一个 JSON 值
	 */
	public static class JSONDataHolder {

		private final Object mValue;

		public JSONDataHolder(Object value) {
			mValue = value;
		}

		public String getString() {
			// A JSON null comes back as the text "null"; numbers and booleans use their own
			// toString.
			return String.valueOf(mValue);
		}

		public int getInt() {
			// Numbers are truncated to int. Strings are trimmed and then parsed, so " 42 " gives
			// 42 and non-numeric text throws NumberFormatException.
			return mValue instanceof Number ? ((Number) mValue).intValue() : Integer.parseInt(getString().trim());
		}

		public List<Map<String, JSONDataHolder>> getList() {
			List<Map<String, JSONDataHolder>> list = new ArrayList<Map<String, JSONDataHolder>>();
			// The cast fails unless the value is a JSON array.
			JSONArray array = (JSONArray) mValue;
			for (int i = 0; i < array.length(); i++) {
				// Every element must be a JSON object: optJSONObject returns null for any other
				// element, and toMap cannot take null.
				list.add(toMap(array.optJSONObject(i)));
			}
			return list;
		}

		public Map<String, JSONDataHolder> getJsonObjectMap() {
			return toMap((JSONObject) mValue);
		}
	}
}
