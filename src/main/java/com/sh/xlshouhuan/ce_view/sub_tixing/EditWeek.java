/*
 * Lets the user pick days of the week for a reminder from seven fixed rows. The incoming "current"
 * extra holds short day names joined by a backslash, and each name marks the matching row as
 * chosen. Tapping a row toggles its mark. On finish the chosen short names are joined back into
 * "result", and a day bitmask is returned as a byte under "result_week", with result code 1.
 */
package com.sh.xlshouhuan.ce_view.sub_tixing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.superadapter.SuperAdapter;

/**
 * 星期选择
 *
 */
public class EditWeek extends LocalActivity{
	public static String TAG = "EditWeek";
	
	/**
	 * This is a plain ListView, unlike the one in the time editor; this screen also reuses that
	 * editor's layout and title.
	 */
	ListView hour_min_list;
	TixingAdapter mTixingAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ce_tixing_edit_hour);
		setActivityTitle(R.string.tixing_hour_min);
		
		initViewAndSetOnClick();
	}
	
	protected void initViewAndSetOnClick()
	{
		hour_min_list = (ListView)findViewById(R.id.hour_min_list);
		mTixingAdapter = new TixingAdapter(mContext,null,hour_min_list);
		hour_min_list.setAdapter(mTixingAdapter);
		
		String current = getIntent().getStringExtra("current");
		if(current!=null && !current.equals(""))
		{
			// Splits on one literal backslash; a name that matches no row's short name is ignored.
			String[] _array = current.split("\\\\");
			for(int i=0; i<_array.length; i++)
			{
				mTixingAdapter.choosedItemByVal(_array[i]);
			}
		}		
		mTixingAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void finish()
	{
		// There is no add row here, so all seven rows are read.
		int count = mTixingAdapter.getCount();
		String ret = "";
		int resultV = 0;
		for(int i=0; i<count; i++)
		{
			String _val = mTixingAdapter.getItemVal(i);
			if(_val!=null)
			{
				if(!ret.equals(""))	ret+="\\";
				ret+=_val;
			}
			
			int index = mTixingAdapter.getItemVal2(i);
			// Unchosen rows give 0 and add nothing. Day 7 maps to bit 0 and days 1 to 6 map to
			// bits 1 to 6, so choosing days 1 and 7 gives 0x02|0x01 = 0x03; all seven give 0x7F,
			// which fits the byte cast below.
			if(index>0)
			{
				if(7 == index)
				{
					resultV |= 0x01;
				}else
				{
					resultV |= (0x01<<index);
				}
			}
		}
		
		TLog.i("", "week :result_week = "+(resultV));
		
		Intent intent = new Intent();
		intent.putExtra("result", ret);
		intent.putExtra("result_week", (byte)resultV);
		setResult(1, intent);
		
		super.finish();
	}
	
	public class TixingAdapter extends SuperAdapter
	{
		public TixingAdapter(Context c, Handler h, ListView view) 
		{
			super(c, h, view);
			// Rows are built in the constructor, so they exist before the activity applies the
			// incoming selection.
			initData();
		}
		
		private void initData()
		{
			LocalItemData item;
			
			item = new LocalItemData();
			// Each row pairs a display label, a week index from 1 to 7 and a short name; finish
			// encodes the index and choosedItemByVal matches the short name.
			item.tx_hour_min_str = mContext.getString(R.string.xingqi_1);
			item.weekIndex = 1;
			item.weekIndexName = mContext.getString(R.string.zhou_1);
			addItem(item);
			
			item = new LocalItemData();
			item.tx_hour_min_str = mContext.getString(R.string.xingqi_2);
			item.weekIndex = 2;
			item.weekIndexName = mContext.getString(R.string.zhou_2);
			addItem(item);
			
			item = new LocalItemData();
			item.tx_hour_min_str = mContext.getString(R.string.xingqi_3);
			item.weekIndex = 3;
			item.weekIndexName = mContext.getString(R.string.zhou_3);
			addItem(item);
			
			item = new LocalItemData();
			item.tx_hour_min_str = mContext.getString(R.string.xingqi_4);
			item.weekIndex = 4;
			item.weekIndexName = mContext.getString(R.string.zhou_4);
			addItem(item);
			
			item = new LocalItemData();
			item.tx_hour_min_str = mContext.getString(R.string.xingqi_5);
			item.weekIndex = 5;
			item.weekIndexName = mContext.getString(R.string.zhou_5);
			addItem(item);
			
			item = new LocalItemData();
			item.tx_hour_min_str = mContext.getString(R.string.xingqi_6);
			item.weekIndex = 6;
			item.weekIndexName = mContext.getString(R.string.zhou_6);
			addItem(item);
			
			item = new LocalItemData();
			item.tx_hour_min_str = mContext.getString(R.string.xingqi_7);
			item.weekIndex = 7;
			item.weekIndexName = mContext.getString(R.string.zhou_7);
			addItem(item);
		}
		
		public class LocalItemData extends ItemData
		{
			/**
			 * Starts false; only choosedItemByVal and a row tap set it.
			 */
			boolean isChoosed;
			String tx_hour_min_str;
			int weekIndex=0;
			String weekIndexName;
		}
		
		class LocalViewHolder extends ViewHolder
		{
			RelativeLayout  tx_hour_min_layout;
			TextView		tx_hour_min;
			ImageView 		tx_hour_min_choosed;
			Button 			tx_hour_min_add;
		}
		
		public void choosedItemByVal(String val)
		{
			LocalItemData item;
			for(int i=0; i<getCount(); i++)
			{
				item = (LocalItemData) getItem(i);
				// Marks only the first row whose short name equals val and never clears a mark, so
				// duplicate values are harmless.
				if(item.weekIndexName.equals(val))
				{
					item.isChoosed = true;
					break;
				}
			}
		}
		
		public String getItemVal(int position)
		{
			LocalItemData item = (LocalItemData)getItem(position);
			return item.isChoosed?item.weekIndexName:null;
		}
		
		/**
		 * Returns the week index of a chosen row, or 0, which finish treats as not chosen.
		 */
		public int getItemVal2(int position)
		{
			LocalItemData item = (LocalItemData)getItem(position);
			return item.isChoosed?item.weekIndex:0;
		}
		
		@Override
		protected ViewHolder newViewHolder(View v,int position)
		{
			LocalViewHolder holder = new LocalViewHolder();
			
			holder.tx_hour_min_layout = (RelativeLayout)v.findViewById(R.id.tx_hour_min_layout);
			holder.tx_hour_min = (TextView)v.findViewById(R.id.tx_hour_min);
			holder.tx_hour_min_choosed = (ImageView)v.findViewById(R.id.tx_hour_min_choosed);
			holder.tx_hour_min_add = (Button)v.findViewById(R.id.tx_hour_min_add);
			
			return holder;
		}
		
		@Override
		public synchronized int getCount() 
		{
			// Unlike the time editor, this count adds no extra row.
			return super.getCount();
		}
		
		@Override
		protected View newListItemView(ViewGroup parent) 
		{
			return  LayoutInflater.from(mContext).inflate(R.layout.ce_tixing_edit_hour_item, parent,false);
		}
		
		@Override
		protected void setListItemData(final ViewHolder holder, final int position)
		{
			TLog.e(TAG,"position = "+position+"; getCount() = "+getCount());
			LocalViewHolder hh=(LocalViewHolder) holder;
			
			hh.tx_hour_min_layout.setVisibility(View.VISIBLE);
			// The add button from the shared row layout is always hidden here; the choice mark
			// follows isChoosed.
			hh.tx_hour_min_add.setVisibility(View.GONE);
			
			final LocalItemData item = (LocalItemData) getItem(position);
			
			if(item.isChoosed)
			{
				hh.tx_hour_min_choosed.setVisibility(View.VISIBLE);
			}else
			{
				hh.tx_hour_min_choosed.setVisibility(View.GONE);
			}
			
			hh.tx_hour_min.setText(item.tx_hour_min_str);
			hh.tx_hour_min_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					// The listener holds the item bound at this position; toggling it and
					// redrawing refreshes the mark.
					item.isChoosed = !item.isChoosed;
					notifyDataSetChanged();
				}
			});
		}
		
	}
}
