/*
 * Backs a list of sleep bars, one per day, week or month entry, each carrying deep, light and
 * aweek values with a max, drawn by a SleepZhu_ImageView. Entries go in through addDayItem,
 * addWeekItem or addDataAsMouth. getView inflates a fresh row on every call, and setListItemData
 * sizes the image from the shared mHeight and a fixed width before handing the entry's values to
 * the image method for its type.
 */
package com.sh.xlshouhuan.ce_view.sub_attention;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.jigsaw_view.SleepZhu_ImageView;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_view.superadapter.SuperAdapter;

import java.util.Date;

public class HeiyeAdapter extends SuperAdapter {
	private int mHeight;
	final int TYPE_DAY = 0;
	final int TYPE_WEEK = 1;
	final int TYPE_MONTH = 2;

	public HeiyeAdapter(Context context, int h) {
		super(context, null, null);
		mHeight = h;
	}

	public void initWH(int h) {
		// A new height only reaches rows bound after this point, which notifyDataSetChanged
		// triggers.
		mHeight = h;
		notifyDataSetChanged();
	}

	public void addDayItem(Date date, int deep, int light, int aweek, int max) {
		LocalItemData itemData = new LocalItemData();
		itemData.type = TYPE_DAY;
		itemData.theDate = date;
		itemData.deep = deep;
		itemData.light = light;
		itemData.aweek = aweek;
		itemData.max = max;
		addItem(itemData);
	}

	public void addWeekItem(int weekOfYear, int deep, int light, int aweek,
							int max) {
		LocalItemData itemData = new LocalItemData();
		itemData.type = TYPE_WEEK;
		itemData.weekOfYear = weekOfYear;
		itemData.deep = deep;
		itemData.light = light;
		itemData.aweek = aweek;
		itemData.max = max;
		addItem(itemData);
	}

	public void addDataAsMouth(int monthOfYear, int deep, int light, int aweek,
							   int max) {
		// Stores a month entry, so weekOfYear stays -1 and theDate stays null.
		LocalItemData itemData = new LocalItemData();
		itemData.type = TYPE_MONTH;
		itemData.monthOfYear = monthOfYear;
		itemData.deep = deep;
		itemData.light = light;
		itemData.aweek = aweek;
		itemData.max = max;
		addItem(itemData);
	}

	@Override
	protected ViewHolder newViewHolder(View view, int position) {
		LocalViewHolder holder = new LocalViewHolder();
		holder.heiye_image = (SleepZhu_ImageView) view
				.findViewById(R.id.heiye_image);
		return holder;
	}

	@Override
	protected View newListItemView(ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(
				R.layout.ce_attention_persion_yw_item, parent, false);
	}

	@Override
	public synchronized View getView(int position, View convertView,
									 ViewGroup parent) {
		// Returns null when there are no entries.
		if (getCount() == 0) {
			return null;
		}
		View view = newListItemView(parent);
		ViewHolder holder = newViewHolder(view, position);
		setListItemData(holder, position);
		return view;
	}

	@Override
	protected void setListItemData(ViewHolder holder, int position) {
		LocalViewHolder hh = (LocalViewHolder) holder;
		// Every item must be a LocalItemData from the add methods here, or this cast throws
		// ClassCastException.
		LocalItemData itemData = (LocalItemData) getItem(position);
		ViewGroup.LayoutParams lp = hh.heiye_image.getLayoutParams();
		lp.height = mHeight;
		// Width comes from Dp2Px for 72 and does not depend on mHeight; only the height can be
		// adjusted.
		lp.width = (int) CommonUtils.Dp2Px(mContext, 72);
		hh.heiye_image.setLayoutParams(lp);
		// Type 2, and any other value that is not day or week, falls through to the month drawing.
		if (itemData.type == TYPE_DAY) {
			hh.heiye_image.addData(itemData.theDate, itemData.deep,
					itemData.light, itemData.aweek, itemData.max);
		} else if (TYPE_WEEK == itemData.type) {
			hh.heiye_image.addDataAsWeek(itemData.weekOfYear, itemData.deep,
					itemData.light, itemData.aweek, itemData.max);
		} else {
			hh.heiye_image.addDataAsMouth(itemData.monthOfYear, itemData.deep,
					itemData.light, itemData.aweek, itemData.max);
		}
		hh.heiye_image.invalidate();
	}

	class LocalViewHolder extends ViewHolder {
		SleepZhu_ImageView heiye_image;
	}

	public class LocalItemData extends ItemData {
		int type;
		Date theDate;
		int deep;
		int light;
		int aweek;
		int max;
		/**
		 * -1 marks an unset period: a day entry keeps both at -1, and a week entry keeps
		 * monthOfYear at -1.
		 */
		int weekOfYear = -1;
		int monthOfYear = -1;
	}

}
