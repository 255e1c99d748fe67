/*
 * Keeps the open or closed state in mOpen and shows it by shifting the second child sideways.
 * openMenu and closeMenu set that state, call the slide callback, animate the shift and report to
 * the status callback. onInterceptTouchEvent records the down point and claims horizontal drags,
 * and onTouchEvent decides on release whether to open or close. onLayout reapplies the shift
 * directly, so it matches the state after every layout pass.
 */
package com.evnerix.common_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Side menu: the first child is the menu, the second the main screen laid over it. Opening
 * moves the main screen right by the menu's width. A horizontal drag opens or closes the menu
 * unless it is locked.
 */
public class SlideMenu extends FrameLayout {
	public interface slideCallback {
		void openListener();

		void closeListener();
	}

	public interface SlideMenuStatusCB {
		/** @param closeMenu true when the menu is now closed */
		void callback(boolean closeMenu);
	}

	private slideCallback mSlideCallback;
	private SlideMenuStatusCB mStatusCB;
	private boolean mLocked;
	private boolean mOpen;
	private float mDownX;
	private float mDownY;
	/**
	 * Set only when onInterceptTouchEvent claims a drag; onTouchEvent reads it on release and
	 * resets it.
	 */
	private boolean mDragging;
	private final int mTouchSlop;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSlideListener(slideCallback cb) {
		mSlideCallback = cb;
	}

	public void setOnSlideMenuStatusCB(SlideMenuStatusCB cb) {
		mStatusCB = cb;
	}

	public void lock() {
		mLocked = true;
	}

	public void unlock() {
		mLocked = false;
	}

	public boolean isMainScreenShowing() {
		return !mOpen;
	}

	public void openMenu() {
		if (mSlideCallback != null) {
			mSlideCallback.openListener();
		}
		// Set before moveMain, because the status callback reports !mOpen.
		mOpen = true;
		// With a 300 px menu, the main screen slides to x 300 over 200 ms.
		moveMain(getMenuWidth());
	}

	public void closeMenu() {
		if (mSlideCallback != null) {
			mSlideCallback.closeListener();
		}
		mOpen = false;
		moveMain(0);
	}

	private int getMenuWidth() {
		// Zero before layout or without children, so opening then moves nothing.
		return getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
	}

	private void moveMain(int x) {
		if (getChildCount() > 1) {
			// Only the second child moves; the menu stays in place beneath it.
			getChildAt(1).animate().translationX(x).setDuration(200);
		}
		if (mStatusCB != null) {
			// Sent on every open or close call, even when the state did not change.
			mStatusCB.callback(!mOpen);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() > 1) {
			// Sets the shift without animation from mOpen and the width laid out now, so an open
			// menu follows a change in the menu's width.
			getChildAt(1).setTranslationX(mOpen ? getMenuWidth() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// a tap on the main screen beside an open menu closes it
			if (mOpen && mDownX > getMenuWidth()) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Claims only horizontal moves past the slop that go the way that changes state:
			// rightward when closed, leftward when open. While locked, drags are ignored.
			if (!mLocked && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (dx > 0) != mOpen) {
				mDragging = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Taking DOWN keeps the rest of the gesture coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (mDragging) {
				// The direction of the whole drag decides: a positive dx opens, anything else
				// closes.
				if (dx > 0) {
					openMenu();
				} else {
					closeMenu();
				}
			} else if (mOpen && Math.abs(dx) < mTouchSlop) {
				// While the menu is open, a release within the slop counts as a tap and closes it.
				closeMenu();
			}
			mDragging = false;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
