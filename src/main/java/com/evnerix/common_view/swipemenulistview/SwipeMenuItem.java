/*
 * Holds one button's background, width and icon resource, which SwipeMenuListView reads when it
 * builds a row's buttons.
 */
package com.evnerix.common_view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu.
 */
public class SwipeMenuItem {
	private final Context mContext;
	private Drawable mBackground;
	/**
	 * Button width in pixels; a row's menu width is the sum over its items, and the default of 0
	 * gives a button with no width.
	 */
	private int mWidth;
	/**
	 * 0, the default, means no icon is set on the button.
	 */
	private int mIcon;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public int getIcon() {
		return mIcon;
	}
}
