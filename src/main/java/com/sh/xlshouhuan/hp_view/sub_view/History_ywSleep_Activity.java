/*
 * Shows the detail page for one sleep record whose begin and end times, status string and
 * heart-rate string arrive as intent extras. onCreate reads the extras into fields. initMainView
 * then hands all four to the SleepDetailsView chart and builds one summary row per container,
 * item_a to item_f, each row inflated from hp_sport_details_item. The deep, getWeakSleepMin and
 * light durations come from SleepDataBase parsing sleepStatus, and their sum drives the
 * total-duration row, so those three rows must be built before it. Both heart-rate rows show the
 * mean parsed from heartRates.
 */
package com.sh.xlshouhuan.hp_view.sub_view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.db_entities.SleepDataBase;
import com.sh.xlshouhuan.jigsaw_view.SleepDetailsView;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;

public class History_ywSleep_Activity extends LocalActivity {
	public static String TAG = "History_ywSleep_Activity";
	
	/**
	 * Extra keys shared with the list screen, whose adapter writes these same constants into the
	 * intent before starting this activity.
	 */
	public static String SLEEP_TIME_BEGIN = "SLEEP_TIME_BEGIN";
	public static String SLEEP_TIME_END = "SLEEP_TIME_END";
	
	public static String SLEEP_STATUS = "SLEEP_STATUS";
	public static String SLEEP_RATE = "SLEEP_RATE";
	
