/*
 * Shows a red rounded label with white text, hidden until show() is called. On the first show it
 * takes the target's place in its parent: the target moves into a new FrameLayout that gets the
 * target's index and layout params, and the label is added on top. Later calls only set its
 * gravity and reveal it. The position is turned into gravity on every show(), so setBadgePosition
 * takes effect on the next show().
 */
package com.sh.xlshouhuan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red label shown over a target view. The first show() puts the target and the label
 * in a frame at the target's place.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private final View mTarget;
	private int mPosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// 8 dp converted to pixels for the current screen, for example 16 px at density 2.
		bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		// 4 dp truncated to whole pixels, so density 1.5 gives 6 px on the left and right.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		setPadding(pad, 0, pad, 0);
		setVisibility(GONE);
	}

	public void setBadgePosition(int position) {
		mPosition = position;
	}

	public void show() {
		// Runs only once, because the label has no parent until it is put into the frame. A target
		// with no ViewGroup parent gets no frame, and the label is then only made visible, outside
		// any layout.
		if (getParent() == null && mTarget != null && mTarget.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) mTarget.getParent();
			int index = parent.indexOfChild(mTarget);
			ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
			// A view can have only one parent, so the target must leave its old parent before the
			// frame can take it.
			parent.removeView(mTarget);
			FrameLayout frame = new FrameLayout(getContext());
			// The target fills the frame, while the frame takes the target's old index and layout
			// params, so the siblings keep their order and sizes.
			frame.addView(mTarget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this);
			parent.addView(frame, index, lp);
		}
		// Rebuilt on every show() so that a changed position applies.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity());
		setLayoutParams(lp);
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	/**
	 * Values other than the four listed, including POSITION_TOP_RIGHT itself, map to top right.
	 */
	private int gravity() {
		switch (mPosition) {
		case POSITION_TOP_LEFT:
			return Gravity.LEFT | Gravity.TOP;
		case POSITION_BOTTOM_LEFT:
			return Gravity.LEFT | Gravity.BOTTOM;
		case POSITION_BOTTOM_RIGHT:
			return Gravity.RIGHT | Gravity.BOTTOM;
		case POSITION_CENTER:
			return Gravity.CENTER;
		default:
			return Gravity.RIGHT | Gravity.TOP;
		}
	}
}
