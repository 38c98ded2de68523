/*
 * Stand-in helper (not part of the app): the little JSON the stand-in servers need, JDK only.
 * Writes replies the way the app's transport can check them (one line, ASCII only, members in insertion order,
 * anything else as \\uXXXX) and reads the JSON texts the app sends inside form fields (ShareRequest's "files").
 */
package com.galririx.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

	private Json() {
	}

	/** A JSON object whose members keep the order they were put in. */
	public static Map<String, Object> object() {
		return new LinkedHashMap<String, Object>();
	}

	/** Writes a String, Number, Boolean, Map, List or null as one line of ASCII JSON. */
	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			quote(sb, (String) value);
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else {
			throw new IllegalArgumentException("not a JSON value: " + value.getClass());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				// no CR/LF and no multi-byte text on the wire: the app signs and decodes the reply line as it comes
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Reads a JSON text: objects become Maps, arrays Lists, numbers Long or Double. */
	public static Object parse(String text) {
		Reader r = new Reader(text);
		Object value = r.value();
		r.skipSpace();
		if (r.pos != text.length()) {
			throw r.error("trailing text");
		}
		return value;
	}

	private static final class Reader {
		private final String s;
		private int pos;

		Reader(String s) {
			this.s = s;
		}

		IllegalArgumentException error(String what) {
			return new IllegalArgumentException("bad JSON (" + what + ") at " + pos);
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		Object value() {
			skipSpace();
			if (pos >= s.length()) {
				throw error("end of text");
			}
			char c = s.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> map = object();
				skipSpace();
				if (s.startsWith("}", pos)) {
					pos++;
					return map;
				}
				do {
					skipSpace();
					if (pos >= s.length() || s.charAt(pos) != '"') {
						throw error("member name");
					}
					String key = string();
					skipSpace();
					expect(':');
					map.put(key, value());
					skipSpace();
				} while (next(','));
				expect('}');
				return map;
			}
			if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<Object>();
				skipSpace();
				if (s.startsWith("]", pos)) {
					pos++;
					return list;
				}
				do {
					list.add(value());
					skipSpace();
				} while (next(','));
				expect(']');
				return list;
			}
			if (c == '"') {
				return string();
			}
			if (s.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
				pos++;
			}
			String num = s.substring(start, pos);
			try {
				return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
			} catch (NumberFormatException e) {
				throw error("value");
			}
		}

		boolean next(char c) {
			if (pos < s.length() && s.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		void expect(char c) {
			if (!next(c)) {
				throw error("expected " + c);
			}
		}

		String string() {
			pos++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= s.length()) {
					throw error("unterminated string");
				}
				char c = s.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= s.length()) {
					throw error("escape");
				}
				char e = s.charAt(pos++);
				switch (e) {
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'u':
						if (pos + 4 > s.length()) {
							throw error("escape");
						}
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default: sb.append(e); // \" \\ \/
				}
			}
		}
	}
}
