/*
 * Shows the details of one recorded sport session, all read from the launching Intent's extras:
 * duration, calorie cost, average heart rate, an exercise-intensity rating and a chart. onCreate
 * sets the title and optional header button, then initMainView fills four tiles and the chart in a
 * fixed order. initSportKeppTime stores beginTime and endTime, which initSportBm later passes to
 * the chart. initSportHeartRate fills ydqdLevel, which initSportYdqd then reads.
 */
package com.sh.xlshouhuan.hp_view.sub_view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.hp_view.HistoryDataActivity;
import com.sh.xlshouhuan.jigsaw_view.SportDetailsView;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;

public class History_btSport_Activity extends LocalActivity {

	public static String TAG = "History_btSport_Activity";
	/**
	 * Keys for the Intent extras read below; callers must store values under these names with the
	 * matching types (boolean, String or int).
	 */
	public static String SPORT_IS_SHOW_HISTROY_BTN = "SPORT_IS_SHOW_HISTROY_BTN";
	public static String SPORT_NAME = "SPORT_NAME";
	public static String SPORT_HEARTRATE_ARRAY = "SPORT_HEARTRATE_ARRAY";
	public static String SPORT_BEGIN_TIME = "SPORT_BEGIN_TIME";
	public static String SPORT_END_TIME = "SPORT_END_TIME";
	public static String SPORT_KLL_COST = "SPORT_KLL_COST";
	public static String SPORT_STEP_SPEED = "SPORT_STEP_SPEED";
	
	public static String SPORT_CUSTOM_SPORT = "SPORT_CUSTOM_SPORT";
	
	/**
	 * Containers from the layout; each one receives a single inflated tile.
	 */
	LinearLayout item_a = null;
	LinearLayout item_b = null;
	LinearLayout item_c = null;
	LinearLayout item_d = null;
	SportDetailsView sport_draw_details;
	
