/*
 * Stand-in replacement of the trinea android-common JSONUtils, written for this project.
 * Only parseKeyAndValueToMap(String), the member the app calls.
 */
package cn.trinea.android.common.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * The top-level keys of a JSON object with their values as text: strings as they are, numbers
	 * and booleans as their text, nested objects and arrays as their JSON text, JSON null as
	 * "null". Returns null for empty input or input that is not a JSON object.
	 */
	public static Map<String, String> parseKeyAndValueToMap(String source) {
		if (TextUtils.isEmpty(source)) {
			return null;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(source);
		} catch (JSONException e) {
			return null;
		}
		Map<String, String> keyAndValueMap = new HashMap<String, String>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jsonObject.opt(key);
			if (value instanceof String) {
				keyAndValueMap.put(key, (String) value);
			} else if (value == null || value == JSONObject.NULL) {
				keyAndValueMap.put(key, "null");
			} else {
				keyAndValueMap.put(key, String.valueOf(value));
			}
		}
		return keyAndValueMap;
	}
}
