/*
 * Every overload ends in show(Context, String, int). That method shows the toast at once when
 * called on the main thread and otherwise posts it to the main looper. The application context is
 * used in both cases.
 */
package com.jaltetro.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: they are shown on the main thread.
 */
public class ToastUtil {
	/**
	 * One shared handler on the main looper for the posted toasts.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void showShort(Context context, int resId) {
		// The resource id is resolved on the caller's thread, before any posting.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration);
	}

	public static void show(final Context context, final String text, final int duration) {
		// The application context stays valid even when the calling activity finishes before a
		// posted toast runs.
		final Context app = context.getApplicationContext();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(app, text, duration).show();
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(app, text, duration).show();
			}
		});
	}
}
