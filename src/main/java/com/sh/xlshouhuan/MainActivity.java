/*
 * MainActivity is the home screen of the band app. It shows two swipeable data pages and a
 * slide-out side menu, and it drives the BLE link to the band. Each resume posts message 0 to
 * mResumHandler, which re-checks login, opens notifications and either starts the BLE service or,
 * when a device is linked, calls do_checkVersionAndOthers to queue timed commands on
 * mLocalHandler. Band notifications arrive in onCharacteristicChanged and are routed by
 * characteristic UUID, while ReceiveBroadCast refreshes pages when other screens broadcast. The
 * flags docheckLoginBackend, doChecked, mBLENotifyOpened and checkBleNotify carry connection and
 * login state between these callbacks.
 */
package com.sh.xlshouhuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.ixreno.bracelet.BLEApplication;
import com.ixreno.bracelet.DeviceConfig;
import com.ixreno.cmd_message.BleCmd31_ctrlRing;
import com.ixreno.cmd_message.BleCmd32_getCharge;
import com.ixreno.cmd_message.BleCmd33_setPersionInfo;
import com.ixreno.cmd_message.BleCmd34_forLost;
import com.ixreno.cmd_message.BleCmd35_liveData;
import com.ixreno.cmd_message.BleCmd36_getVersion;
import com.ixreno.cmd_message.BleNotify41_syncTime;
import com.ixreno.cmd_message.BleNotify42_syncDayData;
import com.ixreno.cmd_message.BleNotifyParse;
import com.jaltetro.common.ble.BluetoothBaseActivity;
import com.jaltetro.common.ble.BluetoothLeService;
import com.jaltetro.common.ble.Engine;
import com.jaltetro.common.ble.LocalDeviceEntity;
import com.jaltetro.common.util.FormatUtils;
import com.jaltetro.common.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.ce_view.AboutActivity;
import com.sh.xlshouhuan.ce_view.AttentionMagActivity;
import com.sh.xlshouhuan.ce_view.PersionInfoActivity;
import com.sh.xlshouhuan.ce_view.RemindMagActivity;
import com.sh.xlshouhuan.ce_view.TargetSettingActivity;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.db_entities.RemindDataBase;
import com.sh.xlshouhuan.gps.gpsToGetLocation;
import com.sh.xlshouhuan.hp_view.DeviceMagActivity;
import com.sh.xlshouhuan.hp_view.HistoryDataActivity;
import com.sh.xlshouhuan.hp_view.HpPageA_View;
import com.sh.xlshouhuan.hp_view.HpPageB_View;
import com.sh.xlshouhuan.hp_view.ShareActivity;
import com.sh.xlshouhuan.hp_view.TiredTestActivity;
import com.sh.xlshouhuan.hp_view.TrendDataActivity;
import com.sh.xlshouhuan.hp_view.sub_view.TrendSubDataView;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localconfig.VersionConfig;
import com.sh.xlshouhuan.localutils.AppUpdateTool;
import com.sh.xlshouhuan.localutils.BitmapHelper;
import com.sh.xlshouhuan.localutils.BreakPhoneUtils;
import com.sh.xlshouhuan.localutils.CircleImageView;
import com.sh.xlshouhuan.localutils.HardwareVersion;
import com.sh.xlshouhuan.localutils.IntegerUtil;
import com.sh.xlshouhuan.localutils.ShotScreenForShare;
import com.sh.xlshouhuan.localutils.SpUtils;
import com.sh.xlshouhuan.user_mag.LoginActivity;
import com.evnerix.common_util.mag_activity.ActivityStack;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.SlideMenu;
import com.evnerix.haarman.listviewanimations.ViewPagerAdapter;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaWebResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Overrides the BluetoothBaseActivity callbacks for scanning, connecting, service discovery and
 * characteristic traffic, so every BLE event for the band passes through this screen while it is
 * alive.
 */
public class MainActivity extends BluetoothBaseActivity {
	private static final String TAG = "MainActivity";
	private ViewPager mMainViewPager;
	/**
	 * Page views in ViewPager order. Index 0 is page A and index 1 is page B, and mPageStatusIcon
	 * uses the same indexes for its dots.
	 */
	private ArrayList<View> mViewList = new ArrayList<>();
	/**
	 * Index of the page shown now, set in onPageSelected. The menu button and the slide-menu close
	 * callback read it to keep the side menu locked on page 1.
	 */
	private int mPage = 0;

	private Activity mActivity;
	private BLEApplication bleApp;

	private HpPageA_View mHpPageA_View;
	private HpPageB_View mHpPageB_View;
	/**
	 * When true, MSG_GET_SH_LIVE_DATA calls fakeData instead of asking the band for live data and
	 * adding sport time.
	 */
	public final static boolean FACK_DATA_OPEN = false;

	/**
	 * What codes for mLocalHandler. Each case re-posts itself or others with delays, so the values
	 * must stay distinct.
	 */
	public final static int MSG_GET_SH_CHARGE = 4;
	public final static int MSG_GET_SH_VERSION = 6;

	public final static int MSG_SYNC_PERSION_INFO = 7;
	public final static int MSG_SYNC_REMIND = 8;
	public final static int MSG_SYNC_TIME = 9;
	/**
	 * Instance constant rather than static, but still a compile-time constant, so it can serve as
	 * a case label in mLocalHandler. It does not clash with code 0 of mResumHandler because the
	 * handlers are separate.
	 */
	public final int MSG_GET_SH_LIVE_DATA = 0;

	private View hp_page_layout;
	private TextView loginOrLoginOff;

	private ImageView[] mPageStatusIcon;
	/**
	 * Result of the last backend login check. True shows the log-out text, opens the
	 * confirm-logout dialog and allows the attention page, and false sends the user to
	 * NextEnterActivity instead.
	 */
	private boolean docheckLoginBackend = false;
	private SlideMenu slideMenu;

