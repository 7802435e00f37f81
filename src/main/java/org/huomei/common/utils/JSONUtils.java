package org.huomei.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/** The int under key, or defaultValue when it is missing or not a number. */
	public static int getInt(JSONObject json, String key, int defaultValue) {
		return json.optInt(key, defaultValue);
	}

	/** The string under key in the JSON text, or defaultValue when it is missing or the text does not parse. */
	public static String getString(String json, String key, String defaultValue) {
		try {
			return new JSONObject(json).optString(key, defaultValue);
		} catch (JSONException e) {
			return defaultValue;
		}
	}
}
