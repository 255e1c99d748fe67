/*
 * Stand-in for the Baidu Frontia SDK: a query of equal fields.
 */
package com.baidu.frontia;

import java.util.LinkedHashMap;
import java.util.Map;

public class FrontiaQuery {
	private final Map<String, Object> mEquals = new LinkedHashMap<String, Object>();

	public FrontiaQuery equals(String key, Object value) {
		mEquals.put(key, value);
		return this;
	}
}
