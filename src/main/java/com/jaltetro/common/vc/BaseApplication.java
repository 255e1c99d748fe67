/*
 * Adds a static lookup of string values in the application meta-data of the manifest.
 */
package com.jaltetro.common.vc;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Base of the app's Application: reads the manifest's meta-data.
 */
public class BaseApplication extends Application {
	/**
	 * Returns null for a null context or key, a missing package, no meta-data, or a key with no
	 * string value.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			// GET_META_DATA is needed for metaData to be filled in; without it the bundle is null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				// Bundle.getString gives null for a value of another type, for example an integer
				// meta-data entry.
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return apiKey;
	}
}
