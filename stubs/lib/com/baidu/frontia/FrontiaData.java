/*
 * Stand-in for the Baidu Frontia SDK: a stored record, kept as JSON.
 */
package com.baidu.frontia;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class FrontiaData {
	private final JSONObject mJson = new JSONObject();

	public void putAll(JSONObject json) {
		if (json == null) {
			return;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				mJson.put(key, json.get(key));
			} catch (JSONException e) {
				// a key that JSONObject gave out can be read back
			}
		}
	}

	public JSONObject toJSON() {
		return mJson;
	}
}
