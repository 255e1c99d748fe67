/*
 * Runs the live sport-session screen. The start button opens a sport-type chooser when no type is
 * set, then opens the band's live data stream and shows duration, heart rate, average heart rate,
 * calories and steps. updateAllLiveData reposts MSG_GET_SH_LIVE_DATA one second ahead each time it
 * runs, so the refresh keeps going until a pause or StopSportWatch removes that message. A
 * press-and-hold lock bar, driven by mLockHandler, takes the listeners off pause and stop while
 * locked. Stopping parses the shown calorie and step text, saves the session and opens the history
 * screen with those values.
 */
package com.sh.xlshouhuan.hp_view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixreno.cmd_message.BleCmd35_liveData;
import com.jaltetro.common.ble.BluetoothLeService;
import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.MainActivity;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.hp_view.hp_dialog.ChosseSuportsDialog;
import com.sh.xlshouhuan.hp_view.sub_view.History_btSport_Activity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.SportTypeConfig;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.sh.xlshouhuan.localutils.HpSportLockBar;
import com.evnerix.common_util.tlog.TLog;

public class HpPageA_View {

	private static final String TAG = "HpPageA_View";

	private MainActivity mMainActivity;

	/**
	 * -1 means no sport chosen, so the start button opens the chooser dialog first; StopSportWatch
	 * sets it back to -1.
	 */
	private int mSportType = -1;
	TextView yd_pause_val;
	TextView zsc_value;
	TextView bmp_value;
	TextView kll_value;
	TextView pjxinlv_value;
	TextView zongbushu_value;
	HpSportLockBar yd_lock;

	/**
	 * Each heart-rate sample is appended as hex, padded to two digits below 16: 72 becomes "48"
	 * and 9 becomes "09".
	 */
	private String mHeartRate = "";
	private String mStepSpeed = "";

	boolean mSportLock = false;
	boolean isChangeTozeor = false;
	boolean	isReliangChangeToZeor = false;
	public boolean	isMovementTesting = false;

	/**
	 * Holding moves the bar 12 per 100 ms tick, so 360/12 = 30 ticks (3 s) lock or unlock. A
	 * release rolls it back 36 per tick, taking about 1 s from a full bar.
	 */
	private int mProgressMax = 360;
	private int mProgressCurrent = 0;

