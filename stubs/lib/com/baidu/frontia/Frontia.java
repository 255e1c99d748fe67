/*
 * Stand-in for the Baidu Frontia SDK (cloud storage), which can't be had here. Frontia serves
 * only the app's licence monitor, so this stand-in is a licence server that always refuses:
 * init records the key, and every storage call ends in onFailure.
 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaStorage;

public class Frontia {
	private static String sApiKey;

	public static boolean init(Context context, String apiKey) {
		sApiKey = apiKey;
		return true;
	}

	public static FrontiaStorage getStorage() {
		return new FrontiaStorage();
	}
}
