/*
 * Keeps one shared table of the five reminder kinds (types 1 to 5), each with an icon and a name
 * read from resources, and looks entries up by position, name or type. The table is built once
 * from the first Context passed to getInstance, so the names stay in the language active at that
 * time. The static helpers turn a reminder's raw time bytes and weekday bitmask into display text
 * joined by backslashes.
 */
package com.sh.xlshouhuan.localconfig;

import android.content.Context;

import com.sh.xlshouhuan.R;
import com.evnerix.common_util.tlog.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒类型
 * 1运动,2约会,3喝水,4吃药,5睡眠
 *
 */
public class RemindTypeConfig {
	private static String TAG = "RemindTypeConfig";
	
	private static RemindTypeConfig mRemindTypeConfig = null;
	
	//读取接收的提醒信息的action
	public static final String USER_REMIND_READ_BCAST = "USER_REMIND_INFO";
	/**
	 * Key for the reminder item that is passed with the broadcast named above.
	 */
	public static final String USER_REMIND_ITEMDATA = "USER_REMIND_ITEMDATA";

	//每一个种类的提醒
	public class stSport{
		public int type;
		public int resIconId;
		public String sportName;
	}
	
	/**
	 * times holds hour and minute pairs, with timeCount alongside; weeks is a bitmask read by
	 * RemindWeekFormat.
	 */
	public static class stUserRemind{
		public int id;
		public int type;
		public String name;
		public byte weeks;
		public byte times[];
		public int timeCount;
		public byte data[];
	}
	
	private Context mContext;
	private List<stSport> mAllRemidType = new ArrayList<stSport>();
	/**
	 * Entries are added in type order, so position i holds type i + 1.
	 */
	private RemindTypeConfig(Context c){
		mContext = c;
		
		stSport data = new stSport();
		data.type = 1;
		data.resIconId = R.drawable.remind_1;
		data.sportName = mContext.getString(R.string.sport);
		mAllRemidType.add(data);
		
		data = new stSport();
		data.type = 2;
		data.resIconId = R.drawable.remind_2;
		data.sportName = mContext.getString(R.string.love_meeting);
		mAllRemidType.add(data);
		
		data = new stSport();
		data.type = 3;
		data.resIconId = R.drawable.remind_3;
		data.sportName = mContext.getString(R.string.drink);
		mAllRemidType.add(data);
		
		data = new stSport();
		data.type = 4;
		data.resIconId = R.drawable.remind_4;
		data.sportName = mContext.getString(R.string.chiyao);
		mAllRemidType.add(data);
		
		data = new stSport();
		data.type = 5;
		data.resIconId = R.drawable.remind_5;
		data.sportName = mContext.getString(R.string.sleep);
		mAllRemidType.add(data);
	}
	
	public static RemindTypeConfig getInstance(Context c){
		if(mRemindTypeConfig == null){
			mRemindTypeConfig = new RemindTypeConfig(c);
		}
		return mRemindTypeConfig;
	}
	
	
	/**
	 * pos is zero-based; a value outside 0 to 4 makes the list throw IndexOutOfBoundsException.
	 */
	public stSport getRemindCfgValue(int pos){
		return mAllRemidType.get(pos);
	}
	
	public int getCount(){
		return mAllRemidType.size();
	}
	
	public int getRemindTypeByName(String remindName){
		// Returns 6 when no name matches, which is one past the last defined type.
		int ret = 6;
		
		for(int i=0; i<mAllRemidType.size(); i++){
			if(mAllRemidType.get(i).sportName.equals(remindName)){
				ret = mAllRemidType.get(i).type;
				break;
			}
		}
		
		return ret;
	}
	
	//找不到对应类型时返回默认的名称
	public String getRemindNameByType(int type, String defName){
		String remindName = defName;
		
		for(int i=0; i<mAllRemidType.size(); i++){
			if(mAllRemidType.get(i).type == type){
				remindName = mAllRemidType.get(i).sportName;
				break;
			}
		}
		
		return remindName;
	}
	
	public int getRemindIconIdByType(int type){
		// Unknown types fall back to the default icon.
		int resIconId = R.drawable.defoult_icon;
		
		for(int i=0; i<mAllRemidType.size(); i++){
			if(mAllRemidType.get(i).type == type){
				resIconId = mAllRemidType.get(i).resIconId;
				break;
			}
		}
		
		return resIconId;
	}
	
	//每两个字节为一组时间（时、分），格式化为 hh:mm 并以"\"分隔
	public static String RemindTimeFormat(byte times[]){
		String retStr = "";
		
		// The array must have an even length; an odd length throws at times[i + 1]. Example: {8,
		// 5, 21, 30} gives "08:05\21:30".
		for(int i=0; i<times.length; i+=2){
			if(!retStr.equals("")){
				retStr += "\\";
			}
			
			int hour	= times[i];
			int minute	= times[i+1];
			String shour	= hour<10 ? ("0"+hour) : (""+hour);
			String sminute	= minute<10 ? ("0"+minute) : (""+minute);
			retStr += (shour + ":" + sminute);
		}
		
		return retStr;
	}
	
	//以周的一天开始计算
	public static String RemindWeekFormat(Context context , byte weeks){
		String retStr = "";
		
		TLog.e("", "RemindWeekFormat...weeks = " + weeks);
		
		//7 1 2 3 4 5 6
		String weekName[] = {	context.getString(R.string.zhou_7),
				context.getString(R.string.zhou_1),
				context.getString(R.string.zhou_2),
				context.getString(R.string.zhou_3),
				context.getString(R.string.zhou_4),
				context.getString(R.string.zhou_5),
				context.getString(R.string.zhou_6)};
		//只有透过数据格式的转换获取到具体周的一天
		for(int i=0; i< 7; i++){
			TLog.e("", "RemindWeekFormat...(weeks >> i) = " + (weeks >> i));
			
			// Bit 0 maps to zhou_7 and bits 1 to 6 map to zhou_1 to zhou_6; weeks = 0x03 gives the
			// zhou_7 name, a backslash, then the zhou_1 name. Higher bits are never checked.
			if(((weeks >> i) & 1) == 1){
				if(!retStr.equals("")){
					retStr += "\\";
				}
				retStr += weekName[i];
			}
		}
		
		return retStr;
	}
}