	/**
	 * Session bounds; their difference is shown as seconds. Set in initSportKeppTime and passed to
	 * the chart in initSportBm, so that method must run first.
	 */
	int beginTime = 0;
	int endTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_sport_details);
		initHeadBar();
		
		initMainView();
	}

	private void initHeadBar() {
		String sport_name = getIntent().getStringExtra(SPORT_NAME);
		setActivityTitle(sport_name);
		
		// The history button appears only when the extra is true; without the extra it stays
		// hidden.
		boolean isShow = getIntent().getBooleanExtra(SPORT_IS_SHOW_HISTROY_BTN, false);
		if(isShow){
			
			ImageView head_bar_fun_btn = (ImageView) findViewById(R.id.head_bar_fun_btn);
			head_bar_fun_btn.setImageResource(R.drawable.bt_sport_details_tohisroty);
			head_bar_fun_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(HistoryDataActivity.class);
					// After the history screen is launched, this activity ends.
					finish();
				}
			});
			head_bar_fun_btn.setVisibility(View.VISIBLE);
		}
		
	}

	private void initMainView(){
		item_a = (LinearLayout) findViewById(R.id.item_a);
		item_b = (LinearLayout) findViewById(R.id.item_b);
		item_c = (LinearLayout) findViewById(R.id.item_c);
		item_d = (LinearLayout) findViewById(R.id.item_d);
		sport_draw_details = (SportDetailsView) findViewById(R.id.sport_draw_details); //运动折线图
		
		// Order matters: duration sets beginTime and endTime for the chart, and heart rate fills
		// ydqdLevel before the intensity tile reads it.
		initSportKeppTime();
		initSportKllCost();
		initSportHeartRate();
		initSportYdqd();
		initSportBm();
	}

	private void initSportBm() {
		String rates = getIntent().getStringExtra(SPORT_HEARTRATE_ARRAY);
		String speeds = getIntent().getStringExtra(SPORT_STEP_SPEED);
		
		TLog.e("", "rates = "+rates);
		// Without heart-rate data the chart gets no data; speeds may still be null when passed on.
		if(rates == null){
			return;
		}
		sport_draw_details.setData(beginTime, endTime, rates, getMaxRate(),speeds);

		
	}
	
	/**
	 * Estimated maximum heart rate is 220 minus the age from the stored birthday, never below 170.
	 * Age 30 gives 190; age 60 would give 160 and is raised to 170.
	 */
	private int getMaxRate() {
		String birthday = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.birthday);
		TLog.e("", "getMaxRate birthday = "+birthday);
		return (220 - DateUtils.getAge(birthday) >= 170 ? 220 - DateUtils.getAge(birthday) : 170);
	}

	private void initSportKeppTime() {
		View item_layout = LayoutInflater.from(mContext).inflate(R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);
		
		item_icon.setImageResource(R.drawable.bt_sport_details_a);
		item_name.setText(mContext.getString(R.string.ZSC));
		
		// A missing extra reads as 0, so the duration shows "0s".
		beginTime = getIntent().getIntExtra(SPORT_BEGIN_TIME, 0);
		endTime = getIntent().getIntExtra(SPORT_END_TIME, 0);
		
		// Under 60 shows seconds only. Under 3660 shows minutes and seconds, so 3659 shows
		// "60min59s". From 3660 up shows hours and minutes, so 3725 shows "1h2min".
		float sport_keep_time = endTime - beginTime;
		TLog.e(TAG,"sleep,sport_keep_time = "+sport_keep_time);
		if(sport_keep_time < 60){
			int sec = (int) sport_keep_time;
			item_val.setText(sec+"s");
		}else if (sport_keep_time < 60*60+60) {
			int min = (int) (sport_keep_time/60);
			int sec = (int) (sport_keep_time%60);

			item_val.setText(min+"min"+sec+"s");
		}else{
			int hour = (int) (sport_keep_time / 3600);
			int min = (int) ((sport_keep_time % 3600)/60);
			item_val.setText(hour+"h"+min+"min");
		}
		// The unit view is hidden because the unit is already part of the value text.
		item_dw.setVisibility(View.GONE);
		
		
		item_a.addView(item_layout);
	}
	
	private void initSportKllCost() {
		View item_layout = LayoutInflater.from(mContext).inflate(R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);
		
		item_icon.setImageResource(R.drawable.bt_sport_details_b);
		item_name.setText(mContext.getString(R.string.KLLXH));
		
		// A missing extra shows 0.
		int kll_cost = getIntent().getIntExtra(SPORT_KLL_COST, 0);
		item_val.setText(kll_cost+"");
		item_dw.setText(mContext.getString(R.string.qian_ka));
		
		item_b.addView(item_layout);
	}
	
	private void initSportHeartRate() {
		
		View item_layout = LayoutInflater.from(mContext).inflate(R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);
		
		item_icon.setImageResource(R.drawable.bt_sport_details_c);
		item_name.setText(mContext.getString(R.string.PJXL));
		
		
		String rate = getIntent().getStringExtra(SPORT_HEARTRATE_ARRAY);
		TLog.e("", "rate = "+rate);
		int maxRate = getMaxRate();
		if(rate != null){
			// The hex string decodes to one sample per byte, read as unsigned 0–255 through the
			// &0xff masks below.
			byte [] allRate = FormatUtils.hexString2ByteArray(rate);

			int countVal = 0;
			int countNum = 0;
			for(int i = 0; i < allRate.length; i++){
				TLog.e("", "allRate["+i+"] = "+allRate[i]);
				// A 0xff byte marks a sample to skip; it counts toward neither the average nor any
				// zone.
				if((byte) 0xff == allRate[i]){
					TLog.i("", "pass to continue other");
					continue;
				}
				countVal = countVal + (allRate[i]&0xff);
				countNum ++;

				
				// Each sample is sorted into a zone by its fraction of maxRate. With maxRate 190,
				// a sample of 171 (0.90) lands in zone 0, and 150 (about 0.79) lands in zone 2.
				float val = (float) (allRate[i]&0xff)/maxRate;
				if(val >= 0.9f){
					ydqdLevel[0] += 1;
				}else if(val >= 0.8f){
					ydqdLevel[1] += 1;	
				}else if(val >= 0.7f){
					ydqdLevel[2] += 1;
				}else if(val >= 0.6f){
					ydqdLevel[3] += 1;
				}else{
					ydqdLevel[4] += 1;
				}

				
			}

			
			// Integer division truncates the average. If every sample is 0xff, countNum is 0 and
			// "0" is shown, which avoids dividing by zero.
			if(countNum > 0){
				item_val.setText(""+countVal/countNum);
			}else{
				item_val.setText("0");
			}
		}else{
			item_val.setText("0");
		}
		item_dw.setText(mContext.getString(R.string.danwei));
		
		item_c.addView(item_layout);
	}
	
	/**
	 * Sample counts per intensity zone, from index 0 (at least 90% of max) down to index 4 (below
	 * 60%). They stay all zero when there is no heart-rate extra.
	 */
	int [] ydqdLevel = new int [5];
	
	private void initSportYdqd() {
		View item_layout = LayoutInflater.from(mContext).inflate(R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);
		
		item_icon.setImageResource(R.drawable.bt_sport_details_d);
		item_name.setText(mContext.getString(R.string.yundongqiangdu));

		// The first threshold met wins, checking from the highest zone down. Counts are per zone
		// and not summed, so 5 samples in zone 0 give the top rating, while 4 there plus 9 in zone
		// 1 fall through to later checks.
		if(ydqdLevel[0]>= 5){
			item_val.setText(mContext.getString(R.string.feichanggao));
		}else if(ydqdLevel[1]>=10){
			item_val.setText(mContext.getString(R.string.gao));
		}else if(ydqdLevel[2]>=40){
			item_val.setText(mContext.getString(R.string.zhong));
		}else if(ydqdLevel[3]>=80){
			item_val.setText(mContext.getString(R.string.di));
		}else{
			item_val.setText(mContext.getString(R.string.feichangdi));
		}
		// The intensity tile has no unit, so the unit text is cleared.
		item_dw.setText("");
		
		item_d.addView(item_layout);
		
	}
	
}
