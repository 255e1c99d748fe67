/*
 * Hides the soft keyboard through the system input method service, given the token of the window
 * the keyboard belongs to.
 */
package com.sh.xlshouhuan.commonUtils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyBoardUtils {
	/** Hides the keyboard of the window that holds windowToken. */
	public static void closeKeybord(IBinder windowToken, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}
}
