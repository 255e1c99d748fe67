/*
 * Backs the list of followed people: each row shows an avatar, a mark name, and a point placed
 * along a bar according to that person's fatigue index. addItemVal appends rows, and
 * putData2Intent copies a row's fields into an Intent under the extra keys that
 * AttentionPersionActivity reads. getView builds a new row view for every call and fills it
 * through setListItemData.
 */
package com.sh.xlshouhuan.ce_view.sub_attention;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.BitmapHelper;
import com.sh.xlshouhuan.localutils.CircleImageView;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.superadapter.SuperAdapter;

public class AttentionAdapter extends SuperAdapter{
	
	/**
	 * Kept as an Activity for the avatar download call in setListItemData.
	 */
	private Activity act ;
	
	public AttentionAdapter(Activity c,Handler baseHandler,ListView listView) {
		super(c,baseHandler,listView);
		this.act = c;
	}

	class LocalViewHolder extends SuperAdapter.ViewHolder
	{
		CircleImageView 	attention_icon;
		
		TextView 		attention_name;
		
		ImageView 		tried_bar;
		ImageView		tried_point;
	}
	
	/**
	 * One row's data; indexFatigue is capped at 100 the first time the row is bound.
	 */
	public class LocalItemData extends SuperAdapter.ItemData{
		
		int userId;
		String headerUrl;
		String markName;
		int indexFatigue;
	}

	// 真正的实例化一个viewHolder并在其中添加一些自己的东西,该方法必须总写
	@Override
	protected ViewHolder newViewHolder(View convertView, int postion) {
		LocalViewHolder localHolder = new LocalViewHolder();
		
		localHolder.attention_icon = (CircleImageView)convertView.findViewById(R.id.attention_icon);
		
		localHolder.attention_name = (TextView)convertView.findViewById(R.id.attention_name);
		

		localHolder.tried_bar = (ImageView)convertView.findViewById(R.id.tried_bar);
		localHolder.tried_point = (ImageView)convertView.findViewById(R.id.tried_point);
		
		return localHolder;
	}
	
	
	/**
	 * Appends one row through the base class addItem; nothing is checked for duplicates, so the
	 * same userId can appear twice.
	 */
	public void addItemVal(int userId,String markName,String headerUrl,int indexFatigue)
	{
		LocalItemData item = new LocalItemData();
		
		item.userId = userId;
		item.markName = markName;
		item.headerUrl = headerUrl;
		item.indexFatigue = indexFatigue;
		
		addItem(item);
	}
	
	/** 实例化对应的Intent跳转到别一个Activity
	 * */
	public void putData2Intent(Intent intent,int userPostion){
		
		// userPostion must be a valid row index. The cast holds because addItemVal only adds
		// LocalItemData.
		LocalItemData userinfo = (LocalItemData)getItem(userPostion);
		
		intent.putExtra(AttentionPersionActivity.USER_ID, userinfo.userId);
		intent.putExtra(AttentionPersionActivity.USER_ICON, userinfo.headerUrl);
		intent.putExtra(AttentionPersionActivity.USER_NAME, userinfo.markName);
		// If this row has already been bound, indexFatigue was capped at 100 by setListItemData,
		// so the capped value is the one passed on.
		intent.putExtra(AttentionPersionActivity.USER_TRIEDVALUE, userinfo.indexFatigue);
	}
	
	
	// 生成列表项的View；inflate时传入false，不直接添加到父ViewGroup中
	@Override
	protected View newListItemView( ViewGroup parent) {
		// Passing parent with false uses parent only to build layout params; the ListView attaches
		// the row itself.
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.ce_attention_item, parent,false);
		return convertView;
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		// 不复用传入的convertView，每次都按position重新生成View
		if(getCount() == 0){
			// With no rows, null is returned and no view is built.
			convertView = null;
			return convertView;
		}
		// Inflate, bind the holder, then fill. A new holder is made for every call, so each row
		// view carries its own holder.
		convertView = newListItemView(parent);
		ViewHolder holder = newViewHolder(convertView,position);
		setListItemData(holder,position);

		return convertView;
	}

	@Override
	protected void setListItemData(ViewHolder holder, final int position) {
		
		LocalViewHolder h = (LocalViewHolder)holder;
		LocalItemData currentItemValue = (LocalItemData)getItem(position);

		// The avatar is downloaded and cached under a temp path derived from its URL, then shown
		// in the circular view.
		BitmapHelper.downloadAndCache(act, currentItemValue.headerUrl, MyGlobalConfig.getTempFilePath(currentItemValue.headerUrl), h.attention_icon, false);
	
		h.attention_name.setText(currentItemValue.markName);
		
		// Measuring with UNSPECIFIED specs gives the bar's natural size before the row is laid
		// out, so its width can be used right away.
		int width = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);   
        int height = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);
        h.tried_bar.measure(width, height);    
        int triedBarW = h.tried_bar.getMeasuredWidth();  
        int triedBarH = h.tried_bar.getMeasuredHeight();
        
		TLog.e("", "triedBarW = "+triedBarW+"; triedBarH="+triedBarH+"; currentItemValue.indexFatigue="+currentItemValue.indexFatigue);
		// One point of fatigue is worth one hundredth of the bar width. For a bar 200 px wide,
		// eachBar is 2.0.
		float eachBar = triedBarW/100f;
		if(currentItemValue.indexFatigue >100){
			// The cap is written into the stored item, so it stays capped for later binds and for
			// putData2Intent.
			currentItemValue.indexFatigue = 100;
		}
		int sceW = MyGlobalConfig.getSceenWidthPixels(mContext);
		RelativeLayout.LayoutParams triedLp = (RelativeLayout.LayoutParams)h.tried_point.getLayoutParams();
		// The point is placed by its right margin. With eachBar 2.0 and fatigue 45 the margin is
		// 90 px, and a capped 100 gives 200 px.
		triedLp.rightMargin = (int)(eachBar*currentItemValue.indexFatigue);
		TLog.e("", "triedLp.leftMargin = "+triedLp.leftMargin+"; sceW="+sceW);
		h.tried_point.setLayoutParams(triedLp);
	}

}
