/*
 * Shows a bottom-anchored dialog with year, month and day wheels, preset to the given date or to
 * today when it is null, and hands the confirmed choice to a callback as a "yyyy-MM-dd" string.
 * The constructor builds and shows everything. The start_year, start_month and start_day fields
 * first give each wheel adapter its lowest value, then are overwritten with the preset date and
 * afterwards track the current selection. The year and month listeners rebuild the day wheel to
 * fit the month length and leap years, clamping the stored day when the range shrinks. Confirming
 * caps a date in the current year at today before the callback runs.
 */
package com.sh.xlshouhuan.localutils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.evnerix.common_util.CXTools;
import com.evnerix.wheelview.NumericWheelAdapter;
import com.evnerix.wheelview.OnWheelChangedListener;
import com.evnerix.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChosseDateDialog {
	public static final String TAG = "ChosseDataDialog";
	private Dialog preProductDialog = null;
	public static final int WHEEL_TEXT_SIZE = 18;
	
	/**
	 * Lowest selectable year. The year wheel's item index is the year minus this value, so index 0
	 * is 1900.
	 */
	private int start_year = 1900;
	private int start_month = 1;
	private int start_day = 1;

	public ChosseDateDialog(Context context, Date theDate, final ChosseDateDialogCB cb) {
		if(null != preProductDialog && !preProductDialog.isShowing()) {
			preProductDialog.show();
			return;
		}
		preProductDialog = new Dialog(context, R.style.date_dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dg_select_year, null);

		TextView tv_dg_province_confirm = (TextView) contentView.findViewById(R.id.tv_dg_date_confirm);
		TextView tv_dg_province_cancel = (TextView) contentView.findViewById(R.id.tv_dg_date_cancel);
		TextView tv_dg_select_date_title = (TextView) contentView.findViewById(R.id.tv_dg_select_date_title);
		tv_dg_select_date_title.setText("");
		tv_dg_province_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				preProductDialog.cancel();
			}
		});
		
		// Months with 31 days, and below them those with 30; February falls through to the else
		// branches. Months are matched as strings against String.valueOf of the month number.
		final List<String> list_big = Arrays.asList(new String[] { "1", "3", "5", "7", "8", "10", "12" });
		final List<String> list_little = Arrays.asList(new String[] { "4", "6", "9", "11" });
		
		Calendar cal = Calendar.getInstance();
		// The current year is read before the calendar is moved to theDate, so the year wheel
		// always ends at this year.
		int max_year = cal.get(Calendar.YEAR);
		if(null != theDate) cal.setTime(theDate);
		
		
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH) + 1;
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		
		// These static wheel settings are set before the wheels are filled; being static, they
		// apply to every WheelView, not just these three.
		WheelView.TEXT_SIZE = CXTools.SPtoPX(context, WHEEL_TEXT_SIZE);
		WheelView.ADDITIONAL_ITEM_HEIGHT = (int) (WheelView.TEXT_SIZE * 3.0 / 5.0);
		final WheelView wv_year = (WheelView) contentView.findViewById(R.id.wv_dg_year_year);
		final WheelView wv_month = (WheelView) contentView.findViewById(R.id.wv_dg_year_moon);
		final WheelView wv_day = (WheelView) contentView.findViewById(R.id.wv_dg_year_day);
		
		NumericWheelAdapter nwa = new NumericWheelAdapter(start_year, max_year);
		wv_year.setAdapter(nwa);
		wv_year.setLabel(context.getString(R.string.year));
		// Converts the year to an index, so 1990 becomes index 90.
		wv_year.setCurrentItem(year - start_year);
		// From here on start_year holds the selected year, not the wheel minimum.
		start_year = year;
		
		nwa = new NumericWheelAdapter(start_month, 12);
		wv_month.setAdapter(nwa);//1-12
		wv_month.setLabel(context.getString(R.string.month));
		wv_month.setCurrentItem(month - start_month);
		start_month = month;
		
		// Picks the day range for the preset month. February 2024 gets 1 to 29 because 2024 is
		// divisible by 4 and not by 100; February 1900 gets 1 to 28 because 1900 is divisible by
		// 100 but not by 400.
		if (list_big.contains(String.valueOf(month))) {
			nwa = new NumericWheelAdapter(start_day, 31);
			wv_day.setAdapter(nwa);
		} else if (list_little.contains(String.valueOf(start_month))) {
			nwa = new NumericWheelAdapter(start_day, 30);
			wv_day.setAdapter(nwa);
		} else {
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				nwa = new NumericWheelAdapter(start_day, 29);
				wv_day.setAdapter(nwa);
			} else {
				nwa = new NumericWheelAdapter(start_day, 28);
				wv_day.setAdapter(nwa);
			}
		}
		wv_day.setLabel(context.getString(R.string.day));
		// start_day is still 1 here, so day 15 becomes index 14; only afterwards does start_day
		// switch to the selected day.
		wv_day.setCurrentItem(day - start_day);
		start_day = day;
		
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the index to a year using a fixed base of 1900, so index 124 gives
				// 2024.
				int year_num = newValue + 1900;
				start_year = year_num;
				NumericWheelAdapter nwa;
				// Only February and the 30-day months shrink the range, so only those branches
				// clamp the day. A 31-day month restores the full 1 to 31 range.
				if (list_big.contains(String.valueOf(start_month))) {
					nwa = new NumericWheelAdapter(1, 31);
					wv_day.setAdapter(nwa);
				} else if(list_little.contains(String.valueOf(start_month))){
					nwa = new NumericWheelAdapter(1, 30);
					wv_day.setAdapter(nwa);
					
					// Index 29 is day 30 because the rebuilt adapter starts at 1.
					if(start_day > 30) {
						start_day = 30;
						wv_day.setCurrentItem(29);
					}
				} else {
					if((year_num%4 == 0 && year_num%100 != 0) || year_num%400 == 0) {
						nwa = new NumericWheelAdapter(1, 29);
						wv_day.setAdapter(nwa);
						if(start_day > 29) {
							start_day = 29;
							wv_day.setCurrentItem(28);
						}
					} else {
						nwa = new NumericWheelAdapter(1, 28);
						wv_day.setAdapter(nwa);
						if(start_day > 28) {
							start_day = 28;
							wv_day.setCurrentItem(27);
						}
					}
				}
			}
		};
		
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the index to a month, so index 0 is January.
				int month_num = newValue + 1;
				start_month = month_num;
				NumericWheelAdapter nwa;
				if (list_big.contains(String.valueOf(month_num))) {
					nwa = new NumericWheelAdapter(1, 31);
					wv_day.setAdapter(nwa);
				} else if(list_little.contains(String.valueOf(month_num))){
					nwa = new NumericWheelAdapter(1, 30);
					wv_day.setAdapter(nwa);
					
					if(start_day > 30) {
						start_day = 30;
						wv_day.setCurrentItem(29);
					}
				} else {
					// The leap-year test reads the year wheel's live index, using the same base of
					// 1900.
					if(((wv_year.getCurrentItem()+1900)%4 == 0 && (wv_year.getCurrentItem()+1900)%100 != 0) 
							|| (wv_year.getCurrentItem()+1900)%400 == 0) {
						nwa = new NumericWheelAdapter(1, 29);
						wv_day.setAdapter(nwa);
						if(start_day > 29) {
							start_day = 29;
							wv_day.setCurrentItem(28);
						}
					} else {
						nwa = new NumericWheelAdapter(1, 28);
						wv_day.setAdapter(nwa);
						if(start_day > 28) {
							start_day = 28;
							wv_day.setCurrentItem(27);
						}
					}
				}
			}
		};
		
		OnWheelChangedListener wheelListener_date = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int day_num = newValue + 1;
				// Index 0 on the day wheel is day 1.
				start_day = day_num;
			}
		};

		tv_dg_province_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//判断日期是否超过今天
				Calendar cal = Calendar.getInstance();
				int now_year = cal.get(Calendar.YEAR);
				int now_month = cal.get(Calendar.MONTH) + 1;
				int now_day = cal.get(Calendar.DAY_OF_MONTH);
				
				if(start_year == now_year) {
					if(start_month > now_month) start_month = now_month;

					if(start_month == now_month && start_day > now_day) {
						start_day = now_day;
					}
				}
				
				// Zero-pads month and day to two digits, so month 3 and day 7 become "03" and
				// "07".
				String _m = "" + start_month;
				if(start_month < 10) _m = "0" + _m;
				
				String _d = "" + start_day;
				if(start_day < 10) _d = "0" + _d;
				
				cb.callBack(start_year+"-"+_m+"-"+_d);
				// The dialog closes only after the callback returns.
				preProductDialog.cancel();
			}
		});
		
		// The listeners are attached after the preset setCurrentItem calls, so presetting the
		// wheels cannot run them.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_date);

		preProductDialog.setContentView(contentView);

		Window window = preProductDialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.date_dialog_anim); // 添加动画
		WindowManager.LayoutParams lp = preProductDialog.getWindow().getAttributes();
		// Stretches the dialog to the screen width reported by MyGlobalConfig.
		lp.width = MyGlobalConfig.getSceenWidthPixels(context);
		preProductDialog.getWindow().setAttributes(lp);

		preProductDialog.show();
	}

	public interface ChosseDateDialogCB {
		public void callBack(String date);
	}

}
