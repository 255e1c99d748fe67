/*
 * Supplies a fixed list of ten strings read from resources, one text row per entry. The list is
 * filled once in the constructor and never changes, and each row's id is its position. getView
 * reuses recycled rows through a ViewHolder tag.
 */
package com.sh.xlshouhuan.ce_view.sub_tixing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sh.xlshouhuan.R;

import java.util.ArrayList;
import java.util.List;

public class TixingdelayAdapter extends BaseAdapter {

	/**
	 * Order is fixed by the constructor: position 0 is the first resource added, position 9 the
	 * last.
	 */
	private List<String> list = new ArrayList<String>();
	private Context mContext;
	public TixingdelayAdapter(Context mContext) {
		this.mContext = mContext;
		list.add(mContext.getResources().getString(R.string.remind_imdelate));
		list.add(mContext.getResources().getString(R.string.miao_4));
		list.add(mContext.getResources().getString(R.string.miao_6));
		list.add(mContext.getResources().getString(R.string.miao_8));
		list.add(mContext.getResources().getString(R.string.miao_10));
		list.add(mContext.getResources().getString(R.string.miao_12));
		list.add(mContext.getResources().getString(R.string.miao_14));
		list.add(mContext.getResources().getString(R.string.miao_16));
		list.add(mContext.getResources().getString(R.string.miao_18));
		list.add(mContext.getResources().getString(R.string.miao_20));
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so callers can map a selection straight back to the list
		// order.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and given a holder; a recycled row already carries one as its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.tixindelayadapter_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_timeselect_item);
			convertView.setTag(holder);
		}
		// Read back in both cases, so the text view lookup happens once per row.
		holder = (ViewHolder) convertView.getTag();
		String time = list.get(position);
		holder.tv.setText(time);
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}

}
