/*
 * Lets the user edit a list of reminder times of day. The incoming "current" extra holds times
 * joined by a single backslash, and they are split into the adapter. The adapter shows one row per
 * time plus a trailing row with an add button. Adding goes through ChosseTimeDialog, which yields
 * zero-padded "HH:MM" strings that must be unique, and swiping a row offers a delete action. On
 * finish the rows are joined back with backslashes and returned under "result" with result code 0.
 */
package com.sh.xlshouhuan.ce_view.sub_tixing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.ChosseTimeDialog;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.superadapter.SuperAdapter;
import com.evnerix.common_view.swipemenulistview.SwipeMenu;
import com.evnerix.common_view.swipemenulistview.SwipeMenuCreator;
import com.evnerix.common_view.swipemenulistview.SwipeMenuItem;
import com.evnerix.common_view.swipemenulistview.SwipeMenuListView;

public class EditHourAndMin extends LocalActivity{
	public static String TAG = "TixingEditActivity";
	
	/**
	 * Swipe-capable list; its menu creator and item click listener are attached in
	 * initViewAndSetOnClick.
	 */
	SwipeMenuListView hour_min_list;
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
		hour_min_list = (SwipeMenuListView)findViewById(R.id.hour_min_list);
		mTixingAdapter = new TixingAdapter(mContext,null,hour_min_list);
		hour_min_list.setAdapter(mTixingAdapter);
		
		// The regex "\\\\" matches one literal backslash, the same separator finish writes, so
		// 08:00\12:30 becomes two rows; a null or empty extra leaves only the add row.
		String current = getIntent().getStringExtra("current");
		if(current!=null && !current.equals(""))
		{
			String[] _array = current.split("\\\\");
			for(int i=0; i<_array.length; i++)
			{
				mTixingAdapter.addItemVal(_array[i]);
			}
		}
		mTixingAdapter.notifyDataSetChanged();
		
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
				// Each swiped row gets a single red delete item 90 dp wide, so its menu index is
				// 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth((int) CommonUtils.Dp2Px(mContext, 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		hour_min_list.setMenuCreator(creator);
		
		hour_min_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) 
			{
				switch (index) 
				{
				case 0:
					// Index 0 is the only menu item; the row is dropped from the adapter and the
					// list is redrawn.
					mTixingAdapter.removeItem(position);
					mTixingAdapter.notifyDataSetChanged();
					break;
				}
			}
		});
		
	}
	
	@Override
	public void finish()
	{
		// getCount reports one extra row for the add button, so subtracting one limits the join to
		// real times.
		int count = mTixingAdapter.getCount()-1;
		String ret = "";
		for(int i=0; i<count; i++)
		{
			String _val = mTixingAdapter.getItemVal(i);
			if(_val!=null)
			{
				// A backslash goes only between values, never before the first; with times 08:00
				// and 12:30 the result is 08:00\12:30.
				if(!ret.equals(""))	ret+="\\";
				ret+=_val;
			}
		}
		
		Intent intent = new Intent();
		intent.putExtra("result", ret);
		setResult(0, intent);
		
		super.finish();
	}
	
	public class TixingAdapter extends SuperAdapter
	{
		public TixingAdapter(Context c, Handler h, ListView view) 
		{
			super(c, h, view);
		}

		public class LocalItemData extends ItemData
		{
			/**
			 * Starts true and is never cleared here, so getItemVal returns the text of every real
			 * row.
			 */
			boolean isChoosed = true;
			String tx_hour_min_str;
			
		}
		
		class LocalViewHolder extends ViewHolder
		{
			RelativeLayout  tx_hour_min_layout;
			TextView		tx_hour_min;
			ImageView 		tx_hour_min_choosed;
			Button 			tx_hour_min_add;
		}
		

		public void deleteItem(int position)
		{
			
		}
		
		public void addItemVal(String string)
		{
			LocalItemData item = new LocalItemData();
			item.tx_hour_min_str = string;
			addItem(item);
		}
		
		public String getItemVal(int position)
		{
			LocalItemData item = (LocalItemData)getItem(position);
			return item.isChoosed?item.tx_hour_min_str:null;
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
		
		/**
		 * 重写getCount,返回个数 +1
		 */
		@Override
		public synchronized int getCount() 
		{
			// The extra row at index super.getCount() is the add button; setListItemData and
			// finish both rely on it being last.
			return super.getCount()+1;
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
			
			// The last row hides the time layout and shows only the add button; real rows hide the
			// choice mark and show their time text.
			if(position == getCount()-1)
			{
				hh.tx_hour_min_layout.setVisibility(View.GONE);
				hh.tx_hour_min_add.setVisibility(View.VISIBLE);
				hh.tx_hour_min_add.setOnClickListener(null);
			}else
			{
				hh.tx_hour_min_layout.setVisibility(View.VISIBLE);
				hh.tx_hour_min_add.setVisibility(View.GONE);
				
				LocalItemData item = (LocalItemData) getItem(position);
				
				hh.tx_hour_min_choosed.setVisibility(View.GONE);
				hh.tx_hour_min.setText(item.tx_hour_min_str);
			}
			
			hh.tx_hour_min_add.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// getCount includes the add row, so a count above 6 means six times already
					// exist; five times give 6 and still allow one more.
					if(getCount() > 6)
					{
						ToastUtil.showShort(mContext, getString(R.string.remind_times_out));
					}else
					{
						addNewHourMin();
					}
				}
			});
		}
		
		/**
		 * 添加时间点
		 */
		private void addNewHourMin()
		{
			new ChosseTimeDialog(mContext, null, new ChosseTimeDialog.ChosseTimeDialogCB()
			{
				@Override
				public void callBack(int hour, int min)
				{
					// Pads hour and minute to two digits, so 7 and 5 give "07:05"; this keeps the
					// duplicate check below a plain string compare.
					String _h = ""+hour;
					String _m = ""+min;
					if(hour<10) _h = "0"+_h;
					if(min<10)	_m = "0"+_m;
					String mh = _h+":"+_m;
					
					boolean isFind = false;
					LocalItemData item;
					// Scans only the real rows and stops before the add row; a match shows a
					// repeat toast and nothing is added.
					for (int i = 0; i < (getCount() - 1); i++)
					{
						item = (LocalItemData) getItem(i);
						
						if (item.tx_hour_min_str.equals(mh))
						{
							isFind = true;
							break;
						}
					}
					
					if (!isFind)
					{
						item = new LocalItemData();
						item.tx_hour_min_str = mh;
						addItem(item);
						notifyDataSetChanged();
					}else
					{
						ToastUtil.showShort(mContext,mContext.getString(R.string.add_time_failed_with_repeat));
					}
				}
			});
		}
	}
}
