/*
 * Wraps the caller's adapter in MenuAdapter, which puts each row inside a MenuRow once a creator
 * is set. A MenuRow lays the adapter's view over a right-aligned strip of buttons built from a
 * SwipeMenu. On down the list records the row under the finger, claims horizontal moves, slides
 * that row's content while the finger moves and opens or closes it on release. mOpenRow remembers
 * the one open row, so a touch elsewhere closes it, and a button click closes the row and reports
 * the position, the menu and the button index.
 */
package com.evnerix.common_view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows slide left to show the buttons that the menu creator adds. Without a
 * creator it is a plain list.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	/**
	 * The row under the last down touch, or null off the rows.
	 */
	private MenuRow mTouchRow;
	/**
	 * At most one row is tracked as open.
	 */
	private MenuRow mOpenRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
		ListAdapter adapter = getAdapter();
		// Rebinds the rows, so their menus are rebuilt from the new creator.
		if (adapter instanceof MenuAdapter) {
			((MenuAdapter) adapter).notifyChanged();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter is wrapped, so getAdapter returns the wrapper, not the caller's adapter.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMenuCreator != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				// pointToPosition gives -1 off any row, and getChildAt returns null for an index
				// out of range, so mTouchRow then becomes null.
				View child = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
				mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
				// Touching any other row closes the open one at once.
				if (mOpenRow != null && mOpenRow != mTouchRow) {
					mOpenRow.close();
					mOpenRow = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				// Claims a horizontal move past the slop that starts on a row; vertical moves stay
				// with normal list scrolling.
				if (mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSwiping && mTouchRow != null) {
			// An open row starts from -menuWidth: with a 200 px menu, dragging 50 px right gives
			// dx = -150.
			float dx = ev.getX() - mDownX + (mTouchRow == mOpenRow ? -mTouchRow.menuWidth() : 0);
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchRow.slide(dx);
			} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				// Opens when pulled past half the menu: -150 against a half of 100 stays open, and
				// an 80 px left swipe on a closed row closes again.
				if (-dx > mTouchRow.menuWidth() / 2) {
					mTouchRow.open();
					mOpenRow = mTouchRow;
				} else {
					mTouchRow.close();
					mOpenRow = null;
				}
				mSwiping = false;
			}
			// Swipe events are consumed, so the list neither scrolls nor clicks meanwhile.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** A row: the buttons on the right, the adapter's view over them. */
	private class MenuRow extends FrameLayout {
		final LinearLayout mMenuView;
		View mContent;
		SwipeMenu mMenu;
		int mPosition;

		MenuRow(Context context) {
			super(context);
			mMenuView = new LinearLayout(context);
			// Added first, so content added later is drawn over the buttons.
			addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					Gravity.RIGHT));
		}

		void bind(View content, int position) {
			mPosition = position;
			// The content is swapped only when the adapter returned a different view.
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				mContent = content;
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				// The width fills the row; the height follows the content's params, or wraps when
				// it has none.
				addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
						lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			}
			// A fresh menu on every bind, so the creator runs for each row shown.
			mMenu = new SwipeMenu(getContext());
			mMenuCreator.create(mMenu);
			mMenuView.removeAllViews();
			for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
				SwipeMenuItem item = mMenu.getMenuItems().get(i);
				ImageView button = new ImageView(getContext());
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				if (item.getIcon() != 0) {
					button.setImageResource(item.getIcon());
				}
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
						mOpenRow = null;
						if (mOnMenuItemClickListener != null) {
							// mPosition is read at click time, so it is the row's latest bound
							// position.
							mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			// Rows come back closed, recycled ones that were open included.
			close();
		}

		int menuWidth() {
			int w = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				w += item.getWidth();
			}
			return w;
		}

		void slide(float dx) {
			// Clamped to the range -menuWidth..0: the content moves only left and never past the
			// buttons.
			mContent.setTranslationX(Math.max(-menuWidth(), Math.min(0, dx)));
		}

		void open() {
			mContent.setTranslationX(-menuWidth());
		}

		void close() {
			mContent.setTranslationX(0);
		}
	}

	/** Wraps the caller's adapter so that each row carries its menu. */
	private class MenuAdapter extends android.widget.BaseAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			// Forwards the inner adapter's change notices, so the list refreshes.
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		void notifyChanged() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mMenuCreator == null) {
				// A MenuRow is never handed to the inner adapter as a convert view.
				return mAdapter.getView(position, convertView instanceof MenuRow ? null : convertView, parent);
			}
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			// The row's current content is offered as the convert view, so the inner adapter can
			// reuse it.
			row.bind(mAdapter.getView(position, row.mContent, row), position);
			return row;
		}
	}
}
