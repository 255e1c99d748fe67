/*
 * Opens the private preference file named after the app's package; the instance only holds that
 * file.
 */
package com.jaltetro.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's shared preferences.
 */
public class SharePreferenceUtil {
	private final SharedPreferences mPrefs;

	public SharePreferenceUtil(Context context) {
		mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
