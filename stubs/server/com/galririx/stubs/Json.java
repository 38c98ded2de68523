/*
 * Stand-in helper (not part of the app): the stand-in servers' JSON through org.json (Android's, on the test
 * classpath). Replies go out as one line of ASCII, anything else as \\uXXXX: the app decodes a reply in chunks and
 * checks its signature over the text as it comes.
 */
package com.galririx.stubs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Json {

	private Json() {
	}

	/** A JSON object whose members keep the order they were put in. */
	public static Map<String, Object> object() {
		return new LinkedHashMap<String, Object>();
	}

	/** Writes a Map of Strings, Numbers, Booleans, Maps, Lists and nulls as one line of ASCII JSON. */
	public static String write(Map<String, Object> value) {
		StringBuilder sb = new StringBuilder();
		for (char c : new JSONObject(value).toString().toCharArray()) {
			sb.append(c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.toString();
	}

	/** Reads a JSON text: objects become Maps, arrays Lists, whole numbers Long. */
	public static Object parse(String text) {
		try {
			return plain(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object plain(Object v) {
		if (v instanceof JSONObject) {
			Map<String, Object> map = object();
			for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext();) {
				String key = it.next();
				map.put(key, plain(((JSONObject) v).opt(key)));
			}
			return map;
		}
		if (v instanceof JSONArray) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				list.add(plain(((JSONArray) v).opt(i)));
			}
			return list;
		}
		return v instanceof Integer ? (Object) ((Integer) v).longValue() : v == JSONObject.NULL ? null : v;
	}
}
