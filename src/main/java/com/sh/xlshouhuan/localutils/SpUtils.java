/*
 * Stores single values in one private preferences file, choosing the typed setter from the value's
 * boxed type. get hands back the stored object as it is, so callers cast to the type they put.
 */
package com.sh.xlshouhuan.localutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept with their type (text, whole number, true/false, decimal).
 */
public class SpUtils {
	private static final String FILE_NAME = "sp_utils";

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Strings and all other types, null included, are stored as the text of
			// String.valueOf, so a null value reads back as "null".
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	/** The value under key, or defaultValue when there is none. */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (!sp.contains(key)) {
			return defaultValue;
		}
		// defaultValue is used only when the key is absent; a stored value of another type than
		// defaultValue comes back unchanged.
		return sp.getAll().get(key);
	}
}
