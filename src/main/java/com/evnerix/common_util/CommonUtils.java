/*
 * Converts dp to pixels and measures how wide a string draws at a dp text size; the measurer uses
 * the converter to set its paint size.
 */
package com.evnerix.common_util;

import android.content.Context;
import android.text.TextPaint;

/**
 * Unit conversion and text measuring for the drawn views.
 */
public final class CommonUtils {
	private CommonUtils() {
	}

	/** dp to pixels with the screen's density. */
	public static float Dp2Px(Context ctx, float dp) {
		// Not rounded, so callers get fractional pixels.
		return dp * ctx.getResources().getDisplayMetrics().density;
	}

	/** Width in pixels of text drawn at textSizeDp. */
	public static float getTextViewWidth(Context ctx, String text, float textSizeDp) {
		// A new paint on each call, so no text settings carry over between calls; null text
		// measures as zero width.
		TextPaint paint = new TextPaint();
		paint.setTextSize(Dp2Px(ctx, textSizeDp));
		return paint.measureText(text == null ? "" : text);
	}
}
