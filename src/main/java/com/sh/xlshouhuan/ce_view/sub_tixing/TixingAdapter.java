/*
 * Backs the reminder list, where each row wraps one stUserRemind and shows its icon, a line with
 * time and name, and a repeat-days line built by RemindTypeConfig. Items are inserted or replaced
 * by reminder id. A free id in 0 to 7 can be found for a new reminder. Removing a row also sends a
 * close command for that id through BleCmd37_remind.
 */
package com.sh.xlshouhuan.ce_view.sub_tixing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.cmd_message.BleCmd37_remind;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.RemindTypeConfig;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.superadapter.SuperAdapter;

/**
 * 提醒列表Adapter
 */
public class TixingAdapter extends SuperAdapter
{
	public TixingAdapter(Context c, Handler h, ListView view)
	{
		super(c, h, view);
	}
	
	public class LocalItemData extends ItemData
	{
		RemindTypeConfig.stUserRemind mURemind;
	}

	class LocalViewHolder extends ViewHolder
	{
		View           sport_name_line;
		ImageView sport_icon;
		TextView sport_name;
	}

	@Override
	protected ViewHolder newViewHolder(View v,int position)
	{
		LocalViewHolder holder = new LocalViewHolder();

		holder.sport_icon = (ImageView)v.findViewById(R.id.sport_icon);

		holder.sport_name = (TextView)v.findViewById(R.id.sport_name);
		holder.sport_name_line = v.findViewById(R.id.sport_name_line);
		
		return holder;
	}
	
	/**
	 * Replaces the item whose reminder has the same id, otherwise appends, so repeated calls with
	 * one id keep a single row.
	 */
	public void addItemVal(RemindTypeConfig.stUserRemind ur)
	{
		boolean isFind = false;
		LocalItemData item ;
		for(int i=0; i<getCount(); i++)
		{
			item = (LocalItemData) getItem(i);
			if(item.mURemind.id == ur.id)
			{
				item.mURemind = ur;
				isFind = true;
				break;
			}
		}
		
		if(!isFind)
		{
			LocalItemData newItem = new LocalItemData();
			newItem.mURemind = ur;
			addItem(newItem);
		}
	}
	
	@Override
	protected View newListItemView(ViewGroup parent)
	{
		return  LayoutInflater.from(mContext).inflate(R.layout.ce_remind_item, parent,false);
	}

	@Override
	protected void setListItemData(final ViewHolder holder, final int position)
	{
		LocalViewHolder hh=(LocalViewHolder) holder;
		LocalItemData item = (LocalItemData) getItem(position);
		
		int iconId = RemindTypeConfig.getInstance(mContext).getRemindIconIdByType
				(item.mURemind.type);
		hh.sport_icon.setImageResource(iconId);
				
		String name = RemindTypeConfig.getInstance(mContext).getRemindNameByType
				(item.mURemind.type,item.mURemind.name);
		
		String times = RemindTypeConfig.RemindTimeFormat(item.mURemind.times);
		String weeks = RemindTypeConfig.RemindWeekFormat(mContext, item.mURemind.weeks);

		// An empty repeat text is shown as the only-once label; a null text is left as it is.
		if(weeks!=null && weeks.equals(""))
		{
			weeks = mContext.getString(R.string.only_once);
		}
		
		// Times and name share the first line, separated by two tabs, and the repeat text goes on
		// the second.
		String show = times + "\t\t" + name+"\n"+weeks;
		TLog.i("", "提醒数据:"+show);
		
		hh.sport_name.setText(show);
	}
	
	public void fillIntent(Intent intent,int position)
	{
		LocalItemData item = (LocalItemData) getItem(position);
		intent.putExtra(TixingEditActivity.TX_EDIT_DATA, item.mURemind.data);
	}
	
	public int getEmptyId()
	{
		// Eight slots mark ids in use, so every reminder id must lie in 0 to 7. With ids 0, 1 and
		// 3 taken the result is 2; with all eight taken it is -1.
		int[] empty_id = new int[8];
		
		for(int i=0; i<getCount(); i++)
		{
			LocalItemData item = (LocalItemData) getItem(i);
			empty_id[item.mURemind.id]=1;
		}
		
		int ret = -1;
		for(int i=0; i<empty_id.length; i++)
		{
			if(empty_id[i]==0)
			{
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	@Override
	public void removeItem(int position)
	{
		// The item is read before super.removeItem, since afterwards this position refers to
		// another row.
		LocalItemData item = (LocalItemData) getItem(position);
		new BleCmd37_remind().closeRemind(item.mURemind.id);
		super.removeItem(position);
	}
}
