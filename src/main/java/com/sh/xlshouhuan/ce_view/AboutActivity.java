/*
 * Shows the app's version and the band's hardware, software and Bluetooth versions, offers an app
 * update when the server reports a newer build, and flashes firmware to the band over Bluetooth
 * LE. Firmware work runs in a fixed order: onResume reads the launching Intent, getHardVersion
 * arms the badge and click handlers, the popup starts dowoloadUpdate, and a finished download
 * starts UpdateHard. UpdateHard streams the image through three OAD characteristics. It paces
 * itself on the status code that MyReceiver writes into backState, and the loop stops early when
 * the dialog's back key sets isCloseUpdate. After a successful flash the band is reset and
 * mLocalHandler polls until a stored version appears.
 */
package com.sh.xlshouhuan.ce_view;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreno.bracelet.DeviceConfig;
import com.ixreno.cmd_message.BleCmd36_getVersion;
import com.jaltetro.common.ble.BluetoothLeService;
import com.jaltetro.common.ble.LocalDeviceEntity;
import com.jaltetro.common.util.FormatUtils;
import com.jaltetro.common.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sh.xlshouhuan.BadgeView;
import com.sh.xlshouhuan.MainActivity;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.VersionConfig;
import com.sh.xlshouhuan.localutils.AppUpdateTool;
import com.sh.xlshouhuan.localutils.IntegerUtil;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends LocalActivity {
	public static String TAG = "AboutActivity";
	public static String SH_UODATE_BCAST = "SH_UODATE_BCAST";
	private PowerManager mPowerManager;
	private PowerManager.WakeLock wakeLock;

	TextView app_version;
	TextView check_app;
	TextView check_hard;
	private View app_version_layout;
	Button check_update;
	private String hardwareVersion;
	private String softwareVersion;
	private String bleVersion;
	private RelativeLayout fireware;
	private PopupWindow upgradePop;
	private ProgressDialog mDialog;
	private BadgeView badgeView;
	private BluetoothGatt gatt;
	private BluetoothLeService bleService = BluetoothLeService.getInstance();
	/**
	 * The download target and the UpdateHard reader share these paths. Which file exists on disk
	 * decides what gets flashed.
	 */
	private final String savePath = MyGlobalConfig.getPathFromPhone()
			+ File.separator + "xlsh_download/";
	private final String firmFile_MCU = savePath + "firmware_mcu_m.img";
	private final String firmFile_BT = savePath + "firmware_bt_b.img";
	int receiveCount = 0;
	TextView shouhuan_hversion;
	private MyReceiver myReceiver;
	/**
	 * Holds the last status code the band broadcast. -1 means no reply since the last reset. It is
	 * written on the main thread by MyReceiver and read in a polling loop by UpdateHard's
	 * background thread, which is why it is volatile.
	 */
	private volatile int backState = -1;
	/**
	 * Set by the back-key listener and checked by update before each 200-byte block. onPostExecute
	 * clears it after a failure so the next attempt is not cancelled at once.
	 */
	private boolean isCloseUpdate = false;
	private boolean isUpdateing = false;
	AppUpdateTool mAppUpdateTool;
	private ProgressDialog dialogabc;

	/**
	 * Polls every 200 ms until fillSHVersion finds a stored hardware version, asking the band for
	 * its version on each miss. mDialog must already exist when the first message arrives;
	 * onPostExecute creates it just before sending one.
	 */
	public Handler mLocalHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean isOk = fillSHVersion();
			if (!isOk) {
				new BleCmd36_getVersion();
				mLocalHandler.sendEmptyMessageDelayed(0, 200);
			}
			if (isOk && mDialog.isShowing()) {
				mDialog.cancel();
				mDialog = null;
			}
		};
	};

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ce_about);
		setActivityTitle("");
		initViewAndSetOnClick();
		findViewById(R.id.head_title_container).setBackgroundColor(
				Color.TRANSPARENT);
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Action whose "state" extra feeds backState during a firmware write.
		intentFilter.addAction("UPDATE_HARD_VERSION");
		intentFilter.addAction(MainActivity.XL_DEV_SCANN);
		registerReceiver(myReceiver, intentFilter);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Kept for the whole life of the screen so the display stays on while a flash runs. It is
		// taken in onResume and released in onDestroy.
		wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"my_lock");
		// Each resume acquires it; the one release in onDestroy must free it.
		wakeLock.setReferenceCounted(false);
	};

	/**
	 * Releases the wake lock taken in onResume and drops the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		wakeLock.release();
		unregisterReceiver(myReceiver);
	}

	protected void initViewAndSetOnClick() {
		fireware = (RelativeLayout) findViewById(R.id.firmware_version);
		app_version_layout = findViewById(R.id.app_version_layout);
		// This handler only warns when no band is connected. getHardVersion replaces it with one
		// that opens the upgrade popup.
		fireware.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BluetoothLeService leService = BluetoothLeService.getInstance();
				if (leService == null || !leService.isConnectedDevice()) {
					ToastUtil.show(AboutActivity.this, R.string.cut_connected, 0);
				}
			}
		});
		shouhuan_hversion = (TextView) findViewById(R.id.shouhuan_hversion);
		app_version = (TextView) findViewById(R.id.app_version);
		app_version
				.setText(mContext.getString(R.string.app_version) + getAppVersion());
		// The version row stays inert until parserJson finds a newer app build and attaches the
		// update dialog.
		app_version.setOnClickListener(null);
		check_app = (TextView) findViewById(R.id.check_update_app);
		check_hard = (TextView) findViewById(R.id.check_update_hard);
		mAppUpdateTool = new AppUpdateTool(this);
		// Asks the server for the latest app release. The response goes to parserJson, and a
		// network failure only shows a toast.
		mAppUpdateTool.doXLSH_updateApp(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String res = responseInfo.result;
				parserJson(res);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showShort(AboutActivity.this,
						mContext.getString(R.string.get_newversion_failed_please_check_net));
			}
		});

	};

	/**
	 * 弹出固件升级的popupWindow，并将背景变暗
	 */
	private void showPopWindow(final String type,final int fileSize,final String url) {
		// Dims the activity window to 30% alpha while the popup is open. The dismiss listener
		// restores full alpha.
		View v = getXMLLayout(type, fileSize, url);
		upgradePop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		upgradePop.setFocusable(true);
		upgradePop.setBackgroundDrawable(new BitmapDrawable());
		upgradePop.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);

		upgradePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 设置背景颜色变亮
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// 背景变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 读取layout文件夹中的升级提示界面，设置升级按钮监听
	 */
	private View getXMLLayout(final String type,final int fileSize,final String url) {
		 View view=LayoutInflater.from(this)
		 .inflate(R.layout.layout_for_update, null);
		 final TextView upTV=(TextView) view.findViewById(R.id.upgrade_tv);
		 TextView upBu=(TextView) view.findViewById(R.id.upgrade_hard);
		 // The text comes from the Intent that launched this screen. Only a non-empty description
		 // replaces the layout's default text.
		 String description=getIntent().getStringExtra("description");
		 if ((description!=null)&&!(description.equals(""))) {
			upTV.setText(description);
		}
		 upBu.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Both images are deleted before the download. UpdateHard chooses what to flash by
				// which files exist, so this leaves only the newly downloaded one on disk.
				upgradePop.dismiss();
				//删除文件
				File typeMcu=new File(firmFile_MCU);
				File typeBluetooth=new File(firmFile_BT);
				if (typeMcu.exists()) {
					typeMcu.delete();
				}
				if (typeBluetooth.exists()) {
					typeBluetooth.delete();
				}
				// badgeView is non-null here because this popup can only be opened from the
				// listeners that getHardVersion sets right after it creates the badge.
				if (badgeView.isShown()) {
					badgeView.hide();
				}
				//更新逻辑
				try {					
					TLog.i(TAG, "升级类型："+type+"文件长度："+fileSize+"url:"+url);
					if (getNetWorkStatus()) {				    	
						dowoloadUpdate(type, url, fileSize);
					
					}else {
						ToastUtil.showShort(AboutActivity.this, R.string.check_net);
					}
					// Sent whether or not the download started, because the network check does not
					// guard it.
					mContext.sendBroadcast(new Intent(SH_UODATE_BCAST));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	private boolean getNetWorkStatus() {
		// Reports true only when an active network exists and is connected. Having no active
		// network counts as offline.
		ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetinfo=connectivityManager.getActiveNetworkInfo();
		if ((activeNetinfo!=null)&&activeNetinfo.isConnected()) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 显示手环版本和固件更新提示
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Taken on every resume. The lock is not reference-counted, so repeated resumes still need
		// only one release.
		wakeLock.acquire();
		Intent intent = getIntent();
		String hard = intent.getStringExtra("hard");
		String soft = intent.getStringExtra("soft");
		String bluetooth = intent.getStringExtra("bluetooth");
		// All three extras must be present. If any one is missing, the row shows the disconnected
		// text in red.
		if (hard != null && soft != null && bluetooth != null) {
			TLog.i("", "hard:" + hard + "soft:" + soft + "bluetooth:"
					+ bluetooth + "-----" + intent.getIntExtra("res", 0) + "----"+intent.getStringExtra("url"));
			// Each part goes through parseVersion and the parts are joined with "/". For example,
			// hard "1.10", soft "2", bluetooth "3.0" gives "1a/02/30" after the label.
			String show = mContext.getString(R.string.hand_version)
					+ parseVersion(hard) + "/" + parseVersion(soft) + "/"
					+ parseVersion(bluetooth);
			shouhuan_hversion.setText(show);
		} else {
			shouhuan_hversion.setText(getString(R.string.hand_version)
					+ getString(R.string.disconnected));
			shouhuan_hversion.setTextColor(getResources().getColor(R.color.red));
		}
		// 如果有最新版本显示更新提示
				if (intent.getIntExtra("res", 0)!=0) {
					// A "res" of 0 or -1 means no update prompt. Any other value is passed on, but
					// getHardVersion acts only on 1.
					if (intent.getIntExtra("res", 0)!=-1) {
						String url = intent.getStringExtra("url");
						String type=intent.getStringExtra("type");
						int fileSize=intent.getIntExtra("fileSize", 0);
						int res=intent.getIntExtra("res", 0);
						getHardVersion(res, type, fileSize, url);
					}
					
				}
	

	}

	/**
	 * 有可升级的固件时显示提示并设置点击弹窗
	 * @param res 为1时可升级
	 * @param type 升级类型
	 * @param fileSize 文件大小
	 * @param url 文件地址
	 */
	private void getHardVersion(final int res,final String type,final int fileSize,final String url) {
		// Only res == 1 creates the badge and swaps both click handlers for the upgrade popup.
		// Other values leave the screen unchanged.
		if (res == 1) {
			badgeView=new BadgeView(mContext, check_hard);
			badgeView.setText(getString(R.string.shouhuan) + " "
					+ type + getString(R.string.can_update));
			badgeView.setTextSize(12);
			badgeView.setBadgePosition(BadgeView.POSITION_CENTER);
			badgeView.show();

			check_hard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 弹出升级提示的popupWindow
					showPopWindow(type,fileSize,url);
				}
			});
			fireware.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopWindow(type,fileSize,url);
				}
			});
		}
	}
	
	/**
	 * 这是下载程序 
	 * @param type mcu 或者 ble
	 * @param url 更新版本的文件地址
	 * @param fileSize 文件大小
	 */
	private void dowoloadUpdate(String type,String url,int fileSize) {
		String target ;
		// Only the exact string "mcu" picks the MCU image path. Any other type, including "ble",
		// writes to the Bluetooth image path.
		if (type.equals("mcu")) {
			target=firmFile_MCU;
		}else {
			target=firmFile_BT;
		}
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.download(url,  target, false,false, new RequestCallBack<File>() {
				
				private ProgressDialog dialog;
				

				@Override
				public void onStart() {
					super.onStart();
					// The dialog is only built here. onLoading shows it on each progress callback,
					// and onSuccess dismisses it before flashing starts.
					dialog = new ProgressDialog(mContext);
					dialog.setMessage(type.equals("mcu")?getString(R.string.downloading_mcu):getString(R.string.downloading_ble));
					TLog.i(TAG, "开始下载");
					
				}
				
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
					dialog.show();
					TLog.i(TAG, "显示进度");
				}
				
				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					dialog.dismiss();
					TLog.i(TAG, "下载成功");
					//下载成功 更新手环
					UpdateHard updateHard=new UpdateHard();
					// Runs the flash off the UI thread, because the write helpers block while they
					// wait for GATT callbacks.
					updateHard.execute(new Void[0]);
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// On failure the progress dialog is not dismissed, and nothing is flashed.
					ToastUtil.showLong(mContext, getString(R.string.downloading_failed));
					TLog.i(TAG, "下载失败");
				}
			});
			  
	}
	
	
	/**
	 * 写入数据长度
	 * @param length 长度字节
	 * @param characteristic 写入的特征
	 * @return
	 */
	public boolean setDataLength(byte[] length,
			BluetoothGattCharacteristic characteristic) {
		// Writes a length to the given characteristic and blocks until the write callback reports.
		// It waits 20 ms first, then polls through MyCallBack.getResult. It must run off the UI
		// thread, as it does from update.
		boolean result;
		if (null != bleService && bleService.isConnectedDevice()) {
			MyCallBack callBack = new MyCallBack();
			bleService.writeDelayValue(length ,characteristic, callBack);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			result =callBack.getResult();
		} else {
			result =false;
			ToastUtil.showLong(this, mContext.getString(R.string.disconnected));
		}
		return result;
	}

	/**
	 * 发出升级的数据
	 * @param temps20
	 * @param characteristic
	 * @return
	 */
	public boolean setData(byte[] temps20, BluetoothGattCharacteristic characteristic) {

		// Sends one data packet of at most 20 bytes. Like setDataLength, it blocks the calling
		// thread until the GATT write callback sets the result.
		MyCallBack myCallBack = new MyCallBack();
		boolean result;
			if (null != bleService
					&& bleService.isConnectedDevice()) {
			
				bleService.writeDelayValue(temps20 ,characteristic, myCallBack);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				result = myCallBack.getResult();
			} else {
				result = false;
				ToastUtil.showLong(this, mContext.getString(R.string.disconnected));
			}
		return result;
}

	
	/***
	 * 这是升级flag的函数
	 * @param flag
	 * @return
	 */
	private boolean setFlogs(byte[] flag,BluetoothGattCharacteristic characteristic) {
		// Writes a 4-byte command flag. It checks the connection on the singleton but writes
		// through the bleService field, and waits 30 ms before blocking on the callback. Returns
		// false without a toast when disconnected.
		MyCallBack clBack = new MyCallBack();
		boolean result;
		if (null != BluetoothLeService.getInstance()
				&& BluetoothLeService.getInstance().isConnectedDevice()) {
			bleService.writeDelayValue(flag, characteristic, clBack);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			result = clBack.getResult();
			
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Turns the service's asynchronous write callback into a blocking call. getResult spins in 10
	 * ms sleeps until onWrite has run, then clears hasSetValue so the same object could serve
	 * another write.
	 */
	class MyCallBack implements BluetoothLeService.WriteCallBack {
		boolean result;
		boolean hasSetValue = false;

		@Override
		public void onWrite(boolean result) {
			this.result = result;
			this.hasSetValue = true;
			TLog.i(TAG, "onWrite:" + result);
		}

		public boolean getResult() {
			while (!hasSetValue) {
				// wait result
				TLog.i(TAG, "循环中...");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			this.hasSetValue = false;
			return result;
		}

	}

	/**
	 * Returns false and shows only the label while the stored hardware version is empty. That is
	 * the case mLocalHandler keeps polling on. Otherwise it joins the three parsed versions with
	 * "-", so "1.2", "3", "4.0" gives "12-03-40".
	 */
	private boolean fillSHVersion() {
		// 读取手环版本
		hardwareVersion = MyGlobalConfig.getUserDataAtApp(mContext).read(
				VersionConfig.SH_HARDWARE_VERSION);
		if (hardwareVersion.equals("")) {
			shouhuan_hversion.setText(mContext.getString(R.string.hand_version));
			return false;
		}
		softwareVersion = MyGlobalConfig.getUserDataAtApp(mContext).read(
				VersionConfig.SH_SOFTWARE_VERSION);
		bleVersion = MyGlobalConfig.getUserDataAtApp(mContext).read(
				VersionConfig.SH_BLE_VERSION);
		String show = mContext.getString(R.string.hand_version)
				+ parseVersion(hardwareVersion) + "-"
				+ parseVersion(softwareVersion) + "-" + parseVersion(bleVersion);
		shouhuan_hversion.setText(show);
		TLog.i(TAG, hardwareVersion + "--" + softwareVersion + "--" + bleVersion);
		TLog.i(TAG, " 固件版本:  show = " + show);
		return true;
	}

	/**
	 * Turns each dot-separated decimal part into hex without padding and joins the results.
	 * "1.10.3" becomes "1a3", and a single-character result is left-padded, so "5" gives "05". A
	 * parse failure keeps what was built so far: "1.x" gives "01", and null gives "".
	 */
	private static String parseVersion(String versionStr) {
		String ret = "";
		try {
			String[] value = versionStr.split("\\.");
			for (int i = 0; i < value.length; i++) {
				ret += Integer.toHexString(Integer.parseInt(value[i]));
			}
		} catch (Exception e) {
		}
		if (ret.length() == 1) {
			ret = "0" + ret;
		}
		return ret;
	}

	/**
	 * 获取当前应用版本
	 * 
	 * @return 当前版本
	 */
	private String getAppVersion() {
		// Used for display, so a lookup failure yields the text "unknow" instead of null.
		PackageManager manager;
		PackageInfo info = null;
		String versionName;

		// 获取当前版本
		manager = mContext.getPackageManager();
		try {
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "unknow";
		}
		return versionName;
	}

	private boolean parserJson(String json) {

		try {
			JSONObject jsonObj = new JSONObject(json);
			// Only a "result" of "1" carries a "param" object. Any other value, or a missing
			// field, returns false and leaves the app-version views untouched.
			String res = jsonObj.getString("result");
			if (res.equals("1")) {
				jsonObj = jsonObj.getJSONObject("param");
				final String verson = jsonObj.getString("version");
				final String minverson = jsonObj.getString("minVersion");
				final String description = jsonObj.getString("description");
				final int fileSize = jsonObj.getInt("fileSize");
				final String url = jsonObj.getString("url");
				Log.i(TAG, "virson ：" + verson);
				Log.i(TAG, "minverson ：" + minverson);
				Log.i(TAG, "description ：" + description);
				Log.i(TAG, "fileSize ：" + fileSize);
				String currentVerson = getCurrentVerson();
				Log.i(TAG, "currentVerson ：" + currentVerson);
				final boolean aa, bb;
				String[] curVerson = currentVerson.split("\\.");
				String[] newVerson = verson.split("\\.");
				String[] minVerson = minverson.split("\\.");
				// aa is true when the server's minimum version is above the installed one. It is
				// passed unchanged as the last argument of every showUpdateDialog call.
				aa = compareVersion(minVerson, curVerson);
				bb = compareVersion(newVerson, curVerson);
				Log.i(TAG, "与最低版本比较：" + aa);
				Log.i(TAG, "与新版本比较 : " + bb);
				//如果新版本大于当前版本则提示更新否则不提示
				if (!bb) {
					return false;
				}else {
					app_version.setText(Html.fromHtml(mContext.getString(R.string.app_version)+getAppVersion()+"    <font color='#ff5252'><i>new</i></font> "));
					check_app.setText(getResources().getString(R.string.find_newVersion));
					check_app
							.setBackgroundResource(R.drawable.yuanjiao_faxianbanben);
					check_app.setTextColor(getResources().getColor(R.color.white));
					app_version.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mAppUpdateTool.showUpdateDialog(description, url,
										fileSize,aa);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					app_version_layout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										mAppUpdateTool.showUpdateDialog(description, url,
												fileSize,aa);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});

					check_app.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mAppUpdateTool.showUpdateDialog(description, url,
										fileSize,aa);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					return true;
				}
				
				
				
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 版本比较
	 * 
	 * @param newVerson
	 * @param curVerson
	 * @return boolean 新版本更大还是小,新版本更大返回true
	 */
	private boolean compareVersion(String[] newVerson, String[] curVerson) {

		// Returns true only when newVerson is strictly greater, comparing the parts numerically.
		// If new has more parts, the shared prefix is compared first, and an equal prefix counts
		// as greater only when new's last part is above zero: ["1","2","1"] vs ["1","2"] is true,
		// but ["1","2","0"] is false. Otherwise the first differing part decides: ["1","3"] vs
		// ["1","2","5"] is true, and equal versions give false.
		if (newVerson.length > curVerson.length) {
			for (int i = 0; i < curVerson.length; i++) {
				if ((new Integer(newVerson[i]) > new Integer(curVerson[i]))) {
					return true;
				}

				if (new Integer(newVerson[i]).intValue() != new Integer(curVerson[i]).intValue()) {
					return false;
				}

			}
			boolean bb = new Integer(newVerson[newVerson.length - 1]) > 0;
			if (bb) {
				// 新版本更大
				return true;
			} else {
				// 新版本不更大
				return false;
			}

		} else {
			for (int i = 0; i < newVerson.length; i++) {
				int nn = new Integer(newVerson[i]);
				int oo = new Integer(curVerson[i]);
				if (nn < oo) {
					return false;
				} else if (nn > oo) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 获取当前版本
	 * 
	 * @return 当前版本
	 */
	private String getCurrentVerson() {
		// Unlike getAppVersion, this returns null on a lookup failure.
		PackageManager manager;
		PackageInfo info = null;
		String versionName;

		// 获取当前版本
		manager = getPackageManager();
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = null;
		}
		return versionName;
	}

	/**
	 * Bridges band events into this screen. Status broadcasts feed backState for the flash loop,
	 * and a scan broadcast makes the screen reconnect to the saved device.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context con, Intent intent) {
			String temp = intent.getAction();
			if (temp.equals("UPDATE_HARD_VERSION")) {
				backState = intent.getIntExtra("state", 0);
				TLog.i(TAG,
						"发出200字节的返回值：" + backState + "--" + receiveCount++);
			}else if (temp.equals(MainActivity.XL_DEV_SCANN)) {
				// Closes the current connection, then rebuilds the saved device from its stored
				// name and address.
				BluetoothLeService.getInstance().close(false); 
				String name = MyGlobalConfig.getUserDataAtApp(mContext).read("connected_device");
				String addr = MyGlobalConfig.getUserDataAtApp(mContext).read("connected_device_address");
				final LocalDeviceEntity device = new LocalDeviceEntity(name,
						addr, -70, new byte[3]);
				// After one second it connects only if Bluetooth is on. If Bluetooth is off, it
				// only enables the adapter and does not connect.
				mLocalHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
							if(BluetoothLeService.getInstance()!=null){
							BluetoothLeService.getInstance().connect(device);							
								}
						} else {
							BluetoothAdapter.getDefaultAdapter().enable();
						}
					}
				}, 1000);
			}
		}
	}

	/**
	 * Reads the whole file in 500-byte chunks into a 2 MiB buffer and returns the bytes plus one
	 * trailing checksum byte. A 1049-byte file gives a 1050-byte array. A missing file, a read
	 * error, or a file over 2 MiB (the copy into the buffer then throws) is caught, and null is
	 * returned.
	 */
	private synchronized byte[] getFileBytes(String fileOpenPath) {// OAD升级包的文件路径
		File src = new File(fileOpenPath);
		byte[] fileBytesPool = new byte[1024 * 1024 * 2];
		byte[] fileBytes = null;
		byte checkSun = 0;
		FileInputStream in = null;
		try {
			byte[] tempbytes = new byte[500];
			in = new FileInputStream(src);
			int byteread = 0;
			int len = 0;
			while ((byteread = in.read(tempbytes)) != -1) {
				System.arraycopy(tempbytes, 0, fileBytesPool, len, byteread);
				len += byteread;
			}
			// 复制文件内容，末尾追加校验和
			fileBytes = new byte[len + 1];
			System.arraycopy(fileBytesPool, 0, fileBytes, 0, len);
			// The checksum is computed over the copy while its last slot is still zero, then
			// stored in that slot.
			checkSun = IntegerUtil.getCheckSun(fileBytes);
			fileBytes[len] = checkSun;
			TLog.i(TAG, "file length:" + len + " read file length:"
					+ fileBytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
				}
			}
		}
		return fileBytes;
	}

	/**
	 * Flashes whichever downloaded images exist, MCU first. Each image gets its own horizontal
	 * progress dialog, created on the UI thread because doInBackground cannot touch views.
	 */
	class UpdateHard extends AsyncTask<Void, Integer, Boolean> {
		boolean isFirstExcute = true;// 本次未升级mcu时才升级蓝牙
		File typeMcu;
		File typeBluetooth;
		final String updateTypeMcu = "00000013";
		final String updateTypeBt = "01000013";
		String typeWhat = null;
		final int repeatTime = 3;
		int flashLength = 200;
		int dataLength = 20;
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Sends 100 at the end of update, which closes the dialog. onPostExecute dismisses it
			// again in every case.
			dialogabc.setProgress(values[0]);
			//升级完成取消提示
			if (values[0] == 100) {
				dialogabc.dismiss();
			}
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// The back-key listener sets isCloseUpdate only while this is true.
			isUpdateing = true;
			typeMcu = new File(firmFile_MCU);
			typeBluetooth = new File(firmFile_BT);
			boolean isMcuExists = typeMcu.exists();
			boolean isBluExists = typeBluetooth.exists();
			if (isMcuExists) {
				isFirstExcute = false;
				//升级进度条
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dialogabc = new ProgressDialog(AboutActivity.this);
						dialogabc.setTitle(mContext.getString(R.string.upgrading_mcu));
						dialogabc.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						//不允许点击空白区域消失
						dialogabc.setCanceledOnTouchOutside(false);
						//监听返回键
						dialogabc.setOnKeyListener(listenerD);
						dialogabc.show();
					}
				});
				
				Log.i(TAG, "升级Mcu");
				byte[] mcuBytes = getFileBytes(firmFile_MCU);
				typeWhat = updateTypeMcu;
				// A failed MCU flash ends the task before the Bluetooth image is tried.
				if (!update(mcuBytes, typeWhat, true)) {
					return false;
				}					
			}
			if (isBluExists && isFirstExcute) {
				//更新进度条
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dialogabc = new ProgressDialog(AboutActivity.this);
						dialogabc.setTitle(mContext.getString(R.string.upgrading_ble));
						dialogabc.setIcon(R.drawable.bluetooth);
						dialogabc.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						//监听返回键，按返回键中止升级
						dialogabc.setOnKeyListener(listenerD);
						dialogabc.setCanceledOnTouchOutside(false);
						dialogabc.show();
					}
				});
				byte[] bluetoothBytes = getFileBytes(firmFile_BT);
				typeWhat = updateTypeBt;
				if (!update(bluetoothBytes, typeWhat, true)) {
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			File fileMcu=new File(firmFile_MCU);
			File fileBt=new File(firmFile_BT);
			// On success both images are removed, the band is reset, and mLocalHandler starts
			// polling for the new version. The "please wait" dialog closes once the version
			// appears, or after 1.5 s at most.
			if (result) {
				//提示升级完成
				if (fileMcu.exists()) {
					fileMcu.delete();
				}
				if (fileBt.exists()) {
					fileBt.delete();
				}
				if (badgeView!=null&&badgeView.isShown()) {
					badgeView.hide();					
				}

				ToastUtil.showLong(AboutActivity.this, mContext.getString(R.string.upgraded_sucessed));
				
				mDialog = new ProgressDialog(mContext);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setMessage(mContext
						.getString(R.string.update_alert));
				mDialog.show();
				// 重启手环并重新读取版本
				BleCmd36_getVersion.BleCmd36_reset(mContext);
				mLocalHandler.sendEmptyMessageDelayed(0, 200);
				mLocalHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mDialog!=null&&mDialog.isShowing()){
							mDialog.dismiss();
						}
						
					}
				}, 1500);
				
			}else {
				//删除文件
				if (fileMcu.exists()) {
					fileMcu.delete();
				}
				if (fileBt.exists()) {
					fileBt.delete();
				}
				AboutActivity.this.isCloseUpdate = false;
				ToastUtil.showLong(AboutActivity.this, mContext.getString(R.string.upgrading_failed));
			}
			if (dialogabc!=null) {
				dialogabc.dismiss();
			}
			
		}

		/**
		 * Runs the OAD sequence: write the type flag to characteristic1, then the 200-byte block
		 * length to characteristic4. Each 200-byte block goes out as ten 20-byte writes to
		 * characteristic5. The tail length and tail bytes follow, then the end flags. backState is
		 * reset to -1 before each step so the next wait sees only a fresh reply.
		 */
		private synchronized boolean update(byte[] fileBytes, String updateType,
				boolean isLatest) {
			gatt = bleService.getBluetoothGatt();
			BluetoothGattService service = gatt
					.getService(DeviceConfig.OAD_SERVICE_UUID);
			BluetoothGattCharacteristic characteristic5 = service
					.getCharacteristic(DeviceConfig.OAD_Charatic_UUID5);
			BluetoothGattCharacteristic characteristic4 = service
					.getCharacteristic(DeviceConfig.OAD_Charatic_UUID4);
			BluetoothGattCharacteristic characteristic1 = service
					.getCharacteristic(DeviceConfig.OAD_Charatic_UUID1);
			int x = 0;
			TLog.i(TAG, "发出的字节数据长度:"+fileBytes.length);
			// Gives up after five failed flag writes. The write itself is repeated each time,
			// because the loop condition makes the call.
			while (!setFlogs(IntegerUtil.hexStr2ByteArrayBig(updateType),characteristic1)) {
				x++;
				if (x > 4) {
					return false;
				}
				TLog.i(TAG,
						"update failed: setUpdateFlag "+updateType+"  " + x);
			}
			if (!isComunationSucess(16, 20)) {
				return false;
			}
			TLog.i(TAG,
					"发出的字节setFlog:返回值"+backState);
			backState = -1;
			x = 0;
			while (!setDataLength(IntegerUtil.intTo2Bytes(flashLength), characteristic4)) {
				x++;
				if (x > 4) {
					return false;
				}
				TLog.i(TAG, "update failed: setDataLength "
						+ x);
			}

			backState = -1;
			byte[] temps20 = new byte[20];
			byte[] temps200 = new byte[flashLength];
			// Example: a 1050-byte image gives counter 5 and lastByte 50. That means five full
			// 200-byte blocks, then a 50-byte tail.
			int counter = fileBytes.length / flashLength;// 试试看能不能整除200
			int lastByte = fileBytes.length % flashLength;
			for (int i = 0; i < counter; i++) {
				// Before each block it waits for the band's reply, and it stops if the user
				// pressed back.
				if (!isComunationSucess(2, 40)) {
					return false;
				}
				TLog.i(TAG,
						"发出的字节数据backState:"+backState+"---这是发出第"+i+"包后返回的是值");
				TLog.i(TAG, "是否停止升级:"+isCloseUpdate);
				if (isCloseUpdate) {
					return false;
				}
				// Reports the share already sent before this block. For 1050 bytes, block 4
				// reports 4*200/1050*100 = 76.
				publishProgress(new Integer[]{(int) (((float)i*flashLength/(float)fileBytes.length)*100)});
				int srcPos = i * flashLength;
				System.arraycopy(fileBytes, srcPos, temps200, 0, flashLength);
				TLog.i(TAG, "发出的字节数据:"+FormatUtils.bytesToHexString(temps200));
				for (int c = 0; c < flashLength / 20; c++) {
					System.arraycopy(temps200, c * 20, temps20, 0, 20);
					boolean isTrue=setData(temps20, characteristic5);
					if (!isTrue) {
						return false;
					}
				}
				backState = -1;
			}
			// With 1050 bytes, remainDataLen is 50. That splits into n = 2 full 20-byte packets
			// and z = 10 trailing bytes, all taken from lastPackage, which holds the last 50 bytes
			// of the image.
			int remainDataLen = fileBytes.length - counter * flashLength;// 要写的剩余个字节
			int n = remainDataLen / 20;// 整包的个数
			int z = remainDataLen % 20;// 剩余的不足20字节的个数
			byte[] lastPackage = new byte[lastByte];
			System.arraycopy(fileBytes, fileBytes.length - lastByte, lastPackage,
					0, lastByte);
			if (!isComunationSucess(2, 20)) {
				return false;
			}
			TLog.i(TAG,
					"发出的字节数据backState:"+backState+"---这是发出的最后一包返回的是值");
			backState = -1;// 清空状态
			x = 0;
			while (!setDataLength(IntegerUtil.intTo2Bytes(lastByte), characteristic4)) {
				x++;
				if (x > 4) {
					return false;
				}
				TLog.i(TAG, "update failed: setDataLength "
						+ x);
			}
			if (!isComunationSucess(2, 20)) {
				return false;
			}
			TLog.i(TAG,
					"发出的字节数据backState:"+backState+"---这是最后一次写址"+"写址长度是:"+lastByte);
			backState = -1;
			for (int l = 0; l < n; l++) {// 写剩余数据中的整包
				System.arraycopy(lastPackage, l * 20, temps20, 0, 20);
				x = 0;
				boolean isGot=setData(temps20, characteristic5);
				TLog.i(TAG, "发出的字节数据剩余包的整数字节:"+FormatUtils.bytesToHexString(temps20));
				while (!isGot) {
					x++;
					if (x > 4) {
						return false;
					}
					TLog.i(TAG, "update failed:" + x);

				}
			}
			byte[] tempsLatest = new byte[z];
			//把最后包中剩余不足20字节的字节数取出来发送
			System.arraycopy(lastPackage, remainDataLen - z, tempsLatest, 0, z);
			boolean isTrueor=setData(tempsLatest, characteristic5);
			TLog.i(TAG, "发出的字节数据剩余包的个位数字节:"+FormatUtils.bytesToHexString(tempsLatest));
			x = 0;
			while (!isTrueor) {
				x++;
				if (x > 4) {
					return false;
				}
				TLog.i(TAG, "update failed:" + "set data "+ x);
			}
			if (!isComunationSucess(2, 40)) {
				return false;
			} 
			TLog.i(TAG,
					"发出的字节数据backState:"+backState+"---这是最后一次写址后写剩余数据的返回值");
			x = 0;
			while (!setFlogs(IntegerUtil.hexStr2ByteArrayBig("000000FE"),characteristic1)) {
				x++;
				if (x > 4) {
					return false;
				}
				TLog.i(TAG, "update failed:" + "setUpdateFlag 000000FE "+x);
			
			}
			// Waits one second after the first end flag before checking the band's reply.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!isComunationSucess(2, 40)) {
				return false;
			}
			TLog.i(TAG,
					"发出的字节数据backState:"+backState+"---"+"000000FE");
			if (isLatest) {
				x = 0;
				while (!setFlogs(IntegerUtil.hexStr2ByteArrayBig("000000FD"), characteristic1)) {
					x++;
					if (x > 4) {
						return false;
					}
					TLog.i(TAG, "update failed:" + "setUpdateFlag 000000FD "+x);
					
				}
				if (!isComunationSucess(2, 20)) {
					return false;
				} 
				TLog.i(TAG,
						"发出的字节数据backState:"+backState+"---"+"000000FD");
			}
			
			//更新完成100%
			publishProgress(new Integer[] {100});

			return true;
		}

	}
	/**
	 * 等待手环回复状态值
	 * @param rightCode
	 * @param time 每次等待的毫秒数
	 * @return 超时且收到非-1状态时返回false
	 */
	private boolean isComunationSucess(int rightCode, int time) {
		// Polls backState until it reads 10 or 2. After 50 sleeps of time ms each (2 s when time
		// is 40), the wait ends. It then returns true if no reply came (state still -1) and false
		// for any other code, resetting backState in that case. A code of 5 is also logged as a
		// length error.
		int cc = 0;
		while (backState != 10 && backState != 2) {
			cc++;
			if (cc > 50) {
				TLog.i(TAG, "update wait feedback outTime");
				if (backState != -1) {
					if (backState==5) {
						TLog.i(TAG, "设置长度错误");
					}
					backState = -1;
					return false;
				}
				return true;
			}
			TLog.i(TAG, "update wait feedback 等待蓝牙回复 100ms__当前状态值：" + backState);
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		TLog.i(TAG, "update wait feedback 等待蓝牙回复 结果是：" + backState);
		return true;
	}
	
	/**
	 * 升级对话框的返回键监听，升级中按返回键中止升级
	 */
	DialogInterface.OnKeyListener listenerD = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			//返回键盘点击事件
			if (keyCode==KeyEvent.KEYCODE_BACK) {

					// A back press during a flash only raises isCloseUpdate. update notices it
					// before the next 200-byte block. Returning false lets the dialog's own back
					// handling run as well.
					if (isUpdateing) {
						isCloseUpdate = true;
						isUpdateing = false;
					}
			}
			return false;
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	};
	
}
