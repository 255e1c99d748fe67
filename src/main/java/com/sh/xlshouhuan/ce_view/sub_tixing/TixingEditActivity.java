/*
 * Runs the screen for adding or changing a single reminder. On start, a byte-array extra decides
 * the mode: without it the reminder is new and its id comes from an int extra, otherwise the bytes
 * are parsed to fill the type, time and weekday fields. Tapping the type row opens a chooser
 * dialog, while the time and weekday rows launch sub-screens whose results come back through
 * onActivityResult, which also updates mWeeks. Confirm validates the fields and sends the reminder
 * via BleCmd37_remind, then AddRemindTask holds the progress dialog briefly and closes the screen.
 */
package com.sh.xlshouhuan.ce_view.sub_tixing;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixreno.cmd_message.BleCmd37_remind;
import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.RemindTypeConfig;
import com.sh.xlshouhuan.localutils.CustomProgressDialog;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;

public class TixingEditActivity extends LocalActivity {
	private final int RequestCodeOfHourMin = 0;
	private final int RequestCodeOfWeek = 1;
	public final static String TX_EDIT_ID = "TX_EDIT_ID";
	public final static String TX_EDIT_DATA = "TX_EDIT_DATA";
	public static String TAG = "TixingEditActivity";
	/**
	 * Stays -1 only until initData runs; a new reminder with no id extra gets 0.
	 */
	int mId = -1;
	
	View tx_edit_a_4;
	View tx_edit_b_layout;
	View tx_edit_c_layout;
	
	EditText tx_edit_a_3;
	TextView tx_edit_b_3;
	TextView tx_edit_c_3;
	
	Button tx_conform;