	/**
	 * Message 0 is one hold tick and message 1 is one rollback tick after release; each reposts
	 * itself every 100 ms.
	 */
	private Handler mLockHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// 长按屏蔽或解锁，时间间隔100毫秒
				if (mSportLock) {
					// While locked the bar starts full and counts down toward 0 to unlock.
					mProgressCurrent -= 12;
				} else {
					mProgressCurrent += 12;
				}
				yd_lock.setProgress(mProgressCurrent, mProgressMax);
				// Every step is a multiple of 12 and the clamps pin values to 0 or 360, so the bar
				// lands exactly on an end. The lock state flips only when it gets there.
				if (mProgressCurrent < mProgressMax && mProgressCurrent > 0) {
					mLockHandler.sendEmptyMessageDelayed(0, 100);
				} else {
					do_lockSport(!mSportLock);
				}
			} else {

				// 长按屏蔽或解锁取消时，进度回退，时间间隔100毫秒
				if (mProgressCurrent < mProgressMax && mProgressCurrent > 0) {
					if (mSportLock) {
						mProgressCurrent += 36;
					} else {
						mProgressCurrent -= 36;
					}
					if (mProgressCurrent > mProgressMax) {
						mProgressCurrent = mProgressMax;
					}
					if (mProgressCurrent < 0) {
						mProgressCurrent = 0;
					}
					yd_lock.setProgress(mProgressCurrent, mProgressMax);
					mLockHandler.sendEmptyMessageDelayed(1, 100);
				}
			}
		};
	};
	
	/**
	 * Counters are in seconds; mXinlvRecord and mXinlvRecordTime are the heart-rate sum and sample
	 * count for the current averaging window.
	 */
	private long mKeepTimeCount = 0;
	private long mPauseTimeCount = 0;
	private long mLastRecordXlTime = 0;
	private long mXinlvRecordTime = 0;
	private long mXinlvRecord = 0;
	private int  beginTime;
	private int  pauseBeginTime;
	private int  pauseEndTime;
	private int	 endTime;
	private boolean mSportPause = false;
	/**
	 * The first non-negative calorie and step readings become baselines, and later readings are
	 * shown relative to them.
	 */
	private int 	mLiveReliangBase = 0;
	private int 	mLiveStepNumBase = 0;
	private boolean mSportReliang = true;
	private boolean mSportStepNum = true;
	/**
	 * These hold the last computed step and calorie deltas, reused if the device counter drops
	 * back to 0.
	 */
	int TestSetpData = 0;
	int TestReliangData = 0;
	// 电池电量的view
	private TextView charge_value;

	// 运动类型布局
	View yundong_leixing_layout;

	/**
	 * 确定运动类型之后
	 */

	// 开始，运动界面按钮
	View yd_start;

	// 运动数据区域父容器
	View yd_running_layout;

	private String sportCustom;
	View locked_line;

	TextView sport_type_name;

	// 三个运动View（PAUSE，START，STOP）
	// 停止运动按钮
	View yd_stop;
	// 暂停运动按钮
	View yd_pause;

	/**
	 * 
	 * 创建hp pageA view
	 * 
	 * @param activity
	 *            主程序activity，用于获取context以及别的一些参数
	 * @param mainView
	 *            mainview，用于获取控件
	 * 
	 */
	public HpPageA_View(MainActivity activity, View mainView) {
		this.mMainActivity = activity;

		charge_value = (TextView) mainView.findViewById(R.id.charge_value);

		yundong_leixing_layout = mainView
				.findViewById(R.id.yundong_leixing_layout);

		yd_start = mainView.findViewById(R.id.yd_start);
		yd_running_layout = mainView.findViewById(R.id.yd_running_layout);

		yd_pause_val = (TextView) mainView.findViewById(R.id.yd_pause_val);
		yd_pause = mainView.findViewById(R.id.yd_pause);
		yd_stop = mainView.findViewById(R.id.yd_stop);
		locked_line = mainView.findViewById(R.id.locked_line);
		sport_type_name = (TextView) activity
				.findViewById(R.id.sport_type_name);

		zsc_value = (TextView) mainView.findViewById(R.id.aaaazsc_value);
		bmp_value = (TextView) mainView.findViewById(R.id.bmp_value);
		kll_value = (TextView) mainView.findViewById(R.id.kll_value);
		pjxinlv_value = (TextView) mainView.findViewById(R.id.pjxinlv_value);
		zongbushu_value = (TextView) mainView.findViewById(R.id.zongbushu_value);

		yd_lock = (HpSportLockBar) mainView.findViewById(R.id.yd_lock);

		initViewClick();
	}

	/**
	 * 初始化UI点击事件
	 */
	private void initViewClick() {
		sport_type_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		yd_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 更新运动的类型
				if (BluetoothLeService.getInstance() != null
						&& !BluetoothLeService.getInstance().isConnectedDevice()) {
					ToastUtil.showShort(mMainActivity,
							R.string.no_connected);
				} else if (mSportType < 0) {
					new ChosseSuportsDialog(mMainActivity,
							new ChosseSuportsDialog.ChosseSuportsDialogCB() {

								@Override
								public void callBack(int type,
										String sprotName) {
									sportCustom = sprotName;
									sport_type_name.setText(sprotName);
									mSportType = type;
									StartSportWatch();
								}

							});
				} else {
					StartSportWatch();
				}
			}
		});

		yd_lock.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Other touches are blocked for the whole hold, and any running rollback is
				// cancelled before ticking starts.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					// 按住开始锁定或解锁
					TLog.e("", "yd_lock  ACTION_DOWN, mSportLock = "
							+ mSportLock);
					mMainActivity.lockAllTouch(true);
					yd_lock.setOnTouch(!mSportLock);
					// A rollback still running from the last release stops, so only this press moves the bar.
					mLockHandler.removeMessages(1);
					mLockHandler.sendEmptyMessage(0);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					// 取消解锁
					TLog.e("", "yd_lock   ACTION_UP, mSportLock = "
							+ mSportLock);
					// Lifting the finger stops forward ticks and starts the rollback; touches stay
					// blocked if the session ended up locked.
					mLockHandler.removeMessages(0);
					mLockHandler.sendEmptyMessage(1);
					yd_lock.setOnTouch(mSportLock);
					if (!mSportLock) {
						mMainActivity.lockAllTouch(false);
					}
				}
				// Returning true consumes every event, so the bar gets the matching ACTION_UP.
				return true;
			}
		});
	}

	/**
	 * 刷新电量
	 * @param charge
	 */
	public void updateChage(int charge) {
		TLog.e("", "updateChage() BleCmd32_getCharge charge = "
				+ charge);
		// A negative charge clears the label instead of showing a percentage.
		if (charge >= 0) {

			charge_value.setText(charge + "%");
		} else {
			charge_value.setText("");
		}
	}
	
	/**
	 * Unlocking installs new pause and stop listeners, and locking removes them, so greyed buttons
	 * cannot react. The final lockAllTouch call matches activity-wide touch blocking to the lock
	 * state.
	 */
	protected void do_lockSport(boolean isLock) {
		mSportLock = isLock;
		if (mSportLock) {
			// 已锁定，暂停和停止设为不可点
			yd_stop.setBackgroundColor(mMainActivity.getResources().getColor(R.color.huise));
			yd_pause.setBackgroundColor(mMainActivity.getResources().getColor(R.color.huise));
			yd_stop.setOnClickListener(null);
			yd_pause.setOnClickListener(null);
			locked_line.setVisibility(View.VISIBLE);

		} else {
			// 暂停和停止设为可点
			locked_line.setVisibility(View.GONE);
			yd_stop.setBackgroundColor(mMainActivity.getResources().getColor(R.color.end_color));
			yd_pause.setBackgroundColor(mMainActivity.getResources().getColor(R.color.green));
			yd_stop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					StopSportWatch();
				}
			});
			yd_pause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PauseSportWatch();
				}
			});
		}
		mMainActivity.lockAllTouch(isLock);
	}

	private void StartSportWatch() {
		// This flag is set even when the device check below fails and nothing starts.
		isMovementTesting = true;
		TLog.i(TAG, "开始检测--StartSportWatch");
		//如果设备断开.
		if (!MyGlobalConfig.sBLE.isDeviceConnected()) {
			ToastUtil.showShort(mMainActivity, mMainActivity.getString(R.string.disconnected));
		}else {
			// Unlocking here is what first attaches the pause and stop click listeners.
			do_lockSport(false);
			
			mMainActivity.hidePagePoint(true);
			yd_start.setVisibility(View.GONE);
			yd_running_layout.setVisibility(View.VISIBLE);
			yd_pause.setVisibility(View.VISIBLE);
			yd_stop.setVisibility(View.VISIBLE);
			TLog.e("", "yd_lock  StartSportWatch");
			BleCmd35_liveData lw = new BleCmd35_liveData();
			lw.openLiveWatch(mMainActivity);
			resetLiveData();
			// 消息0：定时刷新实时运动数据
			mMainActivity.mLocalHandler.sendEmptyMessageDelayed(mMainActivity.MSG_GET_SH_LIVE_DATA, 800);
			beginTime =DateUtils.currentTimeSeconds();
			// endTime starts equal to beginTime, so stopping before the first refresh saves a
			// zero-length session.
			endTime = beginTime;
		}
	}

	/**
	 * 停止运动，保存数据并跳转到运动详情
	 */
	public void StopSportWatch() {
		isMovementTesting = false;
		isChangeTozeor = false;
		isReliangChangeToZeor = false;
		mMainActivity.hidePagePoint(false);
		yd_start.setVisibility(View.VISIBLE);
		yd_running_layout.setVisibility(View.GONE);
		yd_pause.setVisibility(View.GONE);
		yd_stop.setVisibility(View.GONE);
		mMainActivity.mLocalHandler.removeMessages(mMainActivity.MSG_GET_SH_LIVE_DATA);
		BleCmd35_liveData lw = new BleCmd35_liveData();
		lw.closeLiveWatch(mMainActivity);

		// 保存本次日常运动记录
		int kll = Integer.parseInt(kll_value.getText().toString());
		int step = Integer.parseInt(zongbushu_value.getText().toString());
		// Only type 7 keeps the name picked in the dialog; other types store null and use the
		// configured sport name.
		if(mSportType != 7){
			sportCustom = null;
		}
		LocalDataBaseUtils.getInstance(mMainActivity).saveASPortEvent(
				mSportType, 
				beginTime,
				endTime, //结束时间
				kll, //卡路里
				step, //步数 
				mHeartRate,
				100f,
				mStepSpeed,
				100f,
				sportCustom);
		
		Intent intent = new Intent();
		intent.setClass(mMainActivity, History_btSport_Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(History_btSport_Activity.SPORT_IS_SHOW_HISTROY_BTN, true);
		if (mSportType == 7) {
			intent.putExtra(History_btSport_Activity.SPORT_NAME, sport_type_name.getText().toString());
		} else {
			intent.putExtra(History_btSport_Activity.SPORT_NAME, SportTypeConfig.getInstance(mMainActivity).getSportName(mSportType));
		}
		intent.putExtra(History_btSport_Activity.SPORT_BEGIN_TIME, beginTime);
		intent.putExtra(History_btSport_Activity.SPORT_END_TIME, endTime);
		intent.putExtra(History_btSport_Activity.SPORT_KLL_COST, kll);
		intent.putExtra(History_btSport_Activity.SPORT_HEARTRATE_ARRAY, mHeartRate);
		intent.putExtra(History_btSport_Activity.SPORT_STEP_SPEED,  mStepSpeed);
		
		// The extras already hold the strings and numbers, so clearing the fields now does not
		// change what the intent carries.
		resetLiveData();
		
		sport_type_name.setText(mMainActivity.getString(R.string.YDLX));
		// With the type back at -1, the next start reopens the chooser.
		mSportType = -1;
		
		mMainActivity.startActivity(intent);
		
		
	}

	/**
	 * 暂停/继续运动
	 */
	private void PauseSportWatch() {
		TLog.i(TAG, "重置数据--resetLiveData");
		// On resume the refresh restarts at once and the paused span is added to mPauseTimeCount:
		// a pause from 1000 to 1030 adds 30 s.
		if (mSportPause) {
			yd_pause_val.setText(mMainActivity.getString(R.string.pause));
			mMainActivity.mLocalHandler.sendEmptyMessage(mMainActivity.MSG_GET_SH_LIVE_DATA);
			pauseEndTime = DateUtils.currentTimeSeconds();
			mPauseTimeCount = mPauseTimeCount + (pauseEndTime - pauseBeginTime);
		} else {
			yd_pause_val.setText(mMainActivity.getString(R.string.goon));
			// Removing the pending refresh freezes the duration and values on screen until resume.
			mMainActivity.mLocalHandler.removeMessages(mMainActivity.MSG_GET_SH_LIVE_DATA);
			pauseBeginTime = DateUtils.currentTimeSeconds();
		}
		mSportPause = !mSportPause;
	}

	private void resetLiveData() {
		mKeepTimeCount = 0;
		mPauseTimeCount = 0;
		mXinlvRecord = 0;
		mLastRecordXlTime = 0;
		mXinlvRecordTime = 0;
		pauseBeginTime = 0;
		pauseEndTime = 0;
		mSportPause = false;
		// With these true again, the next valid readings become new baselines.
		mSportReliang = true;
		mSportStepNum = true;
		TestReliangData = 0;
		TestSetpData = 0;
		mHeartRate = "";
		mStepSpeed = "";
		
		zsc_value.setText("00:00:00");
		bmp_value.setText("0");
		kll_value.setText("0");
		pjxinlv_value.setText("0");
		zongbushu_value.setText("0");
	}

	public void addSportKeepTime() {
		endTime = DateUtils.currentTimeSeconds();
		// Example: begin 1000, now 4725, paused 30 gives 3695 s, traced as h 1, m 61 % 60 = 1, s
		// 35, shown as "01:01:35".
		mKeepTimeCount = endTime - beginTime - mPauseTimeCount;
		long h = mKeepTimeCount / 3600;
		long m = (mKeepTimeCount / 60) % 60;
		long s = mKeepTimeCount % 60;
		String _h = h + "";
		String _m = m + "";
		String _s = s + "";
		// Only single digits are padded, so 100 or more hours shows three digits.
		if (h < 10)
			_h = "0" + _h;
		if (m < 10)
			_m = "0" + _m;
		if (s < 10)
			_s = "0" + _s;
		_h = _h + ":" + _m + ":" + _s;
		zsc_value.setText(_h);
		updateAllLiveData();
	}

	private void updateAllLiveData(){
		// Removing first keeps exactly one refresh pending even if this runs early because of a
		// resume.
		mMainActivity.mLocalHandler.removeMessages(mMainActivity.MSG_GET_SH_LIVE_DATA);
		mMainActivity.mLocalHandler.sendEmptyMessageDelayed(mMainActivity.MSG_GET_SH_LIVE_DATA, 1000);
		int liveXinlv = 0;
		TLog.i(TAG, "更新实时数据");
		liveXinlv =BleCmd35_liveData.getLiveXinlv(mMainActivity);
		MyGlobalConfig.getUserDataAtApp(mMainActivity).write("live_xinlv", "0");
		if (liveXinlv >= 0) {
			bmp_value.setText(""+liveXinlv);
		}
		// Only positive readings enter the average and the hex history; a zero is shown but not
		// recorded.
		if (liveXinlv > 0) {
			mXinlvRecord += liveXinlv;
			mXinlvRecordTime++;
			String hv = Integer.toHexString(liveXinlv);
			if (liveXinlv < 16) {
				mHeartRate += "0";
			}
			mHeartRate += hv;
		}

		TLog.i(TAG, "心率时间：" + mXinlvRecordTime + "心率数据：" + mXinlvRecord);
		// The average replaces the display only once the window has more than one sample: 70 and
		// 80 give 75. With one sample the current reading is shown.
		if (mXinlvRecordTime > 1 && mXinlvRecord >= 0) {
			liveXinlv = (int) (mXinlvRecord / mXinlvRecordTime);
		} else if (liveXinlv < 0) {
			liveXinlv = 0;
		}
		pjxinlv_value.setText(""+liveXinlv);

		TLog.e("", "rate mHeartRate = " + mHeartRate
				+ "; mKeepTimeCount=" + mKeepTimeCount + "; mLastRecordXlTime="
				+ mLastRecordXlTime);
		// The window restarts every 60 s of active time, so the average covers at most about the
		// last minute.
		if (mKeepTimeCount - mLastRecordXlTime >=60) {
			mLastRecordXlTime = mKeepTimeCount;
			mXinlvRecord = 0;
			mXinlvRecordTime = 0;
		}

		int liveReliang = BleCmd35_liveData.getLiveReliang(mMainActivity);
		// On the tick that captures the baseline both totals show 0. Later, a base of 120 and a
		// reading of 135 display 15.
		if(mSportReliang){
			if (liveReliang >= 0) {
				mSportReliang = false;
				mLiveReliangBase = liveReliang;
			}
			
			kll_value.setText("0");
			zongbushu_value.setText("0");
		}else{
			
			// A zero after a nonzero delta is treated as a device counter reset. From then on the
			// display is the raw value plus the last delta: last delta 15 and a new reading of 4
			// show 19. The flag stays set until StopSportWatch clears it.
			if (liveReliang == 0 && TestReliangData != 0) {
				isReliangChangeToZeor = true;
			}
			if (isReliangChangeToZeor) {
				liveReliang = liveReliang + TestReliangData;
			}
			if (!isReliangChangeToZeor) {
				liveReliang = liveReliang - mLiveReliangBase;
				TestReliangData = liveReliang;
			}
			kll_value.setText("" + liveReliang);
		}
		
		int liveStepNum = BleCmd35_liveData.getLiveStepNum(mMainActivity);
		if(mSportStepNum){
			if (liveStepNum >= 0) {
				mSportStepNum = false;
				mLiveStepNumBase = liveStepNum;
			}
			zongbushu_value.setText("0");
			
		}else{
			
			// Same reset handling as calories: after the device step count returns to 0, new raw
			// counts are added to the last step delta.
			if (liveStepNum == 0 && TestSetpData != 0) {
				isChangeTozeor = true;
			}
			
			if (isChangeTozeor) {
				liveStepNum = liveStepNum + TestSetpData;
			}
			if (!isChangeTozeor) {
				liveStepNum = liveStepNum - mLiveStepNumBase;
				TestSetpData = liveStepNum;
			}
			zongbushu_value.setText("" + liveStepNum);
		}
		
		int liveStepSpeed = BleCmd35_liveData
				.getLiveStepSpeed(mMainActivity);
		// Negative speeds are clamped to 0, so every tick appends at least two hex digits to
		// mStepSpeed.
		if (liveStepSpeed < 0) {
			liveStepSpeed = 0;
		}
		if (liveStepSpeed >= 0) {
			String sp = Integer.toHexString(liveStepSpeed);
			if (liveStepSpeed < 16) {
				mStepSpeed += "0";
			}
			mStepSpeed += sp;
		}
	}
}
