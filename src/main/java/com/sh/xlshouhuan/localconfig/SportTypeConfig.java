/*
 * Maps the sport type codes read from the wristband (0 to 7) to an icon and a name from resources.
 * A single shared instance is kept, but getInstance rebuilds it whenever the stored "language"
 * value differs from the current display language, so the names follow the locale. Lookups scan
 * the list and fall back to the unknown icon or name when no type matches.
 */
package com.sh.xlshouhuan.localconfig;

import android.content.Context;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 读写手环数据时，类型的对照关系
 * */
public class SportTypeConfig {
	private static String TAG = "UserInfoConfig";
	
	private static SportTypeConfig mSportTypeConfig = null;
	private class stSport{
		int type;
		int resIconId;
		String sportName;
	}
	private Context mContext;
	private List<stSport> mAllSportType = new ArrayList<stSport>();
	/**
	 * Type 7 is given the same unknown icon that getSportIcon uses as its fallback.
	 */
	private SportTypeConfig(Context c){
		mContext = c;
		
		stSport data = new stSport();
		data.type = 0;
		data.resIconId = R.drawable.sport_new_jingxi;
		data.sportName = mContext.getString(R.string.jingxi);
		mAllSportType.add(data);
		
		data = new stSport();
		data.type = 1;
		data.resIconId = R.drawable.sport_1_tubu;
		data.sportName = mContext.getString(R.string.walk);
		mAllSportType.add(data);
		
		data = new stSport();
		data.type = 2;
		data.resIconId = R.drawable.sport_2_paobu;
		data.sportName = mContext.getString(R.string.run);
		mAllSportType.add(data);
		
		data = new stSport();
		data.type = 3;
		data.resIconId = R.drawable.sport_3_pashan;
		data.sportName = mContext.getString(R.string.climb_mountain);
		mAllSportType.add(data);
		
		data = new stSport();
		data.type = 4;
		data.resIconId = R.drawable.sport_4_qiulei;
		data.sportName = mContext.getString(R.string.ball_game);
		mAllSportType.add(data);
		
		data = new stSport();
		data.type = 5;
		data.resIconId = R.drawable.sport_5_liliang;
		data.sportName = mContext.getString(R.string.muscular_training);
		mAllSportType.add(data);
		
		data = new stSport();
		data.type = 6;
		data.resIconId = R.drawable.sport_6_youyang;
		data.sportName = mContext.getString(R.string.aerobic_exercise);
		mAllSportType.add(data);
		
		data = new stSport();
		data.type = 7;
		data.resIconId = R.drawable.sport_0_unknow;
		data.sportName = mContext.getString(R.string.sport_unknow);
		mAllSportType.add(data);
	}
	//语言改变时重新创建，以便名称随语言更新
	public static SportTypeConfig getInstance(Context c){
		if(mSportTypeConfig == null){
			mSportTypeConfig = new SportTypeConfig(c);
		}else{
			// If the stored value is missing or never equals the display language, a new table is
			// built on every call.
			Object language = SpUtils.get(c, "language", null);
			String displayLanguage = Locale.getDefault().getDisplayLanguage();
			if(!displayLanguage.equals(language)) {
				mSportTypeConfig = new SportTypeConfig(c);
			}
		}
		return mSportTypeConfig;
	}
	
	public int getSportIcon(int sporttype){
		// Any type other than 0 to 7 gets the unknown icon.
		int resIconId = R.drawable.sport_0_unknow;
		
		for(int i=0; i<mAllSportType.size(); i++){
			if(mAllSportType.get(i).type == sporttype){
				resIconId = mAllSportType.get(i).resIconId;
				break;
			}
		}
		
		return resIconId;
	}
	
	public String getSportName(int sporttype){
		// The fallback text comes from the context saved when the table was built, not from the
		// caller.
		String sportName = mContext.getString(R.string.unknow_type);
		
		for(int i=0; i<mAllSportType.size(); i++){
			if(mAllSportType.get(i).type == sporttype){
				sportName = mAllSportType.get(i).sportName;
				break;
			}
		}
		
		return sportName;
	}
	
	public int getCount(){
		return  mAllSportType.size();
	}
}
