/*
 * Fills a home-screen page with today's daytime activity figures and the stored sleep figures,
 * using the local database and the user's saved settings. The constructor looks up each widget,
 * makes the day and night panels open the history screen, sets the distance unit label and fills
 * every value once. onResume and pull-to-refresh both ask the band for today's data through
 * BleNotify42_syncDayData and then redraw straight from the database. The redraw does not wait for
 * that request and shows whatever is stored when it runs. The Handler is used only to delay the
 * pull-to-refresh work.
 */
package com.sh.xlshouhuan.hp_view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixreno.cmd_message.BleNotify42_syncDayData;
import com.ixreno.cmd_message.BleNotify44_syncSleepData;
import com.sh.xlshouhuan.MainActivity;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.db_entities.DayActivtyData;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.db_entities.SleepDataBase;
import com.sh.xlshouhuan.db_entities.serializ.stSleep;
import com.sh.xlshouhuan.hp_view.sub_view.CircleView;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.refresh.PullToRefreshLayout;
import com.evnerix.common_util.tlog.TLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HpPageB_View implements PullToRefreshLayout.OnRefreshListener {

	private static final String TAG = "HpPageB_View";
	private MainActivity mMainActivity;
	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds this
	 * object. Its handleMessage does nothing, and only postDelayed is used on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			

		}
	};

	View baitian_view, yewan_view;
	TextView baitian_mb_val,baitian_wb_val_percent, baitian_hdsc_val, baitian_zbs_val, baitian_kll_val,
			baitian_zlc_val,mileageA;
	CircleView circle ;
	TextView yewan_mb_val,yewan_mb_val_precent, yewan_smzsc_val, yewan_sdsm_val, yewan_sxsc_val,
			yewan_qdsm_val;
	CircleView circle1;

	public HpPageB_View(MainActivity act, View mainView) {
		this.mMainActivity = act;
		baitian_view = mainView.findViewById(R.id.linearlayout_day);
		yewan_view = mainView.findViewById(R.id.linearlayout_night);

		PullToRefreshLayout ptrl = ((PullToRefreshLayout) mainView
				.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);

		baitian_mb_val = ((TextView) mainView
				.findViewById(R.id.baitian_mb_val));

		baitian_wb_val_percent = ((TextView) mainView
				.findViewById(R.id.baitian_wb_val_percent));
		baitian_hdsc_val = ((TextView) mainView
				.findViewById(R.id.baitian_hdsc_val));
		baitian_zbs_val = ((TextView) mainView
				.findViewById(R.id.baitian_zbs_val));
		baitian_kll_val = ((TextView) mainView
				.findViewById(R.id.baitian_kll_val));
		baitian_zlc_val = ((TextView) mainView
				.findViewById(R.id.baitian_zlc_val));
		mileageA = ((TextView) mainView.findViewById(R.id.mileage));

		// progress
		circle = (CircleView) mainView.findViewById(R.id.circleview_day);

		yewan_mb_val = ((TextView) mainView.findViewById(R.id.yewan_mb_val));
		yewan_mb_val_precent = ((TextView) mainView.findViewById(R.id.yewan_mb_val_precent));
		yewan_smzsc_val = ((TextView) mainView
				.findViewById(R.id.yewan_smzsc_val));
		yewan_sdsm_val = ((TextView) mainView.findViewById(R.id.yewan_sdsm_val));
		yewan_sxsc_val = ((TextView) mainView.findViewById(R.id.yewan_sxsc_val));
		yewan_qdsm_val = ((TextView) mainView.findViewById(R.id.yewan_qdsm_val));

		// progress
		circle1 = (CircleView) mainView.findViewById(R.id.circleview_sleep);

		// Both panels start the same history activity, and the int extra "page" picks the tab: 0
		// for this day panel and 1 for the night panel below.
		baitian_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mMainActivity, HistoryDataActivity.class);
				intent.putExtra("page", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mMainActivity.startActivity(intent);
			}
		});
		yewan_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mMainActivity, HistoryDataActivity.class);
				intent.putExtra("page", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mMainActivity.startActivity(intent);
			}
		});
		
	
		// The unit setting is read and compared with equals, so it must not be null here or this
		// throws. onResume and updateBaitianData repeat this check.
		if(MyGlobalConfig.getUserDataAtApp(mMainActivity).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)){
			mileageA.setText(mMainActivity.getString(R.string.ma_mileage));
		}else {
			mileageA.setText(mMainActivity.getString(R.string.mi));
		}
		

		// Fills both panels at once, so the page shows stored values before any refresh happens.
		updateAllData();
	}

	public void onResume() {
		// Asks the band for today's data and redraws right away from what the database already
		// holds.
		new BleNotify42_syncDayData().requestTodayDayData();
		
		if(MyGlobalConfig.getUserDataAtApp(mMainActivity).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)){
			mileageA.setText(mMainActivity.getString(R.string.ma_mileage));
		}else {
			mileageA.setText(mMainActivity.getString(R.string.mi));
		}
		updateAllData();


	}


	// 更新数据
	public void updateAllData() {
		updateBaitianData();
		updateYewanData();
	}

	public void updateBaitianData() {
		// This stored target is shown as it is and is later passed to Integer.parseInt, so it must
		// be a numeric string.
		String bt_target = MyGlobalConfig.getUserDataAtApp(mMainActivity).read("bt_target");
		// 目标
		baitian_mb_val.setText(bt_target);

		// read data
		DayActivtyData dayData = LocalDataBaseUtils.getInstance(mMainActivity)
				.getBaitianData(null);
		TLog.e(TAG, "HP_B, updateBaitianData() dayData ="+dayData);
		// With no record, the day fields keep their earlier text. activityTimeMin is split as
		// seconds: 5430 gives 5430/3600 = 1 hour and 5430%3600/60 = 30 minutes.
		if(dayData!=null){
			// 活动时长
			baitian_hdsc_val.setText(dayData.activityTimeMin / 3600
					+ mMainActivity.getResources().getString(R.string.h)
					+ dayData.activityTimeMin % 3600 / 60
					+ mMainActivity.getResources().getString(R.string.min));

			baitian_zbs_val.setText(dayData.stepCount + "");
			baitian_kll_val.setText(dayData.heatCost + "");
			
			int mile = dayData.mileageCM;
			
			// 判断公制 or 英制
			boolean british = MyGlobalConfig.getUserDataAtApp(mMainActivity).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH);
			if(british){
				// Rounds half up to a whole number after scaling: a mileage of 1500 becomes 1640.4
				// and then 1640.
				float m = (float) (mile*(1.0936133)); // 米转换为码
				mile =  new BigDecimal(m).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mileageA.setText(mMainActivity.getString(R.string.ma_mileage));
			} else {
				mileageA.setText(mMainActivity.getString(R.string.mi));
			}
			
			// Yards, and metres below 1000, are shown whole. Otherwise metres are divided by 1000
			// and rounded to one decimal (12345 shows 12.3), and the unit label gets the k prefix.
			if (mile < 1000 || british) {
				baitian_zlc_val.setText(mile + ""); // M
			} else {
				Double d=mile/1000.0;
		        BigDecimal bd=new BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP);
				baitian_zlc_val.setText(bd.doubleValue() + ""); // /1000
				mileageA.setText(mMainActivity.getResources().getString(R.string.k)+ mMainActivity.getResources().getString(R.string.mi));
			}
			
			TLog.e(TAG, "HP_B, updateBaitianData() dayData.stepCount ="+dayData.stepCount);
			// parseInt throws NumberFormatException if the target is empty or not a number, and
			// that stops the rest of this method.
			TLog.e(TAG, "HP_B, updateBaitianData() bt_target ="+Integer.parseInt(bt_target));
			
			// Step percentage, for example 7500 of 10000 gives 75. The text shows the value
			// without a cap, so 12000 steps shows 120 while the ring is clamped to 100. A zero
			// target makes the float division give Infinity, and the int cast of that is
			// Integer.MAX_VALUE. If steps are also zero it gives NaN, which the cast turns into 0.
			float per = ((float) dayData.stepCount / (float)Integer.parseInt(bt_target))*100;
			baitian_wb_val_percent.setText((int) per + "");
			int flrPer = (int) per;
			if(flrPer>100){
				flrPer=100;
			}
			circle.setProgress(flrPer);
			
			
			
		}
	}

	public void updateYewanData() {
		String yw_target = MyGlobalConfig.getUserDataAtApp(mMainActivity).read("yw_target");
		yewan_mb_val.setText(yw_target);

		SleepDataBase sleepData = LocalDataBaseUtils.getInstance(mMainActivity)
				.getSleepData((Date) null);
		if(sleepData!=null){
			// The status strings are collected in stored order, and the parser reduces them to
			// per-state totals.
			List<stSleep> mAllSleep = sleepData.getSleepData();
			
			List<String> sleepStatusArray = new ArrayList<String>(); // 所有的睡眠状态
			for (int r = 0; r < mAllSleep.size(); r++) {
				sleepStatusArray.add(mAllSleep.get(r).getSleepStatus());
			}
			int status[] = BleNotify44_syncSleepData
					.parseSleepStatusArray(sleepStatusArray);

			// Only the first three totals are used, and their sum is the total shown. Each value
			// is treated as minutes when split for display: 95 becomes 1 hour and 35 minutes.
			long sleepDur = status[0] + status[1] + status[2];
			yewan_smzsc_val.setText(sleepDur/60 + mMainActivity.getResources().getString(R.string.h) + sleepDur%60
					+ mMainActivity.getResources().getString(R.string.min));
			yewan_sdsm_val.setText(status[2]/60 + mMainActivity.getResources().getString(R.string.h) + status[2]%60
					+ mMainActivity.getResources().getString(R.string.min));
			yewan_sxsc_val.setText(status[0]/60 + mMainActivity.getResources().getString(R.string.h) + status[0]%60
					+ mMainActivity.getResources().getString(R.string.min));
			yewan_qdsm_val.setText(status[1]/60 + mMainActivity.getResources().getString(R.string.h) + status[1]%60
					+ mMainActivity.getResources().getString(R.string.min));
			
			// The sleep target is stored in hours, so it is multiplied by 60 to compare minutes
			// with minutes. For example, 420 minutes against 8 hours gives 87.5, shown as 87. As
			// in the day panel, the text is not capped but the ring is capped at 100.
			float per = ((float)sleepDur / (float)(Integer.parseInt(yw_target)*60))*100;
			yewan_mb_val_precent.setText((int) per + "");
			int flrPer = (int) per;
			if(flrPer>100){
				flrPer=100;
			}
			circle1.setProgress(flrPer);
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 千万别忘了告诉控件刷新完毕了哦！

				BleNotify42_syncDayData data = new BleNotify42_syncDayData();
				data.requestTodayDayData();
				updateAllData();
				
				pullToRefreshLayout.refreshFinish(0);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

}
