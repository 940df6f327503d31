/*
 * Checks whether text parses to a JSON object; null, unparsable text and any other JSON value give
 * false.
 */
package com.privebex.autotribe.tools;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Tools {
	/**
	 * 调用者都把 nextValue() 强转成 JSONObject，所以只有能解析成 JSON 对象的文本才算 JSON；
	 * null、空串、"notok"、数组都不算。
	 */
	public static boolean isJson(String text) {
		if (text == null) {
			return false;
		}
		try {
			return new JSONTokener(text).nextValue() instanceof JSONObject;
		} catch (JSONException e) {
			return false;
		}
	}
}
