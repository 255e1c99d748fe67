/*
 * Drives the night-sleep page of the history screen for one selected day held in mCurrentDate. The
 * constructor binds the date bar from the activity and the summary fields and list from mainView.
 * It then wires a date picker, previous and next buttons, and a list click that opens
 * History_ywSleep_Activity, and every date change ends in updateYewanData. updateYewanData clears
 * the fields and adapter, loads that day's SleepDataBase, and adds each stSleep record to the
 * adapter, which keeps items ordered latest end first. It then fills the totals and the target
 * percentage from the combined status strings. The adapter also copies an item's fields into the
 * extras the detail activity reads.
 */
package com.sh.xlshouhuan.hp_view.sub_view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.cmd_message.BleNotify44_syncSleepData;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.db_entities.SleepDataBase;
import com.sh.xlshouhuan.db_entities.serializ.stSleep;
import com.sh.xlshouhuan.hp_view.HistoryDataActivity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.ChosseDateDialog;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.sh.xlshouhuan.localutils.LocalEasy;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.superadapter.SuperAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class History_yw_View {
	private static final String TAG = "History_yw_View";
	private HistoryDataActivity mHistoryDataActivity;

	/**
	 * Captured once at construction, and used by the next button as the last day that can be
	 * reached.
	 */
	String mTodayStr;
	
	ListView sleep_info_list;

	TextView date_show;
	
	View btn_date_prev;
	View btn_date_next;
	
	TextView yewan_mb_val;
	TextView yewan_mb_val_precent;
	
	TextView yewan_smzsc_val;
	TextView yewan_sdsm_val;
	TextView yewan_sxsc_val;
	TextView yewan_qdsm_val;
	
	public History_yw_View(HistoryDataActivity act,View mainView) {
		this.mHistoryDataActivity = act;
		this.mTodayStr = DateUtils.getTodayNYR2Str(null);
		
		btn_date_prev = act.findViewById(R.id.btn_date_prev);
		btn_date_next = act.findViewById(R.id.btn_date_next);
		date_show = (TextView) act.findViewById(R.id.date_show);
		
		date_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty label falls back to the current date as the picker's starting value;
				// otherwise the shown text is parsed.
				String brithDay = date_show.getText().toString();
				Date theDate;
				if (brithDay.equals("")) {
					theDate = new Date();
				} else {
					theDate = DateUtils.parseDayString(brithDay);
				}

				new ChosseDateDialog(History_yw_View.this.mHistoryDataActivity, theDate,
						new ChosseDateDialog.ChosseDateDialogCB() {
							@Override
							public void callBack(String dateStr) {
								// updateYewanData rewrites date_show from mCurrentDate, so the
								// label ends up in getTodayNYR2Str format.
								date_show.setText(dateStr);
								mCurrentDate = DateUtils.parseDayString(dateStr);

								updateYewanData();
							}
						});

			}
		});
		
		


		yewan_mb_val = (TextView) mainView.findViewById(R.id.yewan_mb_val);
		yewan_mb_val_precent = (TextView) mainView.findViewById(R.id.yewan_mb_val_precent);
		
		yewan_smzsc_val = (TextView) mainView.findViewById(R.id.yewan_smzsc_val);
		yewan_sdsm_val = (TextView) mainView.findViewById(R.id.yewan_sdsm_val);
		yewan_sxsc_val = (TextView) mainView.findViewById(R.id.yewan_sxsc_val);
		yewan_qdsm_val = (TextView) mainView.findViewById(R.id.yewan_qdsm_val);
		sleep_info_list =  (ListView) mainView.findViewById(R.id.sleep_info_list);

		btn_date_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Moves one day back with no lower limit checked.
				mCurrentDate = DateUtils.getThedayBeginDate(mCurrentDate,-1L);
				updateYewanData();
			}
		});
		
		btn_date_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Compares day strings rather than instants, so any time within the captured day
				// counts as having reached it.
				String current = DateUtils.getTodayNYR2Str(mCurrentDate);
				
				// 不能翻到今天之后
				if(!mTodayStr.equals(current)){
					mCurrentDate = DateUtils.getThedayBeginDate(mCurrentDate,1L);
					updateYewanData();
				}
			}
		});
		
		mSleepListAdapter = new SleepListAdapter(mHistoryDataActivity,null,sleep_info_list);
		sleep_info_list.setAdapter(mSleepListAdapter);
		

		sleep_info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(mHistoryDataActivity, History_ywSleep_Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				
				
				// fillData must run before startActivity so that the record's extras are in the
				// intent when the activity is launched.
				mSleepListAdapter.fillData(intent,pos);
				
				
				mHistoryDataActivity.startActivity(intent);
			}
		});
		
		// mCurrentDate has not been assigned at this first call, so null is passed to
		// getTodayNYR2Str and getSleepData, the same null that mTodayStr was built from.
		updateYewanData();
	}
	
	private void resetAllTextView(){
		yewan_mb_val_precent.setText(0 + "");
		
		yewan_smzsc_val.setText("00:00");
		yewan_sdsm_val.setText("00:00");
		yewan_sxsc_val.setText("00:00");
		yewan_qdsm_val.setText("00:00");
	}

	Date mCurrentDate;
	SleepListAdapter mSleepListAdapter;
	 public void updateYewanData(){
		 
		 	// Resets everything first, so a day without data shows 0 and 00:00 rather than the
		 	// previous day's numbers.
		 	resetAllTextView();
		 
			String yw_target = MyGlobalConfig.getUserDataAtApp(mHistoryDataActivity).read("yw_target");
			yewan_mb_val.setText(yw_target);
			
			String current = DateUtils.getTodayNYR2Str(mCurrentDate);
	        date_show.setText(current);
	        
	        sleep_info_list.setVisibility(View.GONE);
	        // The adapter is emptied before refilling. notifyDataSetChanged at the end runs
	        // whether or not data was found, so an empty day shows an empty list.
	        mSleepListAdapter.clearAllData();
	        
        	Date test = mCurrentDate;
            SleepDataBase sleepData = LocalDataBaseUtils.getInstance(mHistoryDataActivity).getSleepData(test);
           TLog.e(TAG, "Sleep, updateYewanData  sleepData = " + sleepData);
            if( sleepData !=null){
                List<stSleep> allSleep = sleepData.getSleepData();
                
            	if(allSleep.size() > 0 ){
            		sleep_info_list.setVisibility(View.VISIBLE);
            	}
            	
            	List<String> sleepStatusArray = new ArrayList<String>() ;
            	for(int r=0;r<allSleep.size();r++){
            		sleepStatusArray.add(allSleep.get(r).getSleepStatus());
            		
            		
            		// Each record goes through do_addItemVal, so the list ends up ordered by end
            		// time whatever order getSleepData returns.
            		mSleepListAdapter.addItemVal(allSleep.get(r).getSleepTimeBegin(), 
            				allSleep.get(r).getSleepTimeEnd(),
            				allSleep.get(r).getSleepStatus(),
            				allSleep.get(r).getSleepHeartRate());
            	}
            	
            	// One status string per record is combined. Index 0 feeds yewan_sxsc_val, 1 feeds
            	// yewan_qdsm_val, 2 feeds yewan_sdsm_val, and their sum feeds yewan_smzsc_val.
            	int[] status =  BleNotify44_syncSleepData.parseSleepStatusArray(sleepStatusArray);
            	long sleepDur = status[0] + status[1] + status[2] ;
        		// Each value is split into quotient and remainder by 60, so 430 gives 7 and 10
        		// before formatHMS formats each part.
        		yewan_smzsc_val.setText( LocalEasy.formatHMS(sleepDur/60) + ":" +LocalEasy.formatHMS(sleepDur%60) );
        		yewan_sdsm_val.setText( LocalEasy.formatHMS(status[2]/60) + ":" +LocalEasy.formatHMS(status[2]%60) );
        		yewan_sxsc_val.setText( LocalEasy.formatHMS(status[0]/60) + ":" +LocalEasy.formatHMS(status[0]%60) );
        		yewan_qdsm_val.setText( LocalEasy.formatHMS(status[1]/60) + ":" +LocalEasy.formatHMS(status[1]%60) );
        		
        		
        		// The target is multiplied by 60 before dividing: a sum of 420 with target "8"
        		// gives 420 / 480 * 100 = 87.5, shown as 87. A target that is not an integer
        		// string makes parseInt throw NumberFormatException. A target of 0 divides by zero
        		// in float arithmetic instead of throwing.
        		float per = (float)sleepDur/ (Integer.parseInt(yw_target)* 60) * 100;
        		yewan_mb_val_precent.setText((int)per + "");
        		
        		sleep_info_list.setVisibility(View.VISIBLE);
            }
		 
			mSleepListAdapter.notifyDataSetChanged();
		 
	 }
	 
	 public class SleepListAdapter extends SuperAdapter {

			public SleepListAdapter(Context c, Handler h, ListView view) {
				super(c,h,view);
			}
			/**
			 * One sleep record as held by the adapter. Its fields are copied unchanged from
			 * stSleep and later into the intent extras.
			 */
			public class LocalItemData extends ItemData{
				int timeBegin_sec ;
				int timeEnd_sec ;
				
				String heartRate ;
				
				String sleepStatus ;
				
			}
			
			/**
			 * position must be a valid adapter index. The cast holds because this code adds items
			 * only through addItemVal.
			 */
			public void fillData(Intent intent,int position){
				LocalItemData item = (LocalItemData) getItem(position);
				intent.putExtra(History_ywSleep_Activity.SLEEP_TIME_BEGIN, item.timeBegin_sec);
				intent.putExtra(History_ywSleep_Activity.SLEEP_TIME_END, item.timeEnd_sec);
				intent.putExtra(History_ywSleep_Activity.SLEEP_STATUS, item.sleepStatus);
				intent.putExtra(History_ywSleep_Activity.SLEEP_RATE, item.heartRate);
			}
			
			public void addItemVal(int begin,int end,String sleepStatus,String heartRate){
				
				LocalItemData item = new LocalItemData();
				item.timeBegin_sec = begin;
				item.timeEnd_sec = end;
				item.sleepStatus = sleepStatus;
				item.heartRate = heartRate ;
				
				TLog.e(TAG, "Sleep, updateYewanData  item.sleepStatus = " + item.sleepStatus);
				
				do_addItemVal(item);
			} 
			
			// 按结束时间从晚到早插入
			private  void do_addItemVal( LocalItemData newObj ){
				int insert ;
				// Finds the first item whose end is strictly earlier than the new one, so ties go
				// after existing items with the same end. With ends 300, 200 and 100, a new end of
				// 250 stops at 1 and is inserted there, while 50 reaches the count and is
				// appended.
				for (insert = 0; insert < getCount(); insert++) {
					LocalItemData now = (LocalItemData) getItem(insert);
	               if(now.timeEnd_sec < newObj.timeEnd_sec){
	                    break;
	                }
	            }
				
				// All three branches place the item at index insert; the empty case and the end
				// case use the append form.
				if (insert == 0) {
	                if (getCount() > 0) {
	                	addItem(0,newObj);
	                } else {
	                	addItem(newObj);
	                }

				} else if (insert == getCount()) {
					addItem(newObj);
				} else {
					addItem(insert,newObj);
				}

			}

		class LocalViewHolder extends ViewHolder {
			
			LinearLayout whole_view;
			
			TextView timeBegin;
			TextView timeEnd;
			TextView shendu_value;
			TextView qiandu_value;
			


		}

		@Override
		protected ViewHolder newViewHolder(View v,int position) {
			LocalViewHolder holder = new LocalViewHolder();
			
			holder.whole_view = (LinearLayout) v.findViewById(R.id.whole_view);
			
			holder.timeBegin = (TextView) v.findViewById(R.id.timeBegin);
			holder.timeEnd = (TextView) v.findViewById(R.id.timeEnd);
			
			holder.shendu_value = (TextView) v.findViewById(R.id.shendu_value);
			holder.qiandu_value = (TextView) v.findViewById(R.id.qiandu_value);
			
			return holder;
		}
		
		
		
		@Override
		protected View newListItemView(ViewGroup parent) {
			return LayoutInflater.from(mContext).inflate(
					R.layout.hp_history_data_hy_item, parent,
					false);
			
		}
		@Override
		protected void setListItemData(ViewHolder holder, int position) {
			LocalViewHolder hh = (LocalViewHolder) holder;


			LocalItemData item = (LocalItemData) getItem(position);
			
			
			// Begin and end values are passed as stored to getFormart_HH_MM for display.
			hh.timeBegin.setText( DateUtils.getFormart_HH_MM(item.timeBegin_sec) );
			hh.timeEnd.setText( DateUtils.getFormart_HH_MM(item.timeEnd_sec) );
			
			// Minutes are split into hours and remainder with the h and min strings, so 95 shows
			// 1, h, 35, min.
			int min = SleepDataBase.getDeepSleepMin(item.sleepStatus);
			hh.shendu_value.setText(min/60 + mContext.getResources().getString(R.string.h)
					+ min%60 + mContext.getResources().getString(R.string.min));
			
			int qiandu = SleepDataBase.getQianduSleepMin(item.sleepStatus);
			hh.qiandu_value.setText(qiandu/60 + mContext.getResources().getString(R.string.h)
					+ qiandu%60 + mContext.getResources().getString(R.string.min));
			

		}

	}
}
