/*
 * Turns objects into JSON text and reads a JSON array back into a typed list, both through one
 * shared Gson instance.
 */
package com.evnerix.common_util;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers.
 */
public class EqAndJs {
	public static class Js {
		private static final Gson GSON = new Gson();

		public static String to(Object obj) {
			return GSON.toJson(obj);
		}

		/** Never null: an empty or unreadable text gives an empty list. */
		public static <T> List<T> toList(String json, Class<T> cls) {
			List<T> list = new ArrayList<T>();
			try {
				// Text that is not an array throws at getAsJsonArray; each element is converted
				// alone, and if one fails the loop stops but entries already added stay in the
				// list.
				for (com.google.gson.JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
					list.add(GSON.fromJson(e, cls));
				}
			} catch (Exception e) {
				// an empty column or a broken text reads as no entries
			}
			return list;
		}
	}
}