	private View layout;
	private RelativeLayout mRelativeLayout;
	private int MSG_CAN_NOT_RECEVIER_COUNT = 0;
	private final boolean isLogin = false;
	private TextView ce_nike_name_val;
	private ImageView ce_sex_icon_val;
	private CircleImageView user_head_icon;
	private ProgressDialog mProgressDialog;
	private View viewAbout;
	AppUpdateTool mAppUpdateTool;
	private PopupWindow pop;
	private gpsToGetLocation mLocation;
	/**
	 * Screen size in pixels, written in onCreate and kept in statics so other classes can read it.
	 */
	public static int width;
	public static int height;
	ReceiveBroadCast mReceiveBroadCast;
	/**
	 * Broadcast actions sent from here. XL_DEV_SCANN goes out when the link is found down in
	 * onDeviceConnStateChanged, and XL_DEV_DISCONNECT goes out on a connection error with
	 * fromServer set.
	 */
	public final static String XL_DEV_SCANN = "XL_DEV_SCANN";
	public final static String XL_DEV_DISCONNECT = "XL_DEV_DISCONNECT";
	/**
	 * Version badge taken from hdVersion once the band's version is read. It is hidden when About
	 * is opened and on connection errors.
	 */
	BadgeView badgeView;
	/**
	 * Resets the configuration to defaults on every call, so resources resolve with default
	 * values, such as a font scale of 1, whatever the system settings are.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();   
		Configuration config = new Configuration();   
		config.setToDefaults();   
		res.updateConfiguration(config,res.getDisplayMetrics() );   
		return res;  

	}
	/**
	 * Order matters here. initView and initPageView must run before the click binders, and
	 * user_head_icon and viewAbout must be found before bindAllViewClick_ce attaches listeners to
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_mainview_activity);

		bleApp = BLEApplication.getInstance();

		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.slide_layout);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)linearLayout.getLayoutParams();
		// The side panel takes 70% of the screen width, so a 1080 px wide screen gives a 756 px
		// panel.
		lp.width = (int)(outMetrics.widthPixels * 0.7f);
		linearLayout.setLayoutParams(lp);

		mRelativeLayout = (RelativeLayout)findViewById(R.id.expend_slide);

		mActivity = this;
		initView();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Adds this screen to the shared activity stack.
		ActivityStack.getInstance().add(this);

		// 地址
		mLocation = new gpsToGetLocation(mActivity);

		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		// Fades the dim overlay behind the menu. setFillAfter keeps the end alpha after 150 ms,
		// and the visibility checks only choose whether to animate, without changing visibility.
		slideMenu.setSlideListener(new SlideMenu.slideCallback() {
			
			// Fades the overlay in from 0 to 0.7 alpha, only while it is GONE.
			@Override
			public void openListener() {
				if (mRelativeLayout != null && mRelativeLayout.getVisibility() == View.GONE) {
					AlphaAnimation animation = new AlphaAnimation(0, 0.7f);
					animation.setDuration(150L);
					animation.setFillAfter(true);
					mRelativeLayout.startAnimation(animation);
				}
			}
			
			// Fades the overlay out from 0.7 to 0, only while it is VISIBLE.
			@Override
			public void closeListener() {
				if (mRelativeLayout != null && mRelativeLayout.getVisibility() == View.VISIBLE) {
					AlphaAnimation animations = new AlphaAnimation(0.7f, 0);
					animations.setDuration(150L);
					animations.setFillAfter(true);
					mRelativeLayout.startAnimation(animations);
				}
			}
		});
		// Head icon with a border of 3. Tapping it opens PersionInfoActivity from
		// bindAllViewClick_ce.
		user_head_icon = (CircleImageView) findViewById(R.id.user_head_icon);
		user_head_icon.setBorderWidth(3);
		ce_sex_icon_val = (ImageView) findViewById(R.id.ce_sex_icon_val);
		ce_nike_name_val = (TextView) findViewById(R.id.ce_nike_name_val);

		// Builds both pages and the progress dialog, which page callbacks and showProgress rely on
		// later.
		initPageView();
		viewAbout = findViewById(R.id.abort);
		// Binds the title-bar buttons with isLock false, so the menu and more buttons respond at
		// start.
		bindAllViewClick_hp(false);

		bindAllViewClick_ce();

		// 启动蓝牙广播接收器
		registerBluetoothReceiver();
		// Registers ReceiveBroadCast for charge reset, day sync, upgrade and login-elsewhere
		// actions. onDestroy unregisters it.
		regBcastForSomeOpt();
		Engine.getInstance().init(getApplicationContext());

		// Starts the app-update check as soon as the screen is created.
		mAppUpdateTool = new AppUpdateTool(this);
		mAppUpdateTool.doXLSH_updateApp();

		// Runs when the menu finishes moving. On closing while not on page 0, it locks the menu
		// again, because the menu button unlocks it when opening from page 1.
		slideMenu.setOnSlideMenuStatusCB(new SlideMenu.SlideMenuStatusCB() {
			@Override
			public void callback(boolean closeMenu) {
				TLog.e(TAG,"slideMenu, closeMenu = " + closeMenu);
				if (closeMenu && mPage != 0) {
					slideMenu.lock();
				}
			}
		});
		// Clears the lost-alert data so this session starts from its initial values.
		BleCmd34_forLost.resetAllDataForInit(mActivity);
		registerPhoneListen();
		// Stores the current device language under the key "language".
		SpUtils.put(mActivity, "language", Locale.getDefault().getLanguage());
		
		// ShareSDK is started here and stopped in onDestroy.
		ShareSDK.initSDK(this);
	}

	/**
	 * Registered once in onCreate. The same receiver object must be passed to unregisterReceiver
	 * in onDestroy.
	 */
	private void regBcastForSomeOpt() {
		mReceiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BleCmd32_getCharge.SH_CHARGE_RESET_BCAST);// 手环充电数据
		intentFilter.addAction(BleNotify42_syncDayData.SH_DAY_SYNC_BCAST);// 24小时数据读取
		intentFilter.addAction(AboutActivity.SH_UODATE_BCAST);
		intentFilter.addAction(MyGlobalConfig.LOGIN_AND_CLOSE_OTHRE);
		registerReceiver(mReceiveBroadCast,intentFilter);
	}

	/**
	 * Matches the action string against each registered action in turn and ignores anything else.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context con, Intent intent){
			if(intent.getAction().equals(BleCmd32_getCharge.SH_CHARGE_RESET_BCAST)){
				// Passes -2, a negative value, as the MSG_GET_SH_CHARGE path does while no charge
				// reading is held yet.
				mHpPageA_View.updateChage(-2);
			}
			else if(intent.getAction().equals(BleNotify42_syncDayData.SH_DAY_SYNC_BCAST)){
				// After a day sync, refreshes page B, then pushes the day data and the daytime and
				// night week data to the server.
				mHpPageB_View.updateAllData();
				TrendSubDataView.updateDayDateToServer(MainActivity.this);
				TrendSubDataView.updateBaitianWeekDateToServer(MainActivity.this);
				TrendSubDataView.updateYewanWeekDateToServer(MainActivity.this);
			}else if(intent.getAction().equals(AboutActivity.SH_UODATE_BCAST)){
				// Turns notifications off. Because mBLENotifyOpened is true after opening, isOpen
				// false differs and the call runs, disabling the main and heart-rate
				// notifications. The OAD branch is left alone, since it only runs when opening.
				setBLENotify(null, false, false);//升级腕表
				TLog.i("","调用。。。升级");
			}
			else if(intent.getAction().equals(MyGlobalConfig.LOGIN_AND_CLOSE_OTHRE)){
				// A login elsewhere closes this screen.
				finish();
			}
		}
	}

	/**
	 * Loads the cached avatar from the temp file path. When the file is missing or cannot be
	 * decoded, the icon keeps its current image.
	 */
	private void initTheImage() {
		String f = MyGlobalConfig.getTempFilePath();
		File imageFile = new File(f);
		if (imageFile != null && imageFile.exists()) {
			Bitmap mBitmap = BitmapFactory.decodeFile(f);
			if (mBitmap != null) {
				user_head_icon.setImageBitmap(mBitmap);
			}
		}
	}
	/**
	 * Binds the login/logout text in the side menu.
	 */
	private void initView(){
		loginOrLoginOff = (TextView) findViewById(R.id.login_in);
		loginOrLoginOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				MyGlobalConfig.getUserDataAtApp(mActivity).read("is_login");
				// Logged in: asks for confirmation, then logs out and leaves. Logged out: only
				// opens NextEnterActivity and keeps this screen alive.
				if (docheckLoginBackend) {// 已登录
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle(R.string.login_out);
					builder.setMessage(R.string.login_off);
					builder.setCancelable(false);
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setPositiveButton(R.string.conform, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// doLoginOut is asynchronous, so NextEnterActivity starts and this
							// screen finishes without waiting for the server's answer.
							doLoginOut();
							Intent intent = new Intent(MainActivity.this, NextEnterActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MainActivity.this.startActivity(intent);
							MainActivity.this.finish();
						}
					});
					builder.create().show();
				} else {
					Intent intent = new Intent(MainActivity.this, NextEnterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainActivity.this.startActivity(intent);
				}
			}
		});
	}

	/** Listens to calls for the band's call alert, until this screen is destroyed. */
	private PhoneStateListener pStateListener;

	/**
	 * Maps call states to band commands. Ringing starts the phone alert with the number and
	 * contact name, and idle or off-hook ends it.
	 */
	private void registerPhoneListen(){
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		pStateListener = new PhoneStateListener(){  

			@Override  
			public void onCallStateChanged(int state, String incomingNumber) {  
				BleCmd34_forLost.readPhoneRemind(mActivity);
				boolean isNeedRemind = true;
				TLog.e(TAG, "PhoneStateListener, isNeedRemind = " + isNeedRemind);
				// CALL_STATE_IDLE also arrives when a call ends, so the end command is sent after
				// every hang-up as well as after answering.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (isNeedRemind) {
						BleCmd31_ctrlRing obj = new BleCmd31_ctrlRing();
						obj.endPhoneRemind();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// 电话进来阶段
					TLog.i(TAG,"是否设置提醒："+ isNeedRemind + " 电话状态：1");
					if (isNeedRemind) {
						BleCmd31_ctrlRing obj = new BleCmd31_ctrlRing();
						// The contact name is looked up in the phone book for the incoming number
						// before it is handed to the ring command.
						obj.beginPhoneRemind(incomingNumber,
								BreakPhoneUtils.getContactNameFromPhoneBook(mActivity, incomingNumber));
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					TLog.i(TAG,"是否设置提醒："+ isNeedRemind + " 电话状态：2");
					if (isNeedRemind) {
						BleCmd31_ctrlRing obj = new BleCmd31_ctrlRing();
						obj.endPhoneRemind();
					}
					break;
				default:
					break;
				}
				super.onCallStateChanged(state, incomingNumber);  
			}  
		}; 
		// Registration for call-state events. onDestroy removes it by listening again with
		// LISTEN_NONE.
		tManager.listen(pStateListener, PhoneStateListener.LISTEN_CALL_STATE); 
	}
	/** * 初始化mViewPager */
	private void initPageView() {
		// Progress dialog used by showProgress and closeProgress. A touch outside does not dismiss
		// it.
		mProgressDialog = new ProgressDialog(mActivity,3);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mMainViewPager = (ViewPager) findViewById(R.id.main_view_pager);
		// Page A is inflated first and page B second, and this order fixes their ViewPager
		// positions 0 and 1.
		View spview = LayoutInflater.from(this).inflate(R.layout.hp_mainview_a, null);
		mViewList.add(spview);
		mHpPageA_View = new HpPageA_View(this, spview);

		spview = LayoutInflater.from(this).inflate(R.layout.hp_mainview_b, null);
		mViewList.add(spview);
		mHpPageB_View = new HpPageB_View(this, spview);

		// The adapter takes the view list, so later changes to mViewList do not reach the pager
		// without a new adapter.
		mMainViewPager.setAdapter(new ViewPagerAdapter(mViewList));

		hp_page_layout = findViewById(R.id.hp_page_layout);
		// Sized to the page count, with slots 0 and 1 filled for the two dots.
		mPageStatusIcon = new ImageView[mViewList.size()];
		mPageStatusIcon[0] = (ImageView) findViewById(R.id.hp_page_a);
		mPageStatusIcon[1] = (ImageView) findViewById(R.id.hp_page_b);
		mMainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Locks the side menu on every page but 0 and unlocks it on 0. It then marks the
			// selected dot page_now and every other dot page_non.
			public void onPageSelected(int page) {
				mPage = page;
				if (page != 0) {// b
					slideMenu.lock();
				} else {
					slideMenu.unlock();
				}
				for (int i = 0; i < mViewList.size(); i++) {
					if (i == page) {
						mPageStatusIcon[i].setImageDrawable(getResources().getDrawable(R.drawable.page_now));
					} else {
						mPageStatusIcon[i].setImageDrawable(getResources().getDrawable(R.drawable.page_non));
					}
				}
			}

			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int page) {

			}
		});
	}

	/**
	 * Shows or hides the page dots bar. It is public so page views can call it.
	 */
	public void hidePagePoint(boolean hide) {
		if (hide) {
			hp_page_layout.setVisibility(View.GONE);
		} else {
			hp_page_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With isLock true, the menu and more buttons lose their listeners, while trend and share stay
	 * bound. lockAllTouch calls it with both values.
	 */
	private void bindAllViewClick_hp(boolean isLock) {
		findViewById(R.id.hp_title_bar_fake_data).setVisibility(View.GONE);
		final ImageView hp_title_bar_menu_btn = (ImageView) findViewById(R.id.hp_title_bar_menu_btn);
		if (isLock) {
			hp_title_bar_menu_btn.setOnClickListener(null);
		} else {
			hp_title_bar_menu_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Main screen showing: opens the menu and unlocks it so it can be dragged
					// shut. Otherwise it closes the menu, locking it first when on page 1.
					if (slideMenu.isMainScreenShowing()) {// 还原状态，没有打开
						slideMenu.openMenu();
						slideMenu.unlock();
					} else {
						if (1 == mPage) {
							slideMenu.lock();
						}
						slideMenu.closeMenu();
					}
				}
			});
		}
		// Trend opens TrendDataActivity through the startActivity(Class) helper, which adds
		// FLAG_ACTIVITY_NEW_TASK.
		View trend = findViewById(R.id.trend);
		trend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(TrendDataActivity.class);
			}
		});
		final ImageView hp_title_bar_menu_more = (ImageView) findViewById(R.id.hp_title_bar_menu_more);
		if (isLock) {
			hp_title_bar_menu_more.setOnClickListener(null);
		} else {
			hp_title_bar_menu_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPopupWindow(hp_title_bar_menu_more);
				}
			});
		}

		// 分享到其它地方
		View share = findViewById(R.id.share_icon);
		// Shows a hint, captures the screen, then opens ShareActivity. The shot is taken before
		// the new screen covers this one.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showLong(mActivity,R.string.open_shareView);
				ShotScreenForShare obj = new ShotScreenForShare(mActivity);
				obj.takeshotScreen(mActivity);
				startActivity(ShareActivity.class);
			}
		});
	}
	/**
	 * Binds the side-menu entries. Several of them check the BLE state before opening a screen.
	 */
	private void bindAllViewClick_ce() {
		user_head_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(MainActivity.this, PersionInfoActivity.class);
				intent.putExtra(MyGlobalConfig.WHERE_ARE_YOU_FROM, MyGlobalConfig.FROM_SHOW_INFO);
				startActivity(intent);
			}
		});

		View device_connect = findViewById(R.id.device_connect);
		// With Bluetooth off, asks to turn it on instead of opening device management.
		device_connect.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if(isBleOpened()){
					startActivity(DeviceMagActivity.class);
				}else{
					openBle();
				}
			}
		});

		View tired_test = findViewById(R.id.tired_test);
		tired_test.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tired test needs Bluetooth on, a connected band and no movement test running on
				// page A. Each failed check shows its own toast or the Bluetooth prompt.
				if (isBleOpened()) {
					if (BluetoothLeService.getInstance() != null
							&& BluetoothLeService.getInstance().isConnectedDevice()) {
						if (mHpPageA_View.isMovementTesting) {
							ToastUtil.showShort(MainActivity.this,R.string.has_movement_test);
						} else {
							startActivity(TiredTestActivity.class);
						}
					} else {
						ToastUtil.showShort(mActivity,mActivity.getString(R.string.disconnected));
					}
				} else {
					openBle();
				}

			}
		});

		View qinqing_guanzhu = findViewById(R.id.qinqing_guanzhu);
		qinqing_guanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The attention page is only for logged-in users, as recorded by the last backend
				// check.
				if (docheckLoginBackend) {// 已登录
					startActivity(AttentionMagActivity.class);
				} else {
					Toast.makeText(MainActivity.this,
							getString(R.string.please_login), Toast.LENGTH_SHORT).show();
				}

			}
		});

		View mubiao_shezhi = findViewById(R.id.mubiao_shezhi);
		mubiao_shezhi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, TargetSettingActivity.class);
				// Passes the stored step and sleep targets as defaults. The result comes back to
				// onActivityResult with request code 100.
				String defSet = MyGlobalConfig.getUserDataAtApp(MainActivity.this).read("bt_target");
				String defSetSleep = MyGlobalConfig.getUserDataAtApp(MainActivity.this).read("yw_target");
				intent.putExtra("defSet", defSet);
				intent.putExtra("defSetSleep", defSetSleep);
				// Request code 100 pairs with the check in onActivityResult.
				MainActivity.this.startActivityForResult(intent, 100);
			}
		});

		LinearLayout mView = (LinearLayout) findViewById(R.id.paizhao);// 拍照
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera-remote screen needs a running service and a connected band.
				if(BluetoothLeService.getInstance() == null){
					ToastUtil.showShort(mActivity,mActivity.getString(R.string.disconnected));
					return;
				}
				if (BluetoothLeService.getInstance().isConnectedDevice()) {
					startActivity(TakePhotosimpleActivity.class);
				} else {
					ToastUtil.show(mActivity, R.string.disconnected, 1000);
					return;
				}
			}
		});

		View tixing = findViewById(R.id.tixing);
		tixing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(BluetoothLeService.getInstance() == null){
					ToastUtil.showShort(mActivity,mActivity.getString(R.string.disconnected));
					return;
				}
				boolean isConnected = BluetoothLeService.getInstance().isConnectedDevice();
				// Reminders also need checkBleNotify, which becomes true only after
				// onBLEServiceFound, so a link still finding services shows the disconnected
				// toast.
				if (isConnected && checkBleNotify) {
					startActivity(RemindMagActivity.class);
				} else {
					ToastUtil.showShort(mActivity,mActivity.getString(R.string.disconnected));
					return;
				}
			}
		});

		viewAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opening About hides the update badge.
				if (badgeView != null) {
					if (badgeView.isShown()) {
						badgeView.hide();
					}
				}
				TLog.i("","角标对象："+badgeView);
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AboutActivity.class);
				if (hdVersion != null) {
					TLog.i("","hdVersion != null");
					String url = hdVersion.getUrl();
					int fileSize = hdVersion.getFileSize();
					String type = hdVersion.getType();
					String hard = hdVersion.getHardware();
					String soft = hdVersion.getSoftware();
					String bluetooth = hdVersion.getBluetooth();
					String description = hdVersion.getDescription();
					// Full update details are sent only when both url and type are known.
					// Otherwise only the three version strings are sent, if all are non-null, and
					// with no hdVersion there are no extras at all.
					if (url != null && type != null) {
						TLog.i("","url != null");
						intent.putExtra("url", url);
						intent.putExtra("type", type);
						intent.putExtra("fileSize", fileSize);
						intent.putExtra("res",hdVersion.getResult());
						intent.putExtra("hard", hard);
						intent.putExtra("soft", soft);
						intent.putExtra("bluetooth", bluetooth);
						intent.putExtra("description",description);
					} else if(hard != null&& soft != null && bluetooth != null)  {
						TLog.i("","hard != null");
						intent.putExtra("hard", hard);
						intent.putExtra("soft", soft);
						intent.putExtra("bluetooth", bluetooth);
					}
				}
				startActivity(intent);
			}
		});

		LinearLayout exit_ce = (LinearLayout) findViewById(R.id.exit_app);
		exit_ce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle(R.string.exit);
				builder.setMessage(R.string.exit_mistep);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(R.string.conform, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole process after confirmation, so onDestroy cleanup is not
						// run.
						System.exit(0);
					}
				});
				builder.create().show();
			}
		});
	}
	/**
	 * Writes is_login "no" before asking the backend, so the flag reads "no" until the callback.
	 * The callback stores the result, sets the button text and refreshes the user info. force is
	 * only logged.
	 */
	private void checkLoginBackend(boolean force) {
		TLog.e(TAG,"login-bkg --force=" + force);
		// MSG_SYNC_PERSION_INFO reads this key and sends personal info only when it says "yes".
		MyGlobalConfig.getUserDataAtApp(mActivity).write("is_login", "no");
		LoginActivity.loginAtBackend(this,new LoginActivity.LoginAtBackendCB() {
			@Override
			public void callBack(boolean isSucess) {
				Log.i(TAG, "登陆状态---:" + isSucess);
				docheckLoginBackend = isSucess;
				if (docheckLoginBackend) {
					loginOrLoginOff.setText(R.string.login_out_off);
				} else {
					loginOrLoginOff.setText(R.string.login);
				}
				updatePersionInfo(true);
			}
		});
	}
	/**
	 * Saves the band's name and address. onServiceStarted and onLeScanFoundDevice use them to
	 * reconnect to this band later.
	 */
	@Override
	public void onBLEDeviceConnected(LocalDeviceEntity device, BluetoothGatt gatt) {
		TLog.i(TAG, "设备已链接:" + device.getAddress());
		// 保存用户连接的设备地址名称
		MyGlobalConfig.getUserDataAtApp(this).write("connected_device",device.getName());
		MyGlobalConfig.getUserDataAtApp(this).write("connected_device_address",device.getAddress());
	}
	/**
	 * Stops any running scan when the screen leaves the foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(isScanning()){
			scanLeDevice(false);
		}
	}

	/**
	 * Title-bar popup. It is set to null after each touch dismissal, so showPopupWindow builds a
	 * new one next time.
	 */
	private PopupWindow popupWindow;
	/**
	 * Each entry reacts to the touch event rather than a click. It starts its screen and dismisses
	 * the popup, and returning false lets the touch go on.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.hp_title_bar_more_menu, null, false);
		View history_data = popupWindow_view.findViewById(R.id.history_data);
		final View trend_data = popupWindow_view.findViewById(R.id.trend_data);

		history_data.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				startActivity(HistoryDataActivity.class);
				if(popupWindow != null){
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
						popupWindow = null;
					}
				}

				// Returning false does not consume the touch, so the view's normal handling
				// continues.
				return false;
			}
		});
		trend_data.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				startActivity(TrendDataActivity.class);

				if(popupWindow != null){
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
						popupWindow = null;
					}
				}

				return false;
			}
		});

		// Focusable, so touches outside the wrapped-size popup go to the popup first.
		popupWindow = new PopupWindow(popupWindow_view,
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);

		// A touch on the popup's own background dismisses it and drops the reference.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
				return false;
			}
		});
	}

	/**
	 * An existing popup is dismissed and shown again, and a missing one is built first. Either way
	 * it drops down below the anchor view.
	 */
	private void showPopupWindow(View view) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Opens a screen by class with FLAG_ACTIVITY_NEW_TASK. Used by every menu entry that needs no
	 * extras.
	 */
	public void startActivity(Class<?> cla) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * Sets the button text from the last known login state at once, then lets mResumHandler run
	 * the slower checks.
	 */
	public void onResume() {
		super.onResume();
		if (docheckLoginBackend) {//已登录
			loginOrLoginOff.setText(R.string.login_out_off);
		} else {
			loginOrLoginOff.setText(R.string.login);
		}
		// Posting instead of calling directly runs the resume chain after onResume returns.
		mResumHandler.sendEmptyMessage(0);
	};

	/**
	 * Only the pending charge poll is removed here. Other queued band messages still run while
	 * paused.
	 */
	public void onPause() {
		super.onPause();
		mLocalHandler.removeMessages(MSG_GET_SH_CHARGE);
	}
	/**
	 * Every message is dropped unless sBLE reports a connected device. A dropped message is not
	 * re-posted, so polling stops until do_checkVersionAndOthers queues it again.
	 */
	public Handler mLocalHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			TLog.e("", "mLocalHandler()  msg.what = " + msg.what);
			TLog.e("", "mLocalHandler()  MyGlobalConfig.sBLE.isDeviceConnected = " + MyGlobalConfig.sBLE.isDeviceConnected());
			// Live data: requests the band's live values and adds to page A's sport time.
			if (MyGlobalConfig.sBLE.isDeviceConnected()) {
				switch (msg.what) {
				case MSG_GET_SH_LIVE_DATA:
					if (FACK_DATA_OPEN) {
						fakeData();
					} else {
						BleCmd35_liveData obj35 = new BleCmd35_liveData();
						obj35.getLiveWatchData();
						mHpPageA_View.addSportKeepTime();
					}
					break;
				case MSG_GET_SH_VERSION:
					// Building the command object sends the version request. hdVersion is created
					// once, and fillSHVersion is retried every 200 ms until it succeeds.
					new BleCmd36_getVersion();
					if (hdVersion == null) {
						hdVersion = HardwareVersion.getInstance(MainActivity.this,viewAbout);
					}
					boolean isOk = hdVersion.fillSHVersion();
					if (!isOk) {
						// On failure the message re-posts itself, and the retries end only through
						// success or disconnection.
						mLocalHandler.sendEmptyMessageDelayed(MSG_GET_SH_VERSION, 200);
					}
					if(isOk){
						badgeView = hdVersion.getHardVersion();
						// the band's version decides its protocol, so its switches follow now
						mLocalHandler.sendEmptyMessage(MSG_SYNC_REMIND);
					}
					break;
				case MSG_SYNC_PERSION_INFO:

					// Personal info goes to the band only for a logged-in user.
					if (MyGlobalConfig.getUserDataAtApp(mActivity).read("is_login").equals("yes")) {
						new BleCmd33_setPersionInfo(mActivity);
					}
					break;
				case MSG_SYNC_REMIND:

					// Loads the remind settings saved for the connected address and sends the
					// lost, phone and SMS switches to the band.
					String connectDevAddr = MyGlobalConfig.getUserDataAtApp(MainActivity.this).read("connected_device_address");
					RemindDataBase remindData = LocalDataBaseUtils.getInstance(mActivity).getRemindSetting(connectDevAddr);
					if (remindData != null) {// 有数据
						BleCmd34_forLost obj34 = new BleCmd34_forLost();
						obj34.switchRemind(mActivity, remindData.remindLost, remindData.remindPhone, remindData.remindSms);
						// A stored record with an empty address is claimed by the connected band
						// and saved again, so later reads by address find it.
						if (remindData.deviceAddr.equals("")) {
							remindData.deviceAddr = connectDevAddr;
							LocalDataBaseUtils.getInstance(mActivity).updateRemindSetting(remindData);
						}
					}
					break;
				case MSG_SYNC_TIME:
					// Sends the phone's current time to the band.
					BleNotify41_syncTime obj = new BleNotify41_syncTime();
					obj.syncCurrentTime();
					break;
				case MSG_GET_SH_CHARGE:
					TLog.e("", "BleCmd32_getCharge()  ---main");
					new BleCmd32_getCharge();
					// Reads the last charge value stored for the band and shows it on page A.
					int currntCharge = BleCmd32_getCharge.getCurrentCharge(mActivity);
					mHpPageA_View.updateChage(currntCharge);
					// Removing first keeps a single pending poll, even when
					// do_checkVersionAndOthers or a retry has queued another one.
					mLocalHandler.removeMessages(MSG_GET_SH_CHARGE);
					// A negative value means no reading yet and retries after 1 s. A reading such
					// as 85 is polled again after 60 s.
					if (currntCharge < 0) {
						TLog.e("", "BleCmd32_getCharge() delay 1000");
						mLocalHandler.sendEmptyMessageDelayed(MSG_GET_SH_CHARGE,1000);
					} else {// 60s获取一次电量。
						TLog.e("", "BleCmd32_getCharge() delay 60*1000");
						mLocalHandler.sendEmptyMessageDelayed(MSG_GET_SH_CHARGE,60 * 1000);
					}
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * Feeds three fixed frames through the same parser as real notifications, then refreshes page
	 * B from the parsed data.
	 */
	private void fakeData() {
		byte[] sleepDataArray;
		sleepDataArray = FormatUtils.hexStringToByteArray(
				"68 a2 1100 480fcb55 ec10cb55 01 09000000 6c 00 00 00 2416".replaceAll(" ", ""));
		BleNotifyParse.getInstance().doParse(mActivity.getBaseContext(),sleepDataArray);

		sleepDataArray = FormatUtils.hexStringToByteArray("68 a2 1300 480fcb55 ec10cb55 02 01 01 5d 5b 59 6d 6e 62 60 ff 6116".replaceAll(" ", ""));
		BleNotifyParse.getInstance().doParse(mActivity.getBaseContext(),sleepDataArray);

		sleepDataArray = FormatUtils.hexStringToByteArray(
				"68 a2 1300 480fcb55 ec10cb55 03 01 01 00 00 00 00 00 00 00 ff b416".replaceAll(" ", ""));
		BleNotifyParse.getInstance().doParse(mActivity.getBaseContext(),sleepDataArray);

		// Page B reads the parsed data only after all three frames have been handled.
		mHpPageB_View.updateAllData();
	}

	private int getStatus = 1;

	/**
	 * Code 0 runs the resume chain, and code 1 does nothing.
	 */
	public Handler mResumHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Login check first. Its callback updates the text and user info later, on its own
				// schedule.
				checkLoginBackend(false);

				TLog.i("","调用。。。handleMessange");
				// Non-forced: skipped when notifications are already open, otherwise uses the
				// service's current gatt.
				setBLENotify(null, true, false);
				checkVersionAndOthers(false);
				updatePersionInfo(false);
				mHpPageB_View.onResume();
				break;
			case 1:
				break;
			}
		};
	};

	/**
	 * Shows the account as nickname, or a default string when it is empty. A sexIsMan of "true"
	 * shows the man icon and anything else shows the woman icon.
	 */
	private void updatePersionInfo(boolean isReset) {
		String account = MyGlobalConfig.getUserDataAtApp(this).read(UserInfoConfig.account);
		// An empty account means no user data, so the default nickname string is shown.
		if (account.equals("")) {
			account = getResources().getString(R.string.ce_nike_name_val_def);
		}
		ce_nike_name_val.setText(account);
		String sexStr = MyGlobalConfig.getUserDataAtApp(this).read(UserInfoConfig.sexIsMan);
		if (sexStr.equals("true")) {
			ce_sex_icon_val.setImageResource(R.drawable.ce_sex_man_icon);
		} else {
			ce_sex_icon_val.setImageResource(R.drawable.ce_sex_woman_icon);
		}

		// Without an account the avatar comes from the local temp file. With one, the header is
		// downloaded and cached to that same path.
		if (MyGlobalConfig.getUserDataAtApp(this).read(UserInfoConfig.account).equals("")) {
			initTheImage();
		} else {
			String header = MyGlobalConfig.getUserDataAtApp(this).read(UserInfoConfig.header);
			BitmapHelper.downloadAndCache(this,header,MyGlobalConfig.getTempFilePath(),user_head_icon,false);
		}
	}
	/**
	 * Releases everything onCreate and onBLEServiceFound started: scan, both receivers, the BLE
	 * service, the phone listener, Engine, GPS and ShareSDK.
	 */
	protected void onDestroy() {
		super.onDestroy();
		scanLeDevice(false);
		unregisterBluetoothReceiver();
		if(mReceiveBroadCast!=null)
		{
			unregisterReceiver(mReceiveBroadCast);
		}
		// Disconnects the BLE service while closing the screen.
		disconntService(true);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(pStateListener, PhoneStateListener.LISTEN_NONE);
		Engine.getInstance().close();
		mLocation.stopGps();
		
		ShareSDK.stopSDK(mActivity);
	}
	/**
	 * True once the full post-connect sequence has run. Bluetooth closing and a lost link reset
	 * it, so the next connection runs the full sequence again.
	 */
	private boolean doChecked = false;
	/**
	 * Runs on the UI thread. It waits 320 ms, force-opens notifications on the found gatt, runs
	 * the forced check sequence, then marks the link ready, stops scanning and starts GPS.
	 */
	@Override
	public void onBLEServiceFound(final LocalDeviceEntity device, final BluetoothGatt gatt,final List<BluetoothGattService> gattServices) {
		TLog.e(TAG, "onBLEServiceFound doChecked -b");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TLog.e(TAG, "onBLEServiceFound doChecked -b2222");
				// Skips all setup when the screen is closing, so nothing is scheduled on a dying
				// activity.
				if (!isFinishing() && !isDestroyed()) {
					try {
						// The wait blocks the UI thread before notifications are enabled.
						Thread.sleep(320);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (gattServices != null) {
						TLog.i("","调用。。。onBLEServiceFound");
						// Forced, so notifications are written even when mBLENotifyOpened already
						// holds true.
						setBLENotify(gatt, true, true);
					}
					// Forced, so the full command sequence is queued on every new connection.
					do_checkVersionAndOthers(true);
					closeProgress(true);
					ToastUtil.showShort(MainActivity.this,mActivity.getString(R.string.connect_success));
					checkBleNotify = true;
					sendBroadcast(new Intent("CONNECTED_TRUE_CLOSE_PROGRESSDIALOG"));
					scanLeDevice(false);
					mLocation.startGps();
				} else {
					TLog.w(TAG, "activity is finishing");
				}
			}
		});
	}

	/**
	 * Last notification state requested through setBLENotify, used to skip repeat calls.
	 */
	private boolean mBLENotifyOpened = false;

	/**
	 * Runs when the state changes or force is set. The main notify comes first, then heart rate
	 * after 200 ms, and when opening, OAD after another 200 ms. Each step is skipped if its
	 * service is missing.
	 */
	protected void setBLENotify(BluetoothGatt gatt, boolean isOpen, boolean force) {
		TLog.e(TAG, "setBLENotify  -bdoChecked; isOpen= " + isOpen);
		TLog.e(TAG, "setBLENotify  -bdoChecked; mBLENotifyOpened= " +mBLENotifyOpened);
		// Example: after resume opens (true), another resume call with true and no force returns
		// at once, while false proceeds.
		if(mBLENotifyOpened != isOpen || force){
			// Without a gatt from the caller, the service's gatt is used. If either is missing, it
			// returns before the flag changes.
			if (gatt == null) {
				BluetoothLeService serviceMain = BluetoothLeService.getInstance();
				if (serviceMain == null) {
					TLog.e(TAG, "writeDelayValue  e1");
					return;
				}
				gatt = serviceMain.getBluetoothGatt();
				if (gatt == null) {
					TLog.e(TAG, "writeDelayValue  e2");
					return;
				}
			}

			TLog.e(TAG, "setBLENotify  -bdoChecked; BluetoothAdapter.getDefaultAdapter().isEnabled()= " + BluetoothAdapter.getDefaultAdapter().isEnabled());
			// The flag is updated before the adapter check, so it changes even when Bluetooth is
			// off and nothing is written.
			mBLENotifyOpened = isOpen;
			if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				BluetoothGattService main = gatt.getService(DeviceConfig.MAIN_SERVICE_UUID);
				TLog.e(TAG, "onBLEServiceFound doChecked main=" + main);
				if (main != null) {
					try {
						BluetoothGattCharacteristic client = main.getCharacteristic(DeviceConfig.UUID_CHARACTERISTIC_NOTIFY);
						BluetoothLeService.printCharacteristicProperty(client);
						BluetoothLeService.getInstance().setCharacteristicNotification(client, isOpen);
						TLog.i("","使能uuid:" + client.getUuid().toString()+ "使能状态："+isOpen);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Waits between descriptor writes on the UI thread, the same pause used before the
				// OAD step.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				BluetoothGattService hrate = gatt.getService(DeviceConfig.HEARTRATE_SERVICE_UUID);
				TLog.e(TAG, "onBLEServiceFound doChecked hrate=" + hrate);
				if (hrate != null) {
					BluetoothGattCharacteristic client = hrate.getCharacteristic(DeviceConfig.HEARTRATE_FOR_TIRED_NOTIFY);
					BluetoothLeService.getInstance().setCharacteristicNotification(client, isOpen);
					TLog.i("","使能uuid:" + client.getUuid().toString()+ "使能状态："+isOpen);
				}

				// OAD notifications are only enabled, never disabled, here.
				if (isOpen) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BluetoothGattService oad = gatt.getService(DeviceConfig.OAD_SERVICE_UUID);
					TLog.e(TAG, "onBLEServiceFound doChecked oad=" + oad);
					if (oad != null) {
						BluetoothGattCharacteristic client = oad.getCharacteristic(DeviceConfig.OAD_Charatic_UUID6);
						BluetoothLeService.getInstance().setCharacteristicNotification(client,isOpen);
						TLog.i("","使能uuid:" + client.getUuid().toString()+ "使能状态："+isOpen);
						TLog.i("","调用。。升级---："+isOpen);
					}
				}
			} else {
				TLog.e(TAG, "have  found service, but bt have disabled  doChecked");
			}
		}
	}

	/**
	 * Only names accepted by isDeviceNameOk count. The saved band is connected when idle, and any
	 * other match goes to Engine's found list.
	 */
	protected void onLeScanFoundDevice(BluetoothDevice device, int rssi,byte[] scanRecord) {
		if(device != null && BluetoothLeService.getInstance() != null){
			String lastDevName = MyGlobalConfig.getUserDataAtApp(this).read("connected_device");
			String lastDevAddr = MyGlobalConfig.getUserDataAtApp(this).read("connected_device_address");
			
			LocalDeviceEntity wrapDevice = new LocalDeviceEntity(device.getName(),device.getAddress(), rssi, scanRecord);
			TLog.i(TAG, "onLeScanFoundDevice find device   :" + device.getName());
			// The saved band must match on both name and address, because a name alone would not
			// single it out.
			if (DeviceConfig.isDeviceNameOk(wrapDevice.getName())) {
				//扫描到当前连接缓存的设备
				if(lastDevName.equals(device.getName()) && lastDevAddr.equals(device.getAddress())){
					// Connects only when the service is neither connecting nor connected, so
					// repeated scan hits do not start a second connection.
					boolean isConnecting = BluetoothLeService.getInstance().isConnectingDevice();
					boolean isConnected = BluetoothLeService.getInstance().isConnectedDevice();
					TLog.i(TAG,"onLeScanFoundDevice connected in history, isConnecting:"
							+ isConnecting + " isConnected:" + isConnected);
					if(!isConnecting && !isConnected){
						TLog.i(TAG,"++start connect device++");
						showProgress(true);
						BluetoothLeService.getInstance().connect(wrapDevice);
					}
				}else{
					// Any other band is offered to Engine's found-device list for manual
					// selection.
					Engine.getInstance().addFindedDeviceList(wrapDevice);
				}
			}
		}else{
			// A null device or a service that is not running only shows a toast.
			ToastUtil.showShort(this, R.string.no_init);
			TLog.e(TAG, "service have not start!!!");
		}
	}

	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStartScanDevice() {
		super.onStartScanDevice();
	}

	/**
	 * Stopping a scan only logs here. Reconnect decisions are made elsewhere.
	 */
	@Override
	protected void onStopScanDevice() {
		super.onStopScanDevice();
		TLog.w(TAG, "onStopScanDevice -b");
		if (BluetoothLeService.getInstance() == null) {
			TLog.w(TAG, "onStopScanDevice is null");
		}
	}

	/**
	 * No service: start it. Service idle: on a scan result call onNoDeviceFound, otherwise start
	 * it. Connecting or connected: run the check sequence unforced.
	 */
	private void checkVersionAndOthers(boolean scaned){
		if(BluetoothLeService.getInstance() == null){
			connectService(false,true);
		}else{
			boolean isConnecting = BluetoothLeService.getInstance().isConnectingDevice();
			boolean isConnected = BluetoothLeService.getInstance().isConnectedDevice();
			TLog.i(TAG,"onStopScanDevice connected in history, isConnecting:"+ isConnecting + " isConnected:" + isConnected);
			if (!isConnected && !isConnecting) {
				if (scaned) {
					onNoDeviceFound();
				} else {
					TLog.w(TAG,"BLE Connected Now!!");
					connectService(false,true);
				}
			} else {
				TLog.w(TAG,"onStopScanDevice Connected Now!!");
				do_checkVersionAndOthers(scaned);
			}
		}
	}

	private int state = 2;

	/**
	 * On the first run or when forced, it resets stored data and queues version at 200 ms, charge
	 * at 400 ms, version again at 600 ms and time at 900 ms. Otherwise it queues only charge at 5
	 * s and time at 500 ms.
	 */
	private void do_checkVersionAndOthers(boolean focus) {
		TLog.w(TAG,"BLE do_checkVersionAndOthers----b11 doChecked = " + doChecked + "; focus=" + focus);
		// doChecked is set before queuing, so a second unforced call takes the lighter branch.
		if (!doChecked || focus) {
			doChecked = true;
			BleCmd34_forLost.resetAllDataForInit(mActivity);
			BleCmd32_getCharge.resetData(mActivity);
			mLocalHandler.sendEmptyMessageDelayed(	MSG_GET_SH_VERSION, 200);
			mLocalHandler.sendEmptyMessageDelayed(MSG_GET_SH_CHARGE, 400);
			mLocalHandler.sendEmptyMessageDelayed(	MSG_GET_SH_VERSION, 600);
			mLocalHandler.sendEmptyMessageDelayed(	MSG_GET_SH_VERSION, 600);
			mLocalHandler.sendEmptyMessageDelayed(	MSG_SYNC_TIME, 900);
		} else if (!focus) {
			// The lighter resume path, used while an already-linked band keeps running.
			mLocalHandler.sendEmptyMessageDelayed(MSG_GET_SH_CHARGE, 5000);
			mLocalHandler.sendEmptyMessageDelayed(	MSG_SYNC_TIME, 500);
		}

		// Today's day data is requested on every call, forced or not.
		BleNotify42_syncDayData obj6 = new BleNotify42_syncDayData();
		obj6.requestTodayDayData();
		
		// Personal info is queued at 700 ms only when the needSync flag holds "true".
		String isNeedSyncPersionInfo = MyGlobalConfig.getUserDataAtApp(mActivity).read(UserInfoConfig.needSync);
		if (isNeedSyncPersionInfo.equals("true")) {
			TLog.w(TAG,"BLE do_checkVersionAndOthers--2 UserInfoConfig.needSync = "+ isNeedSyncPersionInfo);
			mLocalHandler.sendEmptyMessageDelayed(MSG_SYNC_PERSION_INFO, 700);
		}
		
		TLog.w(TAG, "BLE do_checkVersionAndOthers--end doChecked = "+ doChecked);
	}

	/**
	 * True after service discovery completes and false after a connection error. It gates the
	 * reminder screen.
	 */
	private boolean checkBleNotify = false;

	protected void onNoDeviceFound() {
		if (!isDestroyed() && isFinishing()) {

		}
	}
	/**
	 * With both the cached name and address non-empty, it connects straight to them with RSSI -80
	 * and an empty scan record, skipping a scan. The progress dialog closes itself after 5 s.
	 */
	protected void onServiceStarted() {
		super.onServiceStarted();
		TLog.w(TAG, "<<Service Started, Load local data>>");
		String device_name_cache = MyGlobalConfig.getUserDataAtApp(mActivity).read("connected_device");
		String device_address_cache = MyGlobalConfig.getUserDataAtApp(mActivity).read("connected_device_address");
		TLog.i("","开始扫描,,,,,设备名："+device_address_cache+"设备地址："+device_name_cache);
		if(device_name_cache != null && device_address_cache != null && !device_address_cache.equals("") && !device_name_cache.equals("")){
			showProgress(true);
			// Closes the dialog even if the connection never reports back.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeProgress(true);
				}
			}, 5000);
			LocalDeviceEntity en = new LocalDeviceEntity(device_name_cache,device_address_cache,-80,new byte[0]);
			BluetoothLeService.getInstance().connect(en);
		}
	}
	
	/**
	 * Created lazily by MSG_GET_SH_VERSION and cleared on connection errors, so a new band's
	 * version is read afresh.
	 */
	HardwareVersion hdVersion;

	/**
	 * Stops the movement test and scanning, then on the UI thread clears the link state. When
	 * fromServer is set and the link is truly down, it reconnects the same device.
	 */
	@Override
	public void onBLEDeviceConnecError(final LocalDeviceEntity device, boolean showToast, final boolean fromServer) {
		super.onBLEDeviceConnecError(device, showToast, fromServer);
		if (mHpPageA_View.isMovementTesting) {
			mHpPageA_View.StopSportWatch();
		}
		scanLeDevice(false);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkBleNotify = false;
				closeProgress(true);
				if (!isDestroyed() && !isFinishing()) {
					// Acts only when the service exists, is not connected and is not scanning.
					// Otherwise it only closes the dialog.
					if (BluetoothLeService.getInstance() != null
							&& !BluetoothLeService.getInstance().isConnectedDevice()
							&& !isScanning()) {

						checkBleNotify = false;
						hdVersion = null;
						// Without fromServer the stored versions are cleared and no reconnect is
						// tried. With it, listeners are told by broadcast and a reconnect starts.
						if (!fromServer) {
							deleteVersion();
							if (badgeView != null) {
								if (badgeView.isShown()) {
									badgeView.hide();
								}
							}
							getStatus = 1;
							TLog.w(TAG, "主动断开，不允许自动连接");
						} else {
							deleteVersion();
							sendBroadcast(new Intent(XL_DEV_DISCONNECT));
							if (badgeView != null) {
								if (badgeView.isShown()) {
									badgeView.hide();
								}
							}
							getStatus = 1;
							TLog.w(TAG, "非主动断开，正在重新尝试连接");
							// Reconnects to the same device entity that failed.
							BluetoothLeService.getInstance().connect(device);
						}
					}
				} else {
					getStatus = 1;
					if (badgeView != null) {
						if (badgeView.isShown()) {
							badgeView.hide();
						}
					}
					TLog.w(TAG, "设备关闭，忽略尝试连接");
				}
			}
			// Empties the three stored version strings so About shows no stale versions.
			private void deleteVersion() {
				MyGlobalConfig.getUserDataAtApp(mActivity).write(VersionConfig.SH_HARDWARE_VERSION, "");
				MyGlobalConfig.getUserDataAtApp(mActivity).write(VersionConfig.SH_SOFTWARE_VERSION, "");
				MyGlobalConfig.getUserDataAtApp(mActivity).write(VersionConfig.SH_BLE_VERSION, "");
			}
		});
	}

	@Override
	public void onReadRemoteRssi(LocalDeviceEntity device, BluetoothGatt gatt,
								 int rssi, boolean success) {
		super.onReadRemoteRssi(device, gatt, rssi, success);
	}

	/**
	 * Bluetooth turned on starts the BLE service connection again.
	 */
	@Override
	protected void onBluetoothOpen() {
		super.onBluetoothOpen();
		connectService(false,true);
	}
	/**
	 * Bluetooth turned off drops the service, resets doChecked and the charge data, and stops any
	 * movement test, so the next link starts from scratch.
	 */
	@Override
	protected void onBluetoothClose() {
		super.onBluetoothClose();
		disconntService(true);
		doChecked = false;
		BleCmd32_getCharge.resetData(this);
		if (mHpPageA_View.isMovementTesting) {
			mHpPageA_View.StopSportWatch();
		}
	}
	/**
	 * When there is no service or no connected device, it resets the check flag, charge and
	 * version data, and broadcasts XL_DEV_SCANN.
	 */
	protected void onDeviceConnStateChanged() {
		if (BluetoothLeService.getInstance() == null || !BluetoothLeService.getInstance().isConnectedDevice()) {
			doChecked = false;
			BleCmd32_getCharge.resetData(this);
			sendBroadcast(new Intent(XL_DEV_SCANN));
			BleCmd36_getVersion.BleCmd36_reset(mActivity);//重置腕表的软硬件版本
		}
	};

	/**
	 * Connection timeout: closes the dialog and closes the service's connection.
	 */
	@Override
	public void onTimeOut() {
		super.onTimeOut();
		closeProgress(true);
		if (BluetoothLeService.getInstance() != null) {
			BluetoothLeService.getInstance().close(false);
		}
	}
	/**
	 * Writes the command to the main service's write characteristic through writeDelayValue. It
	 * shows a toast when the band is not linked or the service is missing.
	 */
	public void sendCommand(byte[] cmd) {
		if (BluetoothLeService.getInstance() != null
				&& BluetoothLeService.getInstance().isConnectedDevice()) {
			// Only reached when connected, so the service's gatt is expected to be present here.
			BluetoothGattService main = BluetoothLeService.getInstance().getBluetoothGatt().getService(DeviceConfig.MAIN_SERVICE_UUID);
			if (main != null) {
				BluetoothLeService.getInstance().writeDelayValue(cmd,
						main.getCharacteristic(DeviceConfig.UUID_CHARACTERISTIC_WR), null);
			} else {
				ToastUtil.showShort(this, R.string.no_init);
			}
		} else {
			ToastUtil.showShort(this, mActivity.getString(R.string.disconnected));
		}
	}

	/**
	 * Counts OAD notifications, used only in the log line.
	 */
	int dd = 0;

	/**
	 * Hands the frame to the UI thread, then routes by UUID string: OAD state, heart rate, or the
	 * general parser.
	 */
	@Override
	public void onCharacteristicChanged(final LocalDeviceEntity device,final BluetoothGatt gatt, final String uuid, final byte[] value) {
		super.onCharacteristicChanged(device, gatt, uuid, value);
		TLog.i("MainActivity", "onCharacteristicChanged()>>" + FormatUtils.bytesToHexString(value));
		TLog.i("MainActivity", "onCharacteristicChanged()>>" + " cha uuid = "+ uuid);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Upgrade progress from the OAD characteristic.
				if (DeviceConfig.OAD_Charatic_UUID6.toString().equals(uuid))// 板子升级情况
				{
					TLog.i("MainActivity", "走了这里");
					{
						// The value's hex text is parsed with Integer.parseInt and sent as the
						// "state" extra of UPDATE_HARD_VERSION.
						String result = IntegerUtil.bytesToHexString(value);
						TLog.i("MainActivity", "升级返回状态码：" + result + "--共多少"+ dd++);
						Intent intent = new Intent("UPDATE_HARD_VERSION");
						intent.putExtra("state", Integer.parseInt(result));
						sendBroadcast(intent);
					}
				} else if(DeviceConfig.HEARTRATE_FOR_TIRED_NOTIFY.toString().equals(uuid)){// 心率数据
					TLog.i("MainActivity", "心率数据获取专用通道：" + value.length);
					// Only frames shorter than 5 bytes are taken as heart rate, and longer ones
					// are ignored.
					if(value.length < 5){
						String result = FormatUtils.bytesToHexString(value);
						TLog.i("MainActivity", "心率数据获取专用通道：" + result);
						// Byte 1 is read unsigned, so 0x5A gives 90 and 0xB4 gives 180 instead of
						// -76.
						int xinlv = (0xff & value[1]);
						BleCmd35_liveData.setTriedTestLiveXinlv(mActivity, xinlv);
					}
				} else {
					// Everything else goes to BleNotifyParse, which handles the band's data
					// frames.
					BleNotifyParse.getInstance().doParse(mActivity.getBaseContext(), value);
				}
			}
		});
	}
	/**
	 * Logs each write's result and bytes, with no further action.
	 */
	@Override
	public void onCharacteristicWrite(LocalDeviceEntity device,BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,boolean success) {
		super.onCharacteristicWrite(device, gatt, characteristic, success);
		byte[] value = characteristic.getValue();
		TLog.i("MainActivity", "onCharacteristicWrite ：" + " success:" + success+ FormatUtils.bytesToHexString(value));
	}
	@Override
	public void onCharacteristicRead(LocalDeviceEntity device,BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,boolean success) {
		super.onCharacteristicRead(device, gatt, characteristic, success);
	}
	/**
	 * Locking makes the pager consume every touch, locks the menu and unbinds the title buttons.
	 * Unlocking lets touches through and unlocks the menu on any page.
	 */
	public void lockAllTouch(boolean isLock) {
		if (isLock) {
			mMainViewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Returning true consumes the touch, so the pager cannot be swiped.
					return true;
				}
			});
			slideMenu.lock();
		} else {
			mMainViewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return false;
				}
			});
			slideMenu.unlock();
		}
		// Rebinds the title-bar buttons to match the lock state.
		bindAllViewClick_hp(isLock);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the app to the home screen instead of finishing this activity. Other keys,
		// such as the volume keys, are handled as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent= new Intent(Intent.ACTION_MAIN); 
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only request 100 with result 101 is handled. It saves the returned step and sleep targets as
	 * strings.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the target-settings screen started from the side menu.
		if (requestCode == 100) {
			switch (resultCode) {
			case 101:
				String targetStep = data.getStringExtra("targetStep");
				String targetSleep = data.getStringExtra("targetSleep");
				MyGlobalConfig.getUserDataAtApp(this).write("bt_target",targetStep);
				MyGlobalConfig.getUserDataAtApp(this).write("yw_target",targetSleep);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Posts an empty logout request. A success code clears all user info and finishes, any other
	 * code shows a failure toast, and a network error asks the user to check the network.
	 */
	private void doLoginOut() {
		RequestParams params = new RequestParams();
		HttpRequestTool http = new HttpRequestTool(this);
		http.send(HttpRequest.HttpMethod.POST,
				WebGlobalConfig.WebRoot_LoginOut,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						seriaWebResponse obj = new seriaWebResponse(responseInfo.result);
						// Only WEB_OPT_SUCESS clears the local user data, so a refused logout
						// keeps the user signed in locally.
						if (obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS) {
							UserInfoConfig.retsetAllUserInfo(MainActivity.this);
							ToastUtil.showShort(MainActivity.this,getString(R.string.log_out));
							finish();
						} else {
							ToastUtil.showShort(MainActivity.this,getString(R.string.log_out_fail));
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showLong(MainActivity.this,getString(R.string.check_net));
					}
				});
	}

}