	/**
	 * Weekday byte sent with the reminder; 0 means a one-time reminder and is the default for new
	 * reminders.
	 */
	byte mWeeks;
	String repeatTime;
	String versionName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ce_tixing_edit);
		setActivityTitle(R.string.tixing_edit);
		// Placeholder shown in the weekday row; the weekday click handler compares against it so
		// that the sub-screen receives an empty current value.
		repeatTime = getString(R.string.only_once);
		// Placeholder text used to detect an unfilled type or time field, both when opening the
		// time screen and when confirming.
		mInputShow = mContext.getString(R.string.choose);
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setTitle(null);
		
		// Views must be looked up first because initData writes into them.
		initViewAndSetOnClick();
		initData();
		
		
	}
	
	private void initData(){
		byte[] itembytes = getIntent().getByteArrayExtra(TX_EDIT_DATA);		
		if(itembytes == null){// 添加提醒
			mId = getIntent().getIntExtra(TX_EDIT_ID, 0);
			progressDialog.setMessage(mContext.getString(R.string.add_now));
		}else{// 修改提醒
			// In edit mode the whole byte array is parsed into one reminder item.
			RemindTypeConfig.stUserRemind item = BleCmd37_remind.parseBleResponse(mContext, itembytes, itembytes.length);
			String type = RemindTypeConfig.getInstance(mContext).getRemindNameByType(	item.type, item.name);
			String time = RemindTypeConfig.RemindTimeFormat(item.times);
			String week = RemindTypeConfig.RemindWeekFormat(mContext, item.weeks);
			mId = item.id;
			mWeeks = item.weeks;
			tx_edit_a_3.setText(type);
			tx_edit_b_3.setText(time);
			tx_edit_c_3.setText(week);
			progressDialog.setMessage(mContext.getString(R.string.midifyint));
		}
	}
	
	CustomProgressDialog progressDialog ;

	
	String mInputShow;

	protected void initViewAndSetOnClick() {

		tx_edit_a_4 = findViewById(R.id.tx_edit_a_4);
		tx_edit_b_layout = findViewById(R.id.tx_edit_b_layout);
		tx_edit_c_layout = findViewById(R.id.tx_edit_c_layout);
		
		tx_edit_a_3 =  (EditText) findViewById(R.id.tx_edit_a_3);
		tx_edit_b_3 =  (TextView) findViewById(R.id.tx_edit_b_3);
		tx_edit_c_3 =  (TextView) findViewById(R.id.tx_edit_c_3);
		
		tx_conform = (Button) findViewById(R.id.tx_conform);
		
		tx_edit_a_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new ChosseTxDialog(mContext, new ChosseTxDialog.ChosseTxDialogCB() {
					@Override
					public void callBack(int sportType, String remindName) {
						tx_edit_a_3.setText(remindName);
					}
				});
			}
		});
		
		tx_edit_b_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(TixingEditActivity.this, EditHourAndMin.class);
				String temp = tx_edit_b_3.getText().toString();
				// A time row still showing the placeholder is passed on as empty, so the time
				// screen starts without a value.
				if(temp.equals(mInputShow)) {
					temp = "";
				}
		        intent.putExtra("current", temp);
		        startActivityForResult(intent, RequestCodeOfHourMin);
			}
		});
		
		
		tx_edit_c_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(TixingEditActivity.this, EditWeek.class);
				String temp = tx_edit_c_3.getText().toString();
				if(temp.equals(repeatTime)) {
					temp = "";
				}
		        intent.putExtra("current", temp);
		        startActivityForResult(intent, RequestCodeOfWeek);
			}
		});
		
		
		tx_conform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String _name = tx_edit_a_3.getText().toString();
				// Checks run in order, first the type name (placeholder or empty), then the time;
				// the weekday is never checked, so 0 (once) is accepted.
				if(mInputShow.equals(_name) || _name.equals(""))
				{
					ToastUtil.showShort(mContext, mContext.getString(R.string.please_choose_type_or_write));
					return;
				}else if(mInputShow.equals(tx_edit_b_3.getText().toString())){
					ToastUtil.showShort(mContext, mContext.getString(R.string.please_choose_time));
					return;
				}
				
				int remindType = RemindTypeConfig.getInstance(mContext).getRemindTypeByName(_name);
				// For types up to 5 the name is dropped and null is sent, so only higher types
				// carry their text, e.g. type 3 sends null.
				if(remindType<=5) {
					_name = null;
				}
				
				// weeks == 0 表示选择一次提醒
				if(mWeeks == 0) {
					mWeeks = 0;
				}
		     	// setEventRemind 打开了 提醒
				AddRemindTask task = new AddRemindTask();
				// setEventRemind must come before execute, because it shows the dialog and sends
				// the command.
				task.setEventRemind(mContext, mId,remindType ,tx_edit_b_3.getText().toString(),  mWeeks, _name);
				task.execute();
				
			}
		});
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCodeOfHourMin) {
			String result = data.getExtras().getString("result");
			TLog.i(TAG, result);
			// An empty or missing result restores the placeholder, which confirm then rejects.
			if(result == null || result.equals("")) {
				result = mInputShow;
			}
			final String _result = result;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tx_edit_b_3.setText(_result);
				}
			});
		}else if(RequestCodeOfWeek == requestCode) {// 星期

			String result1 = data.getExtras().getString("result");
			if(result1 == null || result1.equals("")) {
				result1 = repeatTime;
			}
			// A missing weekday extra gives 0, i.e. a one-time reminder.
			mWeeks= data.getExtras().getByte("result_week", (byte)0);
			if(mWeeks == 0) {
				mWeeks = 0;
			}
			final String _result1 = result1;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tx_edit_c_3.setText(_result1);
				}
			});
			
		}
	}
	
	
	class AddRemindTask extends AsyncTask<String, Integer, Integer> {
		private int mremindType;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * The command goes out here on the caller's thread, before the task starts; the task
		 * itself only adds a delay.
		 */
		public void setEventRemind(Context mContext, int mId, int remindType,  String time, byte weeks, String remindName){
			if(progressDialog != null){
				progressDialog.show();
			}
			
			mremindType = remindType;
			new BleCmd37_remind().openRemind(mContext, mId, remindType, time, weeks, remindName);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// The half-second pause keeps the progress dialog visible before the screen closes.
			SystemClock.sleep(500);
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer data) {
			super.onPostExecute(data);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// Closing comes after the dialog is dismissed, so the screen ends once the command has
			// been sent.
			finish();
		}
	}
	

}
