/*
 * Stand-in for ShareSDK, which can't be had here: the app only starts and stops it. Sharing
 * itself is done by the app's ShareActivity through Android's ACTION_SEND.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static boolean sStarted;

	public static void initSDK(Context context) {
		sStarted = true;
	}

	public static void stopSDK(Context context) {
		sStarted = false;
	}
}
