/*
 * Builds and shows one sub-view's trend charts: a bar list of step counts and a bar list of sleep
 * minutes, each bucketed by day, week or month according to the type fixed at construction. It
 * also has static methods that upload the current week's and today's totals. The constructor binds
 * the views and adapters and passes the real bar height to the adapters after the first layout.
 * show, showBaitianData and showYewanData switch which list is visible and dispatch on mType to a
 * builder. Each builder reads records from LocalDataBaseUtils, groups them into buckets and finds
 * one shared maximum for scaling. It fills its adapter only while the adapter is empty, so later
 * calls redisplay the cached bars and the year label kept in mBt_yearShow or mHy_yearShow.
 */
package com.sh.xlshouhuan.hp_view.sub_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.ce_view.sub_attention.BaitianAdapter;
import com.sh.xlshouhuan.ce_view.sub_attention.HeiyeAdapter;
import com.sh.xlshouhuan.db_entities.DayActivtyData;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.db_entities.SleepDataBase;
import com.sh.xlshouhuan.hp_view.TrendDataActivity;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.hlistview.HorizontalListView;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaWebResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("SimpleDateFormat") public class TrendSubDataView 
{
	private static final String TAG = "TrendSubDataView";
    private TrendDataActivity mTrendDataActivity;
	
    /**
     * Day mode covers today plus this many earlier days, so the day builders always add seven
     * items.
     */
    public final static int SHOW_DAY_TREND_COUNT   = 6; //默认显示趋势的，天数
    /**
     * Week mode covers the current week plus this many earlier weeks, so the week builders always
     * add four items.
     */
    public final static int SHOW_WEEK_TREND_COUNT  = 3; //默认显示趋势的，周数
    
    /**
     * Matched against mType by both dispatchers; any other value only changes the visibility of
     * unit_sleep and draws nothing.
     */
    public final static int SHOW_DAY_TREND   = 0; //趋势显示--按天
    public final static int SHOW_WEEK_TREND  = 1; //趋势显示--按周
    public final static int SHOW_MOUTH_TREND = 2; //趋势显示--按月
    
	
    View unit_sleep;
	ImageView btn_baitian;
	ImageView btn_heiye;
	
	TextView  date_show;
	/**
	 * Year labels are built once per chart by the builders and written to date_show on every later
	 * call, so each chart keeps its own label across switches.
	 */
	String mBt_yearShow = "";
	String mHy_yearShow = "";
	/**
	 * -1 until a chart is first shown, then 1 after a step builder runs and 2 after a sleep
	 * builder runs; show() uses -1 to pick the default chart once.
	 */
	int mCurrentShow = -1;
	
	View      baitian_image_list_layout;
	View      heiye_image_list_layout;
	HorizontalListView baitian_image_list;
	BaitianAdapter     mBaitianAdapter;
	HorizontalListView heiye_image_list;
	HeiyeAdapter       mHeiyeAdapter;
	
	ImageView btn_baitian_head;
	ImageView btn_heiye_head;
	ImageView btn_heiye2;
	
	/**
	 * Fixed for the life of the instance, so only one of the day, week or month builders ever
	 * fills each adapter and label.
	 */
	int mType = -1;
	public TrendSubDataView(TrendDataActivity act,View mainView,int type)
	{
		this.mTrendDataActivity = act;
		this.mType = type;
		
		unit_sleep = mainView.findViewById(R.id.sleep_unit);
		btn_baitian = (ImageView)mainView.findViewById(R.id.btn_baitian);
		btn_heiye   = (ImageView)mainView.findViewById(R.id.btn_heiye);
		date_show   = (TextView)mainView.findViewById(R.id.date_show);
		
		baitian_image_list_layout = mainView.findViewById(R.id.baitian_image_list_layout);
		heiye_image_list_layout   = mainView.findViewById(R.id.heiye_image_list_layout);
		
		baitian_image_list = (HorizontalListView)mainView.findViewById(R.id.baitian_image_list);
		// The list may not have been measured yet when this runs, so this height can be 0; the
		// layout listener below passes the measured height to the adapter later.
		mBaitianAdapter    = new BaitianAdapter(mTrendDataActivity,baitian_image_list.getMeasuredHeight());
		baitian_image_list.setAdapter(mBaitianAdapter);
		
		heiye_image_list   = (HorizontalListView)mainView.findViewById(R.id.heiye_image_list);
		mHeiyeAdapter    = new HeiyeAdapter(mTrendDataActivity,heiye_image_list.getMeasuredHeight());
		heiye_image_list.setAdapter(mHeiyeAdapter);
		
		ViewTreeObserver vto = baitian_image_list.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		        @Override 
		        public void onGlobalLayout() { 
		        	// The listener removes itself before doing anything else, so only the first
		        	// completed layout sets the height, and both adapters get the step list's
		        	// height.
		        	baitian_image_list.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		            int h = baitian_image_list.getHeight();
		            mBaitianAdapter.initWH(h);
		            mHeiyeAdapter.initWH(h);
		        } 
		}); 
	}
	
	public void show()
	{
		// Only the first call draws a chart, and it picks the step chart; later calls leave the
		// chart that is already showing.
		if(-1 == mCurrentShow)
		{
			showBaitianData();
		}
		
	}
	
	public void showBaitianData()
	{
		// INVISIBLE keeps the unit view's space in the layout, while showYewanData makes it
		// visible again.
		unit_sleep.setVisibility(View.INVISIBLE);
		if(mType == this.SHOW_DAY_TREND)//日
			this.showBaitianData_day();
		else if(this.SHOW_WEEK_TREND == mType)
			this.showBaitianData_week();
		else if(this.SHOW_MOUTH_TREND == mType)
			this.showBaitianData_mouth();
	}
	
	public void showYewanData()
	{
		// Same dispatch as showBaitianData, but it goes to the sleep builders and shows the sleep
		// unit view.
		unit_sleep.setVisibility(View.VISIBLE);
		if(mType == this.SHOW_DAY_TREND)//日
			this.showYewanData_day();
		else if(this.SHOW_WEEK_TREND == mType)
			this.showYewanData_week();
		else if(this.SHOW_MOUTH_TREND == mType)
			this.showYewanData_mouth();
	}

	
	private void showBaitianData_day()
	{
		this.mCurrentShow = 1;
		// The label is cleared here and set again at the end from mBt_yearShow, which the block
		// below may extend.
		date_show.setText("");
		heiye_image_list_layout.setVisibility(View.GONE);
		baitian_image_list_layout.setVisibility(View.VISIBLE);
		
		// Bars are built only when the adapter is empty, so switching back later shows the cached
		// items and does not read records added since.
		if(mBaitianAdapter.getCount() == 0)
		{
			Date todayD = DateUtils.getTodayNYR(null);
			// The range is six days before today through today. The while loop below runs until
			// compareTo returns 1, meaning beginD is after todayD, which gives exactly seven
			// items.
			Date beginD = DateUtils.getThedayBeginDate(todayD, -1*SHOW_DAY_TREND_COUNT);
			List<DayActivtyData> allData = LocalDataBaseUtils.getInstance(mTrendDataActivity).getBaitianData(beginD, todayD);
			int i;
			int maxStep = 0;
			// maxStep is the largest single-day count among the fetched records and goes with
			// every item, so all bars are scaled against one top value; it stays 0 when there are
			// no records.
			for(i = allData.size() - 1;i >= 0;i--)
			{
				if(maxStep < allData.get(i).stepCount)
					maxStep = allData.get(i).stepCount;
			}
			
			i = 0;
			// For each day, the search starts at index i and looks for a record whose date is
			// exactly equal to beginD, so a day without a record becomes a zero bar. Because the
			// match must be exact, stored dates must carry the same time of day as those DateUtils
			// generates.
			while(1 != beginD.compareTo(todayD))
			{
				int stepCountTmp = 0;
				for(int r = i;r < allData.size();r++)
				{
					DayActivtyData data = allData.get(r);
					if(0 == data.date.compareTo(beginD))
					{
						i++;
						stepCountTmp = data.stepCount;
						break;
					}
				}
				
				mBaitianAdapter.addDayItem(beginD,stepCountTmp,maxStep);
				beginD = DateUtils.getThedayBeginDate(beginD, 1);
			}
			
			if(allData.size() > 0)
			{//设置年份显示的问题
				// The label takes the years of the first and last fetched records. For example,
				// first 2023 and last 2024 gives "2023" and then "2024 - 2023"; equal years leave
				// a single year.
				Date theDate_b = allData.get(0).date;
				Calendar cal = Calendar.getInstance();
				cal.setTime(theDate_b);
				String currentYear = "" + cal.get(Calendar.YEAR);
				if(!mBt_yearShow.contains(currentYear))
				{
					if(mBt_yearShow.equals(""))
						mBt_yearShow = currentYear;
					else
						mBt_yearShow = currentYear + " - " + mBt_yearShow;
				}
				
				Date theDate_e = allData.get(allData.size() - 1).date;
				cal.setTime(theDate_e);
				currentYear = "" + cal.get(Calendar.YEAR);
				if(!mBt_yearShow.contains(currentYear))
				{
					if(mBt_yearShow.equals(""))
						mBt_yearShow = currentYear;
					else
						mBt_yearShow = currentYear + " - " + mBt_yearShow;
				}
				
				// The contains check stops the year word from being appended twice if this block
				// runs again.
				if(!mBt_yearShow.contains(mTrendDataActivity.getString(R.string.year)))
					mBt_yearShow += " " + mTrendDataActivity.getString(R.string.year);
			}
		}
		date_show.setText(mBt_yearShow);
		mBaitianAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the week number DateUtils gives to the last second of the year; the week builders
	 * treat it as the highest week number before they wrap back to 1.
	 */
	public int getMaxWeekNumOfYear(int year)
	{
		Calendar c = new GregorianCalendar();   
	    c.set(year, Calendar.DECEMBER, 31, 23, 59, 59);   
	    return DateUtils.getWeekOfYear(c.getTime());
	}
	/**
	 * Reads the four-digit year of the date by formatting it with "yyyy" and parsing the text back
	 * to an int.
	 */
	public int getYearOfBeginDate(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return Integer.parseInt(sdf.format(date)); 
	}
	
	/**
	 * Holds one bucket of step totals. -1 in weekOfYear or monthOfYear means unset, and theDate
	 * stays null unless a later record closed this bucket's run.
	 */
	private class stBaitianData{
		int  weekOfYear = -1;
		int  monthOfYear = -1;
		int  stepCount;
		Date theDate = null;
	};
	private void showBaitianData_week()
	{
		this.mCurrentShow = 1;
		date_show.setText("");
		heiye_image_list_layout.setVisibility(View.GONE);
		baitian_image_list_layout.setVisibility(View.VISIBLE);
		if(mBaitianAdapter.getCount() == 0)
		{
			Date todayD = DateUtils.getTodayNYR(null);
			int dayOfWeek = DateUtils.getDayOfWeek(todayD);
			// The start is the first day of the week three weeks back. For example, getDayOfWeek
			// of 3 gives an offset of -(21+3)+1 = -23: two days back to this week's start, then 21
			// more.
			Date beginD = DateUtils.getThedayBeginDate(todayD, -1*(7*SHOW_WEEK_TREND_COUNT + dayOfWeek) + 1);
			
			int beginYear = this.getYearOfBeginDate(beginD);
			int beginMaxWeeks = this.getMaxWeekNumOfYear(beginYear);
			List<DayActivtyData> allData = LocalDataBaseUtils.getInstance(mTrendDataActivity).getBaitianData(beginD, todayD);
			
			int i;//加入每周的数据
			List<stBaitianData> allWeekData = new ArrayList<stBaitianData>();
			
			int beginWeek = DateUtils.getWeekOfYear(beginD);
			int maxStep = 0;
			int m = 0;
			int weekIndex = beginWeek;
			// Four weeks, starting at beginWeek. When the number passes beginMaxWeeks it restarts
			// at 1; for example, a start at 51 with a maximum of 52 gives weeks 51, 52, 1, 2.
			for(i = 0;i < SHOW_WEEK_TREND_COUNT + 1;i++)
			{
				// 跨年度时，某一年是 52 或 53 周
				if(weekIndex > beginMaxWeeks)//判断自动继续下一年了
				{
					weekIndex = 1;
				}
				stBaitianData weekData = new stBaitianData();
				weekData.weekOfYear = weekIndex;
				boolean isHaveData = false;
				// The cursor m is shared by all weeks. Each week takes the run of consecutive
				// records with its week number and stops at the first one that differs, which then
				// starts a later week's run, so this grouping depends on allData being in date
				// order.
				while(m < allData.size())
				{
					int rWeek = DateUtils.getWeekOfYear(allData.get(m).date);
					if(rWeek == weekIndex)
					{
						isHaveData = true;
						weekData.stepCount += allData.get(m).stepCount;
						m++;
					}
					else
					{
						if(isHaveData)
						{
							// theDate becomes the date of the record that ended the run, which
							// lies in a later week; it is used only for the year label.
							weekData.theDate = allData.get(m).date;
							if(maxStep < weekData.stepCount)
								maxStep = weekData.stepCount;
						}
						break;
					}
				}
				allWeekData.add(weekData);
				
				weekIndex ++;
			}
			
			
			int size = allWeekData.size();
			if(size > 0)
			{
				// A week whose run ends because the records ran out never reaches the else branch,
				// so the last week's total is compared with maxStep here.
				if(maxStep < allWeekData.get(size - 1).stepCount)
					maxStep = allWeekData.get(size - 1).stepCount;
			}
			
			for(i = 0;i < allWeekData.size();i++)
			{
				mBaitianAdapter.addWeekItem(allWeekData.get(i).weekOfYear,allWeekData.get(i).stepCount,maxStep);
				
				if(null != allWeekData.get(i).theDate)
				{
					Calendar cal = Calendar.getInstance();
					cal.setTime(allWeekData.get(i).theDate);
					String currentYear = "" + cal.get(Calendar.YEAR);
					// Each year not yet in the label is added in front. For example, buckets
					// closed in 2023 and then 2024 give "2024 - 2023".
					if(!mBt_yearShow.contains(currentYear))
					{
						if(mBt_yearShow.equals(""))
							mBt_yearShow = currentYear;
						else
							mBt_yearShow = currentYear + " - " + mBt_yearShow;
					}
				}
			}
			
			// The year word is appended whenever the label is non-empty; this block runs only
			// while the adapter is empty.
			if(!mBt_yearShow.equals(""))
				mBt_yearShow += " " + mTrendDataActivity.getString(R.string.year);
		}
		
		date_show.setText(mBt_yearShow);
		mBaitianAdapter.notifyDataSetChanged();
	}

	private void showBaitianData_mouth()
	{
		this.mCurrentShow = 1;
		date_show.setText("");
		heiye_image_list_layout.setVisibility(View.GONE);
		baitian_image_list_layout.setVisibility(View.VISIBLE);
		
		if(mBaitianAdapter.getCount() == 0)
		{
			Date todayD = DateUtils.getTodayNYR(null);
			// The start is January 1 of this year. For example, a day of year of 45 gives an
			// offset of -44.
			int dayOfYear = DateUtils.getDayOfYear(todayD);
			
			//从今年的 1 月 1 日开始
			Date beginD = DateUtils.getThedayBeginDate(todayD, -1*dayOfYear + 1);
			
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(beginD);
			String currentYearBeg = "" + cal.get(Calendar.YEAR);
			cal.setTime(todayD);
			String currentYearEnd = "" + cal.get(Calendar.YEAR);
			
			// Both dates lie in the same year, so this normally sets a single year, and it
			// replaces any earlier text.
			if(currentYearBeg.equals(currentYearEnd))
				mBt_yearShow = currentYearBeg;
			else
				mBt_yearShow = currentYearBeg + "-" + currentYearEnd;
			
			int i;
			List<DayActivtyData> allData = LocalDataBaseUtils.getInstance(mTrendDataActivity).getBaitianData(beginD, todayD);
			
			//加入每月的数据
			List<stBaitianData> allMonthData = new ArrayList<stBaitianData>();
			
			int beginMonth = DateUtils.getMonthOfYear(beginD);
			int endMonth   = DateUtils.getMonthOfYear(todayD);
			int maxStep = 0;
			int m = 0;
			TLog.e("","yyy, showBaitianData_mouth, allData.size() = " + allData.size());
			TLog.e("","yyy, showBaitianData_mouth, todayD = " + todayD.toString());
			TLog.e("","yyy, showBaitianData_mouth, beginD = " + beginD.toString());
			
			// One bucket per month from January to the current month; for example, in March that
			// is three items, and a month without records gets a zero bar.
			for(int monthIndex = beginMonth;monthIndex <= endMonth;monthIndex++)
			{
				TLog.e("","yyy, showBaitianData_mouth, read = " + m + "; monthIndex = " + monthIndex);
				
				stBaitianData monthData = new stBaitianData();
				monthData.monthOfYear = monthIndex;
				boolean isHaveData = false;
				// Records are consumed in order with the same run logic as the week builder, using
				// the cursor m and comparing month numbers.
				while(m < allData.size())
				{
					int rWeek = DateUtils.getMonthOfYear(allData.get(m).date);
					TLog.e("","yyy, showBaitianData_mouth, day = " + allData.get(m).date.toString());
					TLog.e("","yyy, showBaitianData_mouth, day_stepCount = " + allData.get(m).stepCount);
					TLog.e("","yyy, showBaitianData_mouth, rWeek = " + rWeek);
					if(rWeek == monthIndex)
					{
						isHaveData = true;
						monthData.stepCount += allData.get(m).stepCount;
						m++;
					}
					else
					{
						if(isHaveData)
						{
							monthData.theDate = allData.get(m).date;
							if(maxStep < monthData.stepCount)
								maxStep = monthData.stepCount;
						}
						break;
					}
				}
				
				allMonthData.add(monthData);
			}
			
			int size = allMonthData.size();
			// Every month's total is checked here, including those whose runs ended because the
			// records ran out, so the maximum covers all buckets.
			for(int ss = 0;ss < size;ss++)
			{
				if(maxStep < allMonthData.get(ss).stepCount)
					maxStep = allMonthData.get(ss).stepCount;
			}
			TLog.e("","yyy, showBaitianData_mouth, maxStep = " + maxStep);
			
			for(i = 0;i < allMonthData.size();i++)
			{
				mBaitianAdapter.addMonthItem(allMonthData.get(i).monthOfYear,allMonthData.get(i).stepCount,maxStep);
				TLog.e("","zhangsan:" + allMonthData.get(i).monthOfYear + allMonthData.get(i).stepCount + maxStep);
			}
				
			
			
			if(!mBt_yearShow.equals(""))
				mBt_yearShow += " " + mTrendDataActivity.getString(R.string.year);
		}
		
		date_show.setText(mBt_yearShow);
		mBaitianAdapter.notifyDataSetChanged();
	}
	
	private void showYewanData_day()
	{
		this.mCurrentShow = 2;
		date_show.setText("");
		baitian_image_list_layout.setVisibility(View.GONE);
		heiye_image_list_layout.setVisibility(View.VISIBLE);
		
		// Same caching rule as the step chart: sleep bars are built once, while mHeiyeAdapter is
		// empty.
		if(mHeiyeAdapter.getCount() == 0)
		{
			Date todayD = DateUtils.getTodayNYR(null);
			Date beginD = DateUtils.getThedayBeginDate(todayD, -1*SHOW_DAY_TREND_COUNT);
			List<SleepDataBase> allData = 
					LocalDataBaseUtils.getInstance(mTrendDataActivity).getSleepData(beginD, todayD);
			
			int i;
			int deepSleepMin = 0;
			int qianduSleepMin = 0;
			int weakSleepMin = 0;
			int maxStep = 0;
			// The maximum is the largest single value among deep, qiandu and weak minutes of any
			// record, so all three bars of every day share one scale.
			for(i = allData.size() - 1;i >= 0;i--)
			{
				if(maxStep < allData.get(i).getDeepSleepMin())
					maxStep = allData.get(i).getDeepSleepMin();
				
				if(maxStep < allData.get(i).getQianduSleepMin())
					maxStep = allData.get(i).getQianduSleepMin();
				
				if(maxStep < allData.get(i).getWeakSleepMin())
					maxStep = allData.get(i).getWeakSleepMin();
			}
			
			i = 0;
			while(1 != beginD.compareTo(todayD))
			{
				deepSleepMin = 0;
				qianduSleepMin = 0;
				weakSleepMin = 0;
				
				// Same forward search with an exact date match as in the step day builder; a day
				// without a record adds three zero values.
				for(int r = i;r < allData.size();r++)
				{
					SleepDataBase data = allData.get(r);
					if(0 == data.date.compareTo(beginD))
					{
						i++;
						deepSleepMin   = data.getDeepSleepMin();
						qianduSleepMin = data.getQianduSleepMin();
						weakSleepMin   = data.getWeakSleepMin();
						break;
					}
				}
				mHeiyeAdapter.addDayItem(beginD,deepSleepMin,qianduSleepMin,weakSleepMin,maxStep);
				beginD = DateUtils.getThedayBeginDate(beginD, 1);
			}
			if(allData.size() > 0)
			{
				Date theDate_b = allData.get(0).date;
				Calendar cal = Calendar.getInstance();
				cal.setTime(theDate_b);
				String currentYear = "" + cal.get(Calendar.YEAR);
				if(!mHy_yearShow.contains(currentYear))
				{
					if(mHy_yearShow.equals(""))
						mHy_yearShow = currentYear;
					else
						mHy_yearShow = currentYear + " - " + mHy_yearShow;
				}
				
				Date theDate_e = allData.get(allData.size() - 1).date;
				cal.setTime(theDate_e);
				currentYear = "" + cal.get(Calendar.YEAR);
				if(!mHy_yearShow.contains(currentYear))
				{
					if(mHy_yearShow.equals(""))
						mHy_yearShow = currentYear;
					else
						mHy_yearShow = currentYear + " - " + mHy_yearShow;
				}
				
				// Unlike the step day builder, there is no check for the year word, so it is
				// appended once per build; a build happens only on an empty adapter.
				if(!mHy_yearShow.equals(""))
					mHy_yearShow += " " + mTrendDataActivity.getString(R.string.year);
			}
		}
		date_show.setText(mHy_yearShow);
		mHeiyeAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds one bucket of sleep totals: deep, light and aweek are sums of getDeepSleepMin,
	 * getQianduSleepMin and getWeakSleepMin.
	 */
	public class stYewanData{
		int  weekOfYear = -1;
		int  monthOfYear = -1;
		int  deep;
		int  light;
		int  aweek;
		Date theDate;
	};
	private void showYewanData_week()
	{
		this.mCurrentShow = 2;
		date_show.setText("");
		baitian_image_list_layout.setVisibility(View.GONE);
		heiye_image_list_layout.setVisibility(View.VISIBLE);
		
		if(mHeiyeAdapter.getCount() == 0)
		{
			Date todayD = DateUtils.getTodayNYR(null);			
			int dayOfWeek = DateUtils.getDayOfWeek(todayD);
			// The same start as the step week builder: the first day of the week three weeks
			// before the current one.
			Date beginD = DateUtils.getThedayBeginDate(todayD, -1*(7*SHOW_WEEK_TREND_COUNT + dayOfWeek) + 1);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(beginD);
			String currentYearBeg = "" + cal.get(Calendar.YEAR);
			cal.setTime(todayD);
			String currentYearEnd = "" + cal.get(Calendar.YEAR);
			
			// This label comes from the range ends instead of the records. For example, a start in
			// 2023 and a today in 2024 gives "2023-2024", with no spaces around the dash.
			if(currentYearBeg.equals(currentYearEnd))
				mHy_yearShow = currentYearBeg;
			else
				mHy_yearShow = currentYearBeg + "-" + currentYearEnd;
			
			
			
			int beginYear = this.getYearOfBeginDate(beginD);
			int beginMaxWeeks = this.getMaxWeekNumOfYear(beginYear);
			List<SleepDataBase> allData = LocalDataBaseUtils.getInstance(mTrendDataActivity).getSleepData(beginD, todayD);
			
			int i;//加入每周的数据
			List<stYewanData> allWeekData = new ArrayList<stYewanData>();
			
			int beginWeek = DateUtils.getWeekOfYear(beginD);
			int maxStep = 0;
			int read = 0;
			int weekIndex = beginWeek;
			for(i = 0;i < SHOW_WEEK_TREND_COUNT + 1;i++)
			{
				// 跨年度时，某一年是 52 或 53 周
				if(weekIndex > beginMaxWeeks)//判断自动继续下一年了
				{
					weekIndex = 1;
				}
				stYewanData weekData = new stYewanData();
				weekData.weekOfYear = weekIndex;
				boolean isHaveData = false;
				// The cursor read is shared by all four weeks; each week sums the consecutive
				// records that match its week number and stops at the first that does not.
				while(read < allData.size())
				{
					int rWeek = DateUtils.getWeekOfYear(allData.get(read).date);
					if(rWeek == weekIndex)
					{
						isHaveData = true;
						weekData.deep  += allData.get(read).getDeepSleepMin();
						weekData.light += allData.get(read).getQianduSleepMin();
						weekData.aweek += allData.get(read).getWeakSleepMin();
						read++;
					}
					else
					{
						if(isHaveData)
						{
							weekData.theDate = allData.get(read).date;
							if(maxStep < weekData.deep)
								maxStep = weekData.deep;
							
							if(maxStep < weekData.light)
								maxStep = weekData.light;
							
							if(maxStep < weekData.aweek)
								maxStep = weekData.aweek;
						}
						break;
					}
				}
				allWeekData.add(weekData);
				
				weekIndex ++;
			}
			
			
			int size = allWeekData.size();
			if(size > 0)
			{
				// Checks all three sums of every week, so weeks whose runs ended when the records
				// ran out are also scaled.
				for(i = 0;i < allWeekData.size();i++)
				{
					if(maxStep < allWeekData.get(i).deep)
						maxStep = allWeekData.get(i).deep;
					
					if(maxStep < allWeekData.get(i).light)
						maxStep = allWeekData.get(i).light;
					
					if(maxStep < allWeekData.get(i).aweek)
						maxStep = allWeekData.get(i).aweek;
				}
			}
			
			for(i = 0;i < allWeekData.size();i++)
			{
				mHeiyeAdapter.addWeekItem(allWeekData.get(i).weekOfYear, allWeekData.get(i).deep, allWeekData.get(i).light, allWeekData.get(i).aweek, maxStep);
				TLog.i("", "zhangsanbbbb：" + allWeekData.get(i).weekOfYear + ";" + allWeekData.get(i).deep + ";" + allWeekData.get(i).light + ";" + allWeekData.get(i).aweek + ";"+maxStep );
			}
			
			if(!mHy_yearShow.equals(""))
				mHy_yearShow += " " + mTrendDataActivity.getString(R.string.year);
		}
		
		date_show.setText(mHy_yearShow);
		mHeiyeAdapter.notifyDataSetChanged();
	}
	
	private void showYewanData_mouth()
	{
		this.mCurrentShow = 2;
		date_show.setText("");
		baitian_image_list_layout.setVisibility(View.GONE);
		heiye_image_list_layout.setVisibility(View.VISIBLE);
		
		if(mHeiyeAdapter.getCount() == 0)
		{
			Date todayD = DateUtils.getTodayNYR(null);
			int dayOfYear = DateUtils.getDayOfYear(todayD);
			
			// January 1 of this year, derived the same way as in the step month builder.
			Date beginD = DateUtils.getThedayBeginDate(todayD, -1*dayOfYear + 1);
			Calendar cal = Calendar.getInstance();
			cal.setTime(beginD);
			String currentYearBeg = "" + cal.get(Calendar.YEAR);
			cal.setTime(todayD);
			String currentYearEnd = "" + cal.get(Calendar.YEAR);
			
			if(currentYearBeg.equals(currentYearEnd))
				mHy_yearShow = currentYearBeg;
			else
				mHy_yearShow = currentYearBeg + "-" + currentYearEnd;
			
			int i;
			List<SleepDataBase> allData = LocalDataBaseUtils.getInstance(mTrendDataActivity).getSleepData(beginD, todayD);
			
			//加入每月的数据
			List<stYewanData> allMonthData = new ArrayList<stYewanData>();
			
			int beginMonth = DateUtils.getMonthOfYear(beginD);
			int endMonth   = DateUtils.getMonthOfYear(todayD);
			int maxStep = 0;
			i = 0;
			// The cursor i is reused here to walk the sleep records in order across months, before
			// it serves again as the loop index further down.
			for(int monthIndex = beginMonth;monthIndex <= endMonth;monthIndex++)
			{
				TLog.e("","yyy, showBaitianData_mouth, read = " + i + "; monthIndex = " + monthIndex);
				
				stYewanData monthData = new stYewanData();
				monthData.monthOfYear = monthIndex;
				boolean isHaveData = false;
				while(i < allData.size())
				{
					int rWeek = DateUtils.getMonthOfYear(allData.get(i).date);
					if(rWeek == monthIndex)
					{
						isHaveData = true;
						monthData.deep  += allData.get(i).getDeepSleepMin();
						monthData.light += allData.get(i).getQianduSleepMin();
						monthData.aweek += allData.get(i).getWeakSleepMin();
						i++;
					}
					else
					{
						if(isHaveData)
						{
							monthData.theDate = allData.get(i).date;
							if(maxStep < monthData.deep)
								maxStep = monthData.deep;
							
							if(maxStep < monthData.light)
								maxStep = monthData.light;
							
							if(maxStep < monthData.aweek)
								maxStep = monthData.aweek;
						}
						break;
					}
				}
				
				allMonthData.add(monthData);
			}
			
			
			int size = allMonthData.size();
			// Full pass over every month and every sleep category, giving one shared maximum for
			// addDataAsMouth.
			for(int ss = 0;ss < size;ss++)
			{
				
				if(maxStep < allMonthData.get(ss).deep)
				{
					maxStep = allMonthData.get(ss).deep;
					TLog.i("", "睡眠最大值222："+maxStep);
				}
				
				if(maxStep < allMonthData.get(ss).light)
				{
					maxStep = allMonthData.get(ss).light;
					TLog.i("", "睡眠最大值333："+maxStep);

				}
				if(maxStep < allMonthData.get(ss).aweek)
				{
					maxStep = allMonthData.get(ss).aweek;
					TLog.i("", "睡眠最大值444："+maxStep);

				}
			}
			TLog.e("","yyy, showBaitianData_mouth, maxStep = " + maxStep);
			
			for(i = 0;i < allMonthData.size();i++)
			{
				mHeiyeAdapter.addDataAsMouth(allMonthData.get(i).monthOfYear,
						allMonthData.get(i).deep,
						allMonthData.get(i).light, 
						allMonthData.get(i).aweek,
						maxStep
					);
			}
			
			if(!mHy_yearShow.equals(""))
				mHy_yearShow += " " + mTrendDataActivity.getString(R.string.year);
		}
		
		date_show.setText(mHy_yearShow);
		mHeiyeAdapter.notifyDataSetChanged();
	}
	
	//两种更新到服务器
	public static void updateBaitianWeekDateToServer(final Context context)
	{
		Date today = DateUtils.getTodayNYR(null);
		int weekBegin = DateUtils.getDayOfWeek(today);
		// The start is the first day of the current week. For example, getDayOfWeek of 3 gives an
		// offset of 1-3 = -2.
		Date date_begin = DateUtils.getThedayBeginDate(null, 1 - weekBegin);
		Date date_end   = today;
		// The year and the week number both come from the week's first day, so the pair names the
		// same week even near a year boundary.
		int weekOfYear = DateUtils.getWeekOfYear(date_begin);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date_begin);
		int year = cal.get(Calendar.YEAR);
		
		List<DayActivtyData> 
		data = LocalDataBaseUtils.getInstance(context).getBaitianData(date_begin, date_end);
		int stepCount = 0;
		// A null list leaves the total at 0, and a 0 is still sent.
		if(null != data)
		{
			for(int r = 0;r < data.size();r++)
			{
				stepCount += data.get(r).stepCount;
			}
		}
		RequestParams params = new RequestParams();
		// The JSON is built by string concatenation with type 1 and a single entry holding year,
		// week and the summed step count.
		String jsonData = "{\"type\":1,\"data\":[{\"year\": " + year + ",\"week\":" + weekOfYear + ",\"value\":" + stepCount + "}]}";
		TLog.e(TAG,"jsonData = " + jsonData);
		params.addQueryStringParameter("jsonStr", jsonData);
		HttpRequestTool http = new HttpRequestTool(context);
		// Sent as POST with the JSON in the jsonStr query parameter; none of the callbacks act on
		// the result.
		http.send(HttpRequest.HttpMethod.POST, WebGlobalConfig.WebRoot_uploadDataTrend, params,new RequestCallBack<String>(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				
			}

			@Override
			public void onSuccess(
					ResponseInfo<String> responseInfo) {
				seriaWebResponse obj = new seriaWebResponse(responseInfo.result);
				if(obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS)
				{
					
				}
				else
				{
				}
			}

			@Override
			public void onFailure(HttpException error,
					String msg) {
				
			}});
	}
	
	public static void updateYewanWeekDateToServer(final Context context)
	{
		Date today = DateUtils.getTodayNYR(null);
		int weekBegin = DateUtils.getDayOfWeek(today);
		Date date_begin = DateUtils.getThedayBeginDate(null, 1 - weekBegin);
		Date date_end   = today;
		int weekOfYear = DateUtils.getWeekOfYear(date_begin);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date_begin);
		int year = cal.get(Calendar.YEAR);
		
		List<SleepDataBase> 
		data = LocalDataBaseUtils.getInstance(context).getSleepData(date_begin, date_end);
		// Sums the three kinds of sleep minutes over the week's records; all stay 0 when the list
		// is null.
		int ds=0 ,qs=0,ws=0;
		if(null != data)
		{
			for(int r = 0;r < data.size();r++)
			{
				ds += data.get(r).getDeepSleepMin();
				qs += data.get(r).getQianduSleepMin();
				ws += data.get(r).getWeakSleepMin();
			}
		}
		RequestParams params = new RequestParams();
		// Same shape as the step upload, but value carries the deep-sleep total and light and
		// aweek carry the other two sums.
		String jsonData = "{\"type\":1,\"data\":[{\"year\": " + year + ",\"week\":" + weekOfYear + ",\"value\":" + ds
				+ ",\"light\":" + qs + ",\"aweek\":" + ws + "}]}";
		params.addQueryStringParameter("jsonStr", jsonData);
		HttpRequestTool http = new HttpRequestTool(context);
		http.send(HttpRequest.HttpMethod.POST, WebGlobalConfig.WebRoot_uploadDataTrend, params,new RequestCallBack<String>(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				
			}

			@Override
			public void onSuccess(
					ResponseInfo<String> responseInfo) {
				seriaWebResponse obj = new seriaWebResponse(responseInfo.result);
				if(obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS)
				{
					
				}
				else
				{
				}
			}

			@Override
			public void onFailure(HttpException error,
					String msg) {
				
			}});
	}
	
	
	
	/**
	 * 按字段上传当天的白天和睡眠数据
	 * @param context
	 */
	public static void updateDayDateToServer(final Context context)
	{
		Date today = DateUtils.getTodayNYR(null);
		// Formats today as the day field. Capital MM means month, whereas lowercase mm would mean
		// minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//小写的mm表示的是分钟 
		String todayDate = sdf.format(today);
		
		// 白天数据
		int stepCount = 0;
		DayActivtyData 
		data = LocalDataBaseUtils.getInstance(context).getBaitianData(today);
		// A missing step record for today sends 0 steps.
		if(null != data)
		{
			stepCount = data.stepCount;
		}
		
		//晚上数据
		SleepDataBase 
		dataTW = LocalDataBaseUtils.getInstance(context).getSleepData(today);
		// A missing sleep record for today sends 0 for all three sleep fields.
		int ds=0 ,qs=0,ns=0;
		if(null != dataTW)
		{
			ds = dataTW.getDeepSleepMin();
			qs = dataTW.getQianduSleepMin();
			ns = dataTW.getWeakSleepMin();
		}
		
		//请求参数
		RequestParams params = new RequestParams();
		// The five fields go out as separate query parameters, not as one JSON string.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("activity.day", todayDate));
		list.add(new BasicNameValuePair("activity.step", stepCount+""));
		list.add(new BasicNameValuePair("activity.sleepDept", ds+""));
		list.add(new BasicNameValuePair("activity.sleepLight", qs+""));
		list.add(new BasicNameValuePair("activity.sleepAweek", ns+""));		
		params.addQueryStringParameter(list);
		
		HttpRequestTool http = new HttpRequestTool(context);
		// Posted to the per-day endpoint; the callbacks only log success, a server error code with
		// its message, or a transport failure.
		http.send(HttpRequest.HttpMethod.POST, WebGlobalConfig.WebRoot_uploadDataTrendByDay, params,new RequestCallBack<String>(){
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				seriaWebResponse obj = new seriaWebResponse(responseInfo.result);
				if(obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS)
				{
					TLog.e("", "zhangsan:上传数据成功白天和黑夜的数据");
				}
				else
				{
					TLog.e("", "zhangsan:上传数据失败白天和黑夜的数据" + obj.getMsg());
				}
			}
			@Override
			public void onFailure(HttpException error,String msg) {
				TLog.e("", "zhangsan:上传数据失败白天和黑夜的数据" + msg);
			}});
	}
}
