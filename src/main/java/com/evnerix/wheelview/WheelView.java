/*
 * Keeps the selected index in mCurrentItem and an unfinished drag in mDragOffset; onDraw paints
 * the items around the selected one, shifted by that offset. Dragging turns each whole item height
 * of offset into index steps through setCurrentItem. That method wraps the index when cyclic,
 * ignores indexes out of range otherwise and notifies the change listeners. Scroll listeners hear
 * a start on the first move of a drag and a finish on release or cancel.
 */
package com.evnerix.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits in the middle, dragging moves it one
 * item per item height. TEXT_SIZE and ADDITIONAL_ITEM_HEIGHT are read when the wheel is measured
 * and drawn.
 */
public class WheelView extends View {
	/**
	 * Static, so changing it affects every wheel.
	 */
	public static int TEXT_SIZE = 24;
	public static int ADDITIONAL_ITEM_HEIGHT = 15;
	/**
	 * Rows that fit in the measured height; onDraw paints one more on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private String mLabel;
	private int mCurrentItem;
	private boolean mCyclic;
	private float mLastY;
	private float mDragOffset;
	private boolean mScrolling;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter, or an empty one, nothing changes.
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Wraps negative indexes too: count 12 and index -1 give 11.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners are called, and the wheel redrawn, only when the index really changes.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.remove(listener);
	}

	private int getItemHeight() {
		// With the defaults this is 24 + 15 = 39 px.
		return TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With the defaults, 39 × 5 = 195 plus padding, before resolveSize applies the parent's
		// limit.
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		// Four text sizes wide, 96 with the defaults.
		int width = resolveSize(TEXT_SIZE * 4, widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private String itemAt(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (mCyclic) {
			index = ((index % count) + count) % count;
		}
		// Indexes out of range on a non-cyclic wheel go to the adapter as they are; onDraw skips a
		// null result.
		return mAdapter.getItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		mPaint.setTextSize(TEXT_SIZE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Runs from -3 to 3: one item beyond the five on each side, so a drag brings the next item
		// into view.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			String text = itemAt(mCurrentItem + i);
			if (text == null) {
				continue;
			}
			// Adding TEXT_SIZE / 3 lowers the baseline, so the text sits about centred on its row.
			float y = centerY + i * itemHeight + mDragOffset + TEXT_SIZE / 3f;
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Only the middle item gets the label.
			canvas.drawText(i == 0 && mLabel != null ? text + " " + mLabel : text, getWidth() / 2f, y, mPaint);
		}
		mPaint.setColor(Color.LTGRAY);
		// The two lines frame the middle item, half an item height above and below the centre.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			// Events are still consumed when there is no adapter.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDragOffset = 0;
			// Stops a parent list or pager from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling) {
				mScrolling = true;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			mDragOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// Truncates toward zero: with 39 px items, an offset of 85 gives 2 steps, the index
			// drops by 2 and 7 px remain.
			int steps = (int) (mDragOffset / getItemHeight());
			if (steps != 0) {
				// Dragging down shows earlier items, so the index goes down.
				setCurrentItem(mCurrentItem - steps);
				mDragOffset -= steps * getItemHeight();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 39 / 2 is 19 in integer math: a leftover of -25 moves one item forward, while 10
			// snaps back.
			if (Math.abs(mDragOffset) > getItemHeight() / 2) {
				setCurrentItem(mCurrentItem - (mDragOffset > 0 ? 1 : -1));
			}
			mDragOffset = 0;
			if (mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
