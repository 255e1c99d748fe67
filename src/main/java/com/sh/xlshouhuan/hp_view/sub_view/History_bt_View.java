/*
 * Shows one day's daytime activity history: summary figures, a step chart and a list of that day's
 * sport events, all read from LocalDataBaseUtils for the day held in mCurrentDate. The date picker
 * and the previous/next buttons change mCurrentDate and then call updateBaitianData, which resets
 * every figure, clears the list and rebuilds both from the database. The nested sportListAdapter
 * keeps events sorted by end time, latest first. Clicking an event opens History_btSport_Activity
 * with its details. If the event's type is out of range, a type-choice dialog comes first and its
 * choice is written back to the database.
 */
package com.sh.xlshouhuan.hp_view.sub_view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.db_entities.DayActivtyData;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.db_entities.SportEventData;
import com.sh.xlshouhuan.db_entities.serializ.stSport;
import com.sh.xlshouhuan.hp_view.HistoryDataActivity;
import com.sh.xlshouhuan.hp_view.hp_dialog.ChosseSuportsDialog;
import com.sh.xlshouhuan.jigsaw_view.StepCountView;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.SportTypeConfig;
import com.sh.xlshouhuan.localutils.ChosseDateDialog;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.sh.xlshouhuan.localutils.LocalEasy;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.superadapter.SuperAdapter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class History_bt_View {

	String cusSport;
	sportListAdapter mSportListAdapter;
	TextView mileage_history;

	private static final String TAG = "History_bt_View";

	/**
	 * List adapter for the day's sport events; updateBaitianData clears it and refills it on each
	 * reload.
	 */
	public class sportListAdapter extends SuperAdapter {



		/**
		 * Changes the type in memory and also updates the database row matched by date, begin time
		 * and end time, so the next reload keeps the new type.
		 */
		public void updateItemType(int position, int sportType, String cus) {
			LocalItemData item = (LocalItemData) this.getItem(position);
			item.sportType = sportType;
			LocalDataBaseUtils.getInstance(mHistoryDataActivity)
					.updateASPortEvent(item.theDate, item.sportTimeBegin,
							item.sportTimeEnd, item.sportType, cus);
		}

		/**
		 * Returns true when the stored type is below 0 or not below SportTypeConfig's count. For
		 * example, with 7 configured types, type 7 or -1 counts as out of range.
		 */
		public boolean checkIsOutLine(int position) {
			LocalItemData item = (LocalItemData) this.getItem(position);
			if (item.sportType < 0
					|| item.sportType >= SportTypeConfig.getInstance(mContext)
							.getCount())
				return true;
			return false;
		}

		/**
		 * Copies the event into the details intent. The name follows the same rule as the list
		 * row: types below 7 use the configured name, and other types use the custom text.
		 */
		public void fillData(Intent intent, int position) {
			LocalItemData item = (LocalItemData) this.getItem(position);
			intent.putExtra(History_btSport_Activity.SPORT_IS_SHOW_HISTROY_BTN,
					false);
			if (item.sportType < 7)
				intent.putExtra(History_btSport_Activity.SPORT_NAME,
						SportTypeConfig.getInstance(mContext).getSportName(item.sportType));
			else
				intent.putExtra(History_btSport_Activity.SPORT_NAME,
						item.cus);
			intent.putExtra(History_btSport_Activity.SPORT_BEGIN_TIME,
					item.sportTimeBegin);
			intent.putExtra(History_btSport_Activity.SPORT_END_TIME,
					item.sportTimeEnd);
			intent.putExtra(History_btSport_Activity.SPORT_KLL_COST,
					item.kllCost);
			intent.putExtra(History_btSport_Activity.SPORT_HEARTRATE_ARRAY,
					item.heartRates);
			intent.putExtra(History_btSport_Activity.SPORT_STEP_SPEED,
					item.stepSpeeds);
		}

		public sportListAdapter(Context c, Handler h, ListView view1) {
			super(c, h, view1);
		}

		/**
		 * Begin and end times are ints shown through DateUtils.getFormart_HH_MM. The end time is
		 * the sort key, and the date plus both times identify the database row.
		 */
		public class LocalItemData extends ItemData {

			Date theDate;
			int sportType;
			int sportTimeBegin;
			int sportTimeEnd;
			int stepCount;
			int kllCost;
			String heartRates;
			String stepSpeeds;
			String sport_name_str;
			String cus;
		};

		class LocalViewHolder extends ViewHolder {
			LinearLayout whole_view;
			ImageView sport_icon;
			TextView sport_name;
			TextView timeBegin;
			TextView timeEnd;
			TextView bt_step_val;
			TextView bt_kll_val;
		};

		/**
		 * Logs each field, then hands the item to do_addItemVal so it lands in sorted position
		 * rather than at the end.
		 */
		public void addItemVal(Date theDate, int sportType, int beginTime,
				int endTime, int step_count, int kll_cost, String rates,
				String speeds, String cus) {
			LocalItemData item = new LocalItemData();
			item.theDate = theDate;
			item.sportType = sportType;
			item.sportTimeBegin = beginTime;
			item.sportTimeEnd = endTime;
			item.stepCount = step_count;
			item.kllCost = kll_cost;
			item.heartRates = rates;
			item.stepSpeeds = speeds;
			item.cus = cus;
			TLog.e(TAG, "item.beginTime = " + item.sportTimeBegin);
			TLog.e(TAG, "item.endTime = " + item.sportTimeEnd);
			TLog.e(TAG, "item.kllCost = " + item.kllCost);
			TLog.e(TAG, "item.stepCount = " + item.stepCount);
			TLog.e(TAG, "item.heartRates = " + item.heartRates);
			TLog.e(TAG, "item.stepSpeeds = " + item.stepSpeeds);
			TLog.e(TAG, "item.cus = " + item.cus);
			do_addItemVal(item);
		}

		// Keeps the items ordered by end time, latest first.
		private void do_addItemVal(LocalItemData newObj) {
			// The scan stops at the first item whose end is earlier than the new one, so equal end
			// times go after the existing ones. With ends [50, 30]: a new 40 goes in at 1, a new
			// 60 goes in at 0, and a new 10 reaches count and is appended.
			int insert = 0;

			for (; insert < this.getCount(); ++insert) {
				LocalItemData now = (LocalItemData) this.getItem(insert);
				if (now.sportTimeEnd < newObj.sportTimeEnd)
					break;
			}
			if (insert == 0) {
				if (this.getCount() > 0)
					addItem(0, newObj);
				else
					addItem(newObj);
			} else {
				if (insert == this.getCount())
					addItem(newObj);
				else
					addItem(insert, newObj);
			}
		}

		@Override
		protected ViewHolder newViewHolder(View baseView, int position) {
			LocalViewHolder holder = new LocalViewHolder();
			holder.whole_view = (LinearLayout) baseView
					.findViewById(R.id.whole_view);
			holder.sport_icon = (ImageView) baseView
					.findViewById(R.id.sport_icon);
			holder.sport_name = (TextView) baseView
					.findViewById(R.id.sport_name);
			holder.timeBegin = (TextView) baseView.findViewById(R.id.timeBegin);
			holder.timeEnd = (TextView) baseView.findViewById(R.id.timeEnd);
			holder.bt_step_val = (TextView) baseView
					.findViewById(R.id.bt_step_val);
			holder.bt_kll_val = (TextView) baseView
					.findViewById(R.id.bt_kll_val);
			return holder;
		}

		@Override
		protected View newListItemView(ViewGroup parent) {
			return LayoutInflater.from(mContext).inflate(
					R.layout.hp_history_data_bt_item, parent, false);
		}

		/**
		 * The icon always comes from SportTypeConfig by type, even when the name shown is the
		 * custom text.
		 */
		@Override
		protected void setListItemData(ViewHolder holder, int position) {
			LocalViewHolder hh = (LocalViewHolder) holder;
			LocalItemData item = (LocalItemData) this.getItem(position);

			hh.sport_icon.setImageResource(SportTypeConfig.getInstance(mContext).getSportIcon(item.sportType));
			String _name;
			if (item.sportType < 7)
				_name = SportTypeConfig.getInstance(mContext).getSportName(item.sportType);
			else
				_name = item.cus;
			hh.sport_name.setText(_name);
			hh.timeBegin.setText(DateUtils.getFormart_HH_MM(item.sportTimeBegin));
			hh.timeEnd.setText(DateUtils.getFormart_HH_MM(item.sportTimeEnd));
			hh.bt_step_val.setText(item.stepCount + "");
			hh.bt_kll_val.setText(item.kllCost + "");
		}

	}

	TextView date_show, baitian_mb_val, baitian_wb_val_percent,
			baitian_hdsc_val, baitian_zbs_val, baitian_kll_val,
			baitian_zlc_val;
	/**
	 * The day on display; every navigation path changes it and then calls updateBaitianData.
	 */
	Date mCurrentDate;
	ListView bt_sport_event_list;
	StepCountView bt_step_status_view;
	private HistoryDataActivity mHistoryDataActivity;
	View btn_date_prev;
	View btn_date_next;
	/**
	 * The formatted string for today, compared against the formatted current day to stop forward
	 * navigation.
	 */
	String mTodayStr;

	public History_bt_View(HistoryDataActivity act, View mainView) {
		mHistoryDataActivity = act;
		mTodayStr = DateUtils.getTodayNYR2Str(null);
		btn_date_prev = act.findViewById(R.id.btn_date_prev1);
		btn_date_next = act.findViewById(R.id.btn_date_next1);
		date_show = (TextView) act.findViewById(R.id.date_show1);
		date_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reads the day currently shown; empty text falls back to the present moment as
				// the dialog's starting date.
				final String brithDay = date_show.getText().toString();
				Date theDate;
				if (brithDay.equals(""))
					theDate = new Date();
				else
					theDate = DateUtils.parseDayString(brithDay);
				new ChosseDateDialog(mHistoryDataActivity, theDate,
						new ChosseDateDialog.ChosseDateDialogCB() {
							@Override
							public void callBack(String dateStr) {
								Log.e(TAG, "ChosseDateDialog, dateStr = "
										+ dateStr);
								date_show.setText(dateStr);
								mCurrentDate = DateUtils.parseDayString(dateStr);
								updateBaitianData();
							}
						});
			}
		});

		baitian_mb_val = (TextView) mainView.findViewById(R.id.baitian_mb_val);
		baitian_wb_val_percent = (TextView) mainView
				.findViewById(R.id.baitian_wb_val_percent);
		baitian_hdsc_val = (TextView) mainView
				.findViewById(R.id.baitian_hdsc_val);
		baitian_zbs_val = (TextView) mainView
				.findViewById(R.id.baitian_zbs_val);
		baitian_kll_val = (TextView) mainView
				.findViewById(R.id.baitian_kll_val);
		baitian_zlc_val = (TextView) mainView
				.findViewById(R.id.baitian_zlc_val);
		mileage_history = (TextView) mainView
				.findViewById(R.id.mileage_history);
		bt_step_status_view = (StepCountView) mainView
				.findViewById(R.id.bt_step_status_view);
		bt_sport_event_list = (ListView) mainView
				.findViewById(R.id.bt_sport_event_list);

		// The adapter is built with a null Handler and bound to the event list.
		mSportListAdapter = new sportListAdapter(mHistoryDataActivity, null,
				bt_sport_event_list);
		bt_sport_event_list.setAdapter(mSportListAdapter);

		mCurrentDate = DateUtils.getTodayNYR(null);
		mTodayStr = DateUtils.getTodayNYR2Str(mCurrentDate);
		btn_date_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCurrentDate = DateUtils.getThedayBeginDate(mCurrentDate, -1);
				updateBaitianData();
			}
		});
		btn_date_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Days are compared by their formatted strings, so any time within today blocks
				// the step forward.
				String current = DateUtils.getTodayNYR2Str(mCurrentDate);
				// No navigation past today.
				if (mTodayStr.equals(current))
					return;

				mCurrentDate = DateUtils.getThedayBeginDate(mCurrentDate, 1);
				updateBaitianData();
			}
		});

		bt_sport_event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// For an out-of-range type, the user picks a type first. The callback saves it,
				// reloads the whole day so the rebuilt list reads the new type back from the
				// database, and then opens details at the same position.
				if (mSportListAdapter.checkIsOutLine(pos)) {
					new ChosseSuportsDialog(mHistoryDataActivity,
							new ChosseSuportsDialog.ChosseSuportsDialogCB() {

								@Override
								public void callBack(int sportType, String cus) {
									cusSport = cus;
									mSportListAdapter.updateItemType(pos,
											sportType, cus);
									mSportListAdapter.notifyDataSetChanged();
									updateBaitianData();
									statrtDetailsView(pos);
								}
							});
				} else {
					statrtDetailsView(pos);
				}
			}

		});

		
		// Sets the distance unit label once at start-up from the metric/British setting.
		// updateBaitianData sets it again only for British.
		if (MyGlobalConfig.getUserDataAtApp(mHistoryDataActivity)
				.read(MyGlobalConfig.METRICORBRITISH)
				.equals(MyGlobalConfig.BRITISH))
			mileage_history.setText(mHistoryDataActivity
					.getString(R.string.ma_mileage));
		else
			mileage_history.setText(mHistoryDataActivity.getString(R.string.mi));

		updateBaitianData();
	}

	/**
	 * Fills the intent from the adapter item at pos, so pos must index the adapter's current
	 * order.
	 */
	private void statrtDetailsView(int pos) {
		Intent intent = new Intent();
		intent.setClass(mHistoryDataActivity, History_btSport_Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mSportListAdapter.fillData(intent, pos);
		mHistoryDataActivity.startActivity(intent);
	}

	/**
	 * Puts the figures back to zero first, so a day with no stored data shows zeros instead of the
	 * previous day's values.
	 */
	private void resetAllTextView() {
		baitian_wb_val_percent.setText("0");
		baitian_hdsc_val.setText("00:00");
		baitian_zbs_val.setText("0");
		baitian_kll_val.setText("0");
		baitian_zlc_val.setText("0");
	}

	public void updateBaitianData() {
		resetAllTextView();
		String bt_target = MyGlobalConfig.getUserDataAtApp(mHistoryDataActivity)
				.read("bt_target");
		baitian_mb_val.setText(bt_target);
		String current = DateUtils.getTodayNYR2Str(mCurrentDate);
		date_show.setText(current);

		DayActivtyData dayData = LocalDataBaseUtils
				.getInstance(mHistoryDataActivity).getBaitianData(mCurrentDate);
		if (dayData != null) {
			// Hours come from dividing by 3600 and minutes from the remainder divided by 60. For
			// example, 7325 gives 2 and 125/60 = 2, each passed through LocalEasy.formatHMS.
			baitian_hdsc_val.setText(LocalEasy.formatHMS(dayData.activityTimeMin / 3600) + ":" + LocalEasy.formatHMS(dayData.activityTimeMin % 3600 / 60));
			baitian_zbs_val.setText("" + dayData.stepCount);
			baitian_kll_val.setText("" + dayData.heatCost);
			int mileage = dayData.mileageCM;
			if (MyGlobalConfig.getUserDataAtApp(mHistoryDataActivity)
					.read(MyGlobalConfig.METRICORBRITISH)
					.equals(MyGlobalConfig.BRITISH)) {
				// In British units the value is scaled and rounded half up. For example, 1000
				// becomes 1093.6133 and is shown as 1094.
				float temp = (float) (mileage * 1.0936133);
				mileage = new BigDecimal(temp).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mileage_history.setText(mHistoryDataActivity
						.getString(R.string.ma_mileage));
			}
			baitian_zlc_val.setText("" + mileage);
			// The target read from settings is parsed as an int. Steps over target times 100,
			// truncated: 4500 steps against 6000 gives 75.
			float per = (float) dayData.stepCount / Integer.parseInt(bt_target);
			per *= 100;
			baitian_wb_val_percent.setText("" + (int) per);
		}

		// The list and the chart are cleared and hidden before loading, so a day without events
		// leaves both hidden and empty.
		mSportListAdapter.clearAllData();
		SportEventData event = LocalDataBaseUtils.getInstance(
				mHistoryDataActivity).getASPortEvent(mCurrentDate);
		bt_step_status_view.setVisibility(View.GONE);
		bt_sport_event_list.setVisibility(View.GONE);
		bt_step_status_view.resetData();
		if (event != null) {
			List<stSport> sports = event.getSportsData();
			// Each event is drawn on the step chart and also added to the adapter. The adapter
			// sorts by end time, so list order can differ from database order.
			if (sports.size() > 0) {
				for (int i = 0; i < sports.size(); i++) {
					stSport sport = sports.get(i);
					bt_step_status_view.setStepData(sport.getSportTimeBegin(),
							sport.getSportTimeEnd(), sport.getSportIntensity());

					mSportListAdapter.addItemVal(mCurrentDate,
							sport.getSportType(), sport.getSportTimeBegin(),
							sport.getSportTimeEnd(), sport.getStep_count(),
							sport.getKll_cost(), sport.getHeartRate(),
							sport.getSportIntensity(), sport.getSportCustom());
				}
				// Both views become visible, and the chart and list refresh, only after at least
				// one event was added.
				bt_step_status_view.setVisibility(View.VISIBLE);
				bt_sport_event_list.setVisibility(View.VISIBLE);
				bt_step_status_view.invalidate();
				mSportListAdapter.notifyDataSetChanged();
			}
		}
	}

}
