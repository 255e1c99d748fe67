/*
 * Converts sp sizes to whole pixels and checks whether text has the shape of an email address.
 */
package com.evnerix.common_util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Small conversions and checks used by the dialogs and forms.
 */
public class CXTools {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** sp to pixels with the screen's scaled density. */
	public static int SPtoPX(Context ctx, int sp) {
		// Adding 0.5 before the cast rounds to nearest: 15 sp at 1.5 gives 22.5 + 0.5 = 23.
		return (int) (sp * ctx.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
