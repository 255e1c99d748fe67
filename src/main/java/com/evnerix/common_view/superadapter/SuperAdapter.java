/*
 * Holds rows as ItemData in a list guarded by the adapter's lock and serves them to a ListView.
 * getView builds a row with newListItemView and newViewHolder only when no view is recycled, and
 * stores the holder as the view's tag. It always calls setListItemData to fill the row. Callers
 * change the list with addItem, removeItem and clearAllData, then call notifyDataSetChanged
 * themselves.
 */
package com.evnerix.common_view.superadapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of ItemData. Subclasses make the row views and fill them; adding
 * and removing items does not notify, the caller does.
 */
public abstract class SuperAdapter extends BaseAdapter {
	/**
	 * Empty; subclasses add the fields of a row.
	 */
	public static class ItemData {
	}

	/**
	 * Empty; subclasses add the child views a row needs.
	 */
	public static class ViewHolder {
	}

	protected Context mContext;
	protected Handler mHandler;
	protected ListView mListView;
	private final List<ItemData> mItems = new ArrayList<ItemData>();

	public SuperAdapter(Context c, Handler h, ListView listView) {
		mContext = c;
		mHandler = h;
		mListView = listView;
	}

	protected abstract ViewHolder newViewHolder(View v, int position);

	protected abstract View newListItemView(ViewGroup parent);

	protected abstract void setListItemData(ViewHolder holder, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = newListItemView(parent);
			holder = newViewHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			// A recycled view is expected to carry the holder that was set when it was made.
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so it must set every field the row shows.
		setListItemData(holder, position);
		return convertView;
	}

	@Override
	public synchronized int getCount() {
		return mItems.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		// Positions out of range return null instead of throwing.
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when items before it are added or removed.
		return position;
	}

	public synchronized void addItem(ItemData item) {
		mItems.add(item);
	}

	public synchronized void addItem(int index, ItemData item) {
		// ArrayList.add throws for an index below 0 or above the size.
		mItems.add(index, item);
	}

	public synchronized void removeItem(int position) {
		// Positions out of range are ignored.
		if (position >= 0 && position < mItems.size()) {
			mItems.remove(position);
		}
	}

	public synchronized void clearAllData() {
		mItems.clear();
	}
}