	/**
	 * Filled from the intent in onCreate before initMainView reads them. The ints default to 0,
	 * and the strings are null when the extra is absent.
	 */
	SleepDetailsView sleep_draw_details;
	int beginTime;
	int endTime;
	String sleepStatus;
	String heartRates;
	
	
	/**
	 * Containers from hp_sleep_details, each receiving exactly one inflated row: a the total
	 * duration, b getDeepSleepMin, c getWeakSleepMin, d getQianduSleepMin, and e and f the mean
	 * heart rate.
	 */
	LinearLayout item_a ;
	LinearLayout item_b ;
	LinearLayout item_c ;
	LinearLayout item_d ;
	LinearLayout item_e ;
	LinearLayout item_f ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_sleep_details);
		setActivityTitle(mContext.getString(R.string.sleep_quality));
		setActivityTitleBkColor(R.color.zise_aa);
		
		// The extras must be read before initMainView, which passes these fields to the chart and
		// to every row builder.
		beginTime = getIntent().getIntExtra(SLEEP_TIME_BEGIN, 0);
		endTime = getIntent().getIntExtra(SLEEP_TIME_END, 0);
		
		sleepStatus = getIntent().getStringExtra(SLEEP_STATUS);
		heartRates = getIntent().getStringExtra(SLEEP_RATE);
		
		initMainView();
	}

	private void initMainView() {
		item_a = (LinearLayout) findViewById(R.id.item_a);
		item_b = (LinearLayout) findViewById(R.id.item_b);
		item_c = (LinearLayout) findViewById(R.id.item_c);
		item_d = (LinearLayout) findViewById(R.id.item_d);
		item_e = (LinearLayout) findViewById(R.id.item_e);
		item_f = (LinearLayout) findViewById(R.id.item_f);
		
		
		sleep_draw_details = (SleepDetailsView) findViewById(R.id.sleep_draw_details);
		
		sleep_draw_details.setSleepData(beginTime, endTime, sleepStatus, heartRates);
		// invalidate requests a redraw so the chart draws with the data just set.
		sleep_draw_details.invalidate();
		
		TLog.i("", "睡眠心率数据:" + heartRates);

		// Each duration builder returns the minutes it displayed, so the total is deep plus
		// getWeakSleepMin plus light minutes. initSleepKeepTime has to run after all three because
		// it receives only their sum.
		float wholeSleepMin = initSleepDeep();
		wholeSleepMin += initSleepAWeek();
		wholeSleepMin += initSleepLight();
		initSleepKeepTime(wholeSleepMin);
		
		initSleepRate1();
		initSleepRate2();
		
	}

	// 睡眠时长
	private void initSleepKeepTime(float wholeSleepMin) {
		View item_layout = LayoutInflater.from(mContext).inflate(
				R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout
				.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);

		item_icon.setImageResource(R.drawable.history_yw_a);
		item_name.setText(mContext.getString(R.string.ZSC));
		
		TLog.e(TAG, "sleep,wholeSleepMin = " + wholeSleepMin );
		
		// Under 60 the value is cast down, so 45.7 shows "45min". From 60 up to 3659 it is split
		// into hours and remainder, so 135 gives 2 and 15, shown as "2h15min". At 3660 or more
		// neither branch sets any text, and item_val keeps whatever the layout holds.
		if(wholeSleepMin < 60 ){
			int min = (int)wholeSleepMin;
			item_val.setText(min + "min");
		}else if(wholeSleepMin < 3660){
			int hour = (int) (wholeSleepMin / 60);
			int min = (int) (wholeSleepMin % 60);
			item_val.setText(hour + "h" + min + "min");
		}
		
		// The unit view is hidden because the unit is already written into the value text.
		item_dw.setVisibility(View.GONE);

		item_name.setTextColor(Color.BLACK);
		item_val.setTextColor(Color.BLACK);
		item_dw.setTextColor(Color.BLACK);
		item_a.addView(item_layout);
	}

	// 深睡时长
	private float initSleepDeep() {
		View item_layout = LayoutInflater.from(mContext).inflate(
				R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout
				.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);

		item_icon.setImageResource(R.drawable.shendushuimian2);
		item_name.setText(mContext.getString(R.string.deep_times2));

		float sport_keep_time = SleepDataBase.getDeepSleepMin(sleepStatus);
		// Same split as the total row: 90 minutes shows "1h30min".
		if(sport_keep_time < 60 ){
			int min = (int)sport_keep_time;
			item_val.setText(min + "min");
		}else if(sport_keep_time < 3660){
			int hour = (int) (sport_keep_time / 60);
			int min = (int) (sport_keep_time % 60);
			item_val.setText(hour + "h" + min + "min");
		}
		
		item_dw.setVisibility(View.GONE);

		item_name.setTextColor(Color.BLACK);
		item_val.setTextColor(Color.BLACK);
		item_dw.setTextColor(Color.BLACK);
		item_b.addView(item_layout);
		
		// Returned so initMainView can add it to the total shown in item_a.
		return sport_keep_time;
	}

	// 无睡时长
	private float initSleepAWeek() {
		
		View item_layout = LayoutInflater.from(mContext).inflate(
				R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout
				.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);

		item_icon.setImageResource(R.drawable.history_yw_c);
		item_name.setText(mContext.getString(R.string.no_sleep));
		
		// Minutes from getWeakSleepMin, formatted like the other duration rows and returned for
		// the total.
		float sport_keep_time = SleepDataBase.getWeakSleepMin(sleepStatus);
		if(sport_keep_time < 60 ){
			int min = (int)sport_keep_time;
			item_val.setText(min + "min");
		}else if(sport_keep_time < 3660){
			int hour = (int) (sport_keep_time / 60);
			int min = (int) (sport_keep_time % 60);
			item_val.setText(hour + "h" + min + "min");
		}
		
		item_dw.setVisibility(View.GONE);

		item_name.setTextColor(Color.BLACK);
		item_val.setTextColor(Color.BLACK);
		item_dw.setTextColor(Color.BLACK);
		item_c.addView(item_layout);
		
		return sport_keep_time;
	}

	// 浅睡时长
	private float initSleepLight() {
		View item_layout = LayoutInflater.from(mContext).inflate(
				R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout
				.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);

		item_icon.setImageResource(R.drawable.qiandushuimian2);
		item_name.setText(mContext.getString(R.string.light_time2));
		
		// Light-sleep minutes use the same formatting and are returned for the total as well.
		float sport_keep_time = SleepDataBase.getQianduSleepMin(sleepStatus);
		if(sport_keep_time < 60 ){
			int min = (int)sport_keep_time;
			item_val.setText(min + "min");
		}else if(sport_keep_time < 3660){
			int hour = (int) (sport_keep_time / 60);
			int min = (int) (sport_keep_time % 60);
			item_val.setText(hour + "h" + min + "min");
		}
		
		item_dw.setVisibility(View.GONE);

		item_name.setTextColor(Color.BLACK);
		item_val.setTextColor(Color.BLACK);
		item_dw.setTextColor(Color.BLACK);
		item_d.addView(item_layout);
		
		return sport_keep_time;
	}

	// 平均心率
	private void initSleepRate1() {
		
		View item_layout = LayoutInflater.from(mContext).inflate(
				R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout
				.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);

		item_icon.setImageResource(R.drawable.history_yw_e);
		item_name.setText(mContext.getString(R.string.PJXL));
		
		item_name.setTextColor(Color.BLACK);
		
		// The mean from getMeanHeartRate is printed as a plain integer, with the danwei string as
		// its unit.
		int sport_keep_time = SleepDataBase.getMeanHeartRate(heartRates);
		item_val.setText("" + sport_keep_time);
		item_dw.setText(mContext.getString(R.string.danwei));

		item_val.setTextColor(Color.BLACK);
		item_dw.setTextColor(Color.BLACK);
		item_e.addView(item_layout);
	}
	
	// 平均心率（不显示图标和名称）
	private void initSleepRate2() {
		
		View item_layout = LayoutInflater.from(mContext).inflate(
				R.layout.hp_sport_details_item, null, false);
		ImageView item_icon = (ImageView) item_layout
				.findViewById(R.id.item_icon);
		TextView item_name = (TextView) item_layout.findViewById(R.id.item_name);
		TextView item_val = (TextView) item_layout.findViewById(R.id.item_val);
		TextView item_dw = (TextView) item_layout.findViewById(R.id.item_dw);

		// Only the value and unit stay visible here, because the same mean is shown again in
		// item_f without an icon or name.
		item_icon.setVisibility(View.GONE);
		item_name.setVisibility(View.GONE);
	
		int sport_keep_time = SleepDataBase.getMeanHeartRate(heartRates);
		item_val.setText("" + sport_keep_time);
		item_dw.setText(mContext.getString(R.string.danwei));

		item_val.setTextColor(Color.BLACK);
		item_dw.setTextColor(Color.BLACK);
		item_f.addView(item_layout);
	}
}
