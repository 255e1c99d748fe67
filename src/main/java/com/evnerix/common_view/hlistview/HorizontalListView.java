/*
 * Rebuilds its children from the adapter whenever the adapter is set or reports a change, measures
 * each child, lays them side by side from x 0 and keeps their total width in mContentWidth.
 * Dragging scrolls with scrollTo, clamped so the right edge of the last child can reach the view's
 * right edge and no further. Selection is not supported: getSelectedView gives null and
 * setSelection does nothing.
 */
package com.evnerix.common_view.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right, each row measured from its own layout params and scrolled by
 * dragging.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private float mLastX;
	private int mContentWidth;
	/**
	 * Any change or invalidation rebuilds every row.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter stops notifying this view before the new one is registered.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reload();
	}

	private void reload() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Rows are always made with a null convert view, so none are reused.
				View child = mAdapter.getView(i, null, this);
				if (child == null) {
					continue;
				}
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// A child without params wraps its width and fills the height.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout adds without a layout request per child; a single request
				// follows after the loop.
				addViewInLayout(child, -1, lp, true);
			}
		}
		// Returns to the start, since the old offset may be beyond the new content.
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is used as given; WRAP_CONTENT and MATCH_PARENT, which are negative,
			// are measured with no limit.
			int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// A negative height, wrap or match, fills this view's measured height.
			int h = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			child.measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: widths 100, 150 and 200 give left edges 0, 100 and 250, and mContentWidth
			// becomes 450.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
		}
		// Takes the gesture from the children once a move is more than 10 px from the down point.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Example: content of 450 px in a 300 px view gives a max of 150; content narrower
			// than the view gives 0.
			int max = Math.max(0, mContentWidth - getWidth());
			// Moving the finger left raises the scroll: from scroll 40, a 20 px move to the left
			// asks for 60.
			int x = (int) (getScrollX() + mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(max, x)), 0);
			mLastX = ev.getX();
			return true;
		default:
			// Other actions, UP included, are consumed and do nothing.
			return true;
		}
	}
}
