/*
 * Fills a list with bar images, one per day, week or month entry, each showing a step count
 * against a maximum. The add methods queue one LocalItemData per entry. For each row, getView
 * inflates a new layout and binds its StepZhu_ImageView, and setListItemData passes the entry's
 * values to the image method that matches its type. mHeight is shared by all rows, sets each
 * image's height, and can be changed later through initWH.
 */
package com.sh.xlshouhuan.ce_view.sub_attention;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.jigsaw_view.StepZhu_ImageView;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_view.superadapter.SuperAdapter;

import java.util.Date;

public class BaitianAdapter extends SuperAdapter {
	private int mHeight;
	final int TYPE_DAY = 0;
	final int TYPE_WEEK = 1;
	final int TYPE_MONTH = 2;

	public BaitianAdapter(Context context, int h) {
		super(context, null, null);
		mHeight = h;
	}

	public void initWH(int h) {
		mHeight = h;
		// Rows read mHeight only when bound, so this rebind is what gives rows already on screen
		// the new height.
		notifyDataSetChanged();

	}

	public void addDayItem(Date theDate, int stepCount, int maxStep) {
		LocalItemData itemData = new LocalItemData();
		itemData.type = TYPE_DAY;
		itemData.theDate = theDate;
		itemData.stepCount = stepCount;
		itemData.maxStep = maxStep;
		addItem(itemData);
	}

	public void addWeekItem(int weekOfYear, int stepCount, int maxStep) {
		LocalItemData itemData = new LocalItemData();
		itemData.type = TYPE_WEEK;
		itemData.weekOfYear = weekOfYear;
		itemData.stepCount = stepCount;
		itemData.maxStep = maxStep;
		addItem(itemData);
	}

	public void addMonthItem(int monthOfYear, int stepCount, int maxStep) {
		LocalItemData itemData = new LocalItemData();
		itemData.type = TYPE_MONTH;
		itemData.monthOfYear = monthOfYear;
		itemData.stepCount = stepCount;
		itemData.maxStep = maxStep;
		addItem(itemData);
	}

	@Override
	protected ViewHolder newViewHolder(View view, int position) {
		LocalViewHolder holder = new LocalViewHolder();
		holder.baitian_image = (StepZhu_ImageView) view.findViewById(R.id.baitian_image);
		return holder;
	}

	@Override
	protected View newListItemView(ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(
				R.layout.ce_attention_persion_bt_item, parent, false);
	}

	@Override
	public synchronized View getView(int position, View convertView,
									 ViewGroup parent) {
		// An empty adapter returns null here instead of a view.
		if (getCount() == 0) {
			return null;
		}
		// convertView is not reused: every call inflates and binds a fresh row.
		View view = newListItemView(parent);
		ViewHolder holder = newViewHolder(view, position);
		setListItemData(holder, position);
		return view;
	}

	@Override
	protected void setListItemData(ViewHolder holder, int position) {
		LocalViewHolder hh = (LocalViewHolder) holder;
		// The cast holds only for items added through the three add methods.
		LocalItemData itemData = (LocalItemData) getItem(position);
		ViewGroup.LayoutParams lp = hh.baitian_image.getLayoutParams();
		lp.height = mHeight;
		lp.width = (int) CommonUtils.Dp2Px(mContext, 72);
		hh.baitian_image.setLayoutParams(lp);
		// Any type other than day or week goes to the month branch.
		if (itemData.type == TYPE_DAY) {
			hh.baitian_image.addData(itemData.theDate, itemData.stepCount,
					itemData.maxStep);
		} else if (TYPE_WEEK == itemData.type) {
			hh.baitian_image.addDataAsWeek(itemData.weekOfYear,
					itemData.stepCount, itemData.maxStep);
		} else {
			hh.baitian_image.addDataAsMouth(itemData.monthOfYear,
					itemData.stepCount, itemData.maxStep);
		}
		hh.baitian_image.invalidate();
	}

	class LocalViewHolder extends ViewHolder {
		StepZhu_ImageView baitian_image;
	}

	public class LocalItemData extends ItemData {
		int type;
		Date theDate;
		int stepCount;
		int maxStep;
		/**
		 * Stays -1 unless the entry is a week entry; monthOfYear does the same for non-month
		 * entries, and theDate stays null for every entry that is not a day entry.
		 */
		int weekOfYear = -1;
		int monthOfYear = -1;
	}

}
