/*
 * Shows a bottom-anchored dialog with wrapping hour and minute wheels, preset from the given date
 * or from the current time when it is null. It passes the confirmed hour and minute to a callback
 * as plain ints. The constructor does all the work. The start_hour and start_min fields are seeded
 * with the preset values and then updated by each wheel's change listener, so confirm reports the
 * last selection even if a wheel was never moved.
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

import java.util.Calendar;
import java.util.Date;

public class ChosseTimeDialog {
	public static final String TAG = "ChosseDataDialog";
	private Dialog preProductDialog = null;
	public static final int WHEEL_TEXT_SIZE = 18;
	
	private int start_hour = 0;
	private int start_min = 0;

	public ChosseTimeDialog(Context context, Date theDate, final ChosseTimeDialogCB cb) {
		if(null != preProductDialog && !preProductDialog.isShowing()) {
			preProductDialog.show();
			return;
		}
		preProductDialog = new Dialog(context, R.style.date_dialog);

		
		Calendar rightNow = Calendar.getInstance();
		
		if(null != theDate) rightNow.setTime(theDate);
		
		int am_pm = rightNow.get(Calendar.AM_PM);
		// Builds a 0 to 23 hour from the 12-hour field. At 3 PM, HOUR is 3 and AM_PM is 1, giving
		// 15. At 12 AM, HOUR is 0 and AM_PM is 0, giving 0.
		int hour = rightNow.get(Calendar.HOUR) + 12*am_pm;
		int min = rightNow.get(Calendar.MINUTE);
		
		

		WheelView.TEXT_SIZE = CXTools.SPtoPX(context, WHEEL_TEXT_SIZE);
		WheelView.ADDITIONAL_ITEM_HEIGHT = (int) (WheelView.TEXT_SIZE * 3.0 / 5.0);
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.dg_select_hour, null);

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

	
		final WheelView wv_hour = (WheelView) contentView.findViewById(R.id.wv_dg_hour);
		// Cyclic wheels wrap around, so scrolling past 23 returns to 0, and past 59 returns to 0.
		wv_hour.setCyclic(true);
		wv_hour.setLabel(context.getString(R.string.hour_s));
		NumericWheelAdapter nwa = new NumericWheelAdapter(0, 23);
		wv_hour.setAdapter(nwa);
		// Both adapters start at 0, so a wheel's index equals its value; the hour and minute are
		// used as indexes directly.
		wv_hour.setCurrentItem(hour);
		start_hour = hour;
		
		final WheelView wv_min = (WheelView) contentView.findViewById(R.id.wv_dg_min);
		wv_min.setCyclic(true);
		wv_min.setLabel(context.getString(R.string.min_s));
		nwa = new NumericWheelAdapter(0, 59);
		wv_min.setAdapter(nwa);
		wv_min.setCurrentItem(min);
		start_min = min;

		
		OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the wheel index, which here equals the hour itself.
				start_hour = newValue;
			}
		};
		
		OnWheelChangedListener wheelListener_min = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				start_min= newValue;
			}
		};

		tv_dg_province_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The callback receives numbers, not text; any zero-padding is left to it.
				cb.callBack(start_hour, start_min);
				preProductDialog.cancel();
			}
		});
		
		// The listeners are added after the preset setCurrentItem calls, so presetting does not
		// run them.
		wv_hour.addChangingListener(wheelListener_hour);
		wv_min.addChangingListener(wheelListener_min);

		preProductDialog.setContentView(contentView);

		Window window = preProductDialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.date_dialog_anim); // 添加动画
		WindowManager.LayoutParams lp = preProductDialog.getWindow().getAttributes();
		// Makes the dialog as wide as the screen width from MyGlobalConfig.
		lp.width = MyGlobalConfig.getSceenWidthPixels(context);
		preProductDialog.getWindow().setAttributes(lp);

		preProductDialog.show();
	}

	public interface ChosseTimeDialogCB {
		public void callBack(int hour, int min);
	}

}
