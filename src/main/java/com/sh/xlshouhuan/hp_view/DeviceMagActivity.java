/*
 * Lists the devices saved as a JSON array under MyGlobalConfig.sBLE.BLEConnectDevice and the
 * devices found by BLE scanning, and lets the user connect, disconnect, delete or rename a saved
 * one. A broadcast receiver, registered in onCreate and unregistered in onDestroy, reacts to
 * adapter on/off, a connection-done action and disconnect; each path rebuilds the saved rows
 * through updateDeviceStatusTextView. Scans run through scanLeDeviceLoopBegin, where mScanning
 * guards a timed stop. Scan callbacks move to worker threads, drop names already saved, and post
 * the rest back to the UI thread for mDevicesListAdapter. Saved-list click handlers use the row
 * position as an index into both myList and the stored JSON array, so the two must keep the same
 * order.
 */
package com.sh.xlshouhuan.hp_view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixreno.bracelet.DeviceConfig;
import com.ixreno.cmd_message.BleCmd32_getCharge;
import com.ixreno.cmd_message.BleCmd33_setPersionInfo;
import com.ixreno.cmd_message.BleCmd34_forLost;
import com.ixreno.cmd_message.BleCmd36_getVersion;
import com.ixreno.cmd_message.BleCmd_rename;
import com.ixreno.cmd_message.BleNotify41_syncTime;
import com.ixreno.cmd_message.BleNotify42_syncDayData;
import com.jaltetro.common.ble.BluetoothLeService;
import com.jaltetro.common.ble.LocalDeviceEntity;
import com.jaltetro.common.ui.MyProgressDialog;
import com.jaltetro.common.vc.Log;
import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.MainActivity;
import com.sh.xlshouhuan.MyselfDialog;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.hp_view.device_mag.DevicesListAdapter;
import com.sh.xlshouhuan.hp_view.device_mag.SaveDeviceAdapter;
import com.sh.xlshouhuan.hp_view.sub_view.BuyDeviceActivity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.CustomProgressDialog;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理页面
 *
 */
public class DeviceMagActivity extends LocalActivity {
	/**
	 * Set to the connected or unconnected image by updateDeviceStatusTextView.
	 */
	ImageView device_icon;
	/**
	 * device_mag_add starts a scan when tapped, but its listener is removed while a device is
	 * connected; device_mag_buy opens BuyDeviceActivity.
	 */
	LinearLayout device_mag_add, device_mag_buy;
	private ListView savedDevice;
	/**
	 * Shown only while scanLeDeviceLoopBegin scans; the connect progress uses the separate dialog
	 * field.
	 */
	CustomProgressDialog progressDialog;
	ListView all_device_list;
	DevicesListAdapter mDevicesListAdapter;
	public Handler mHandler;
	/**
	 * True from the start of a scan until it is stopped; it keeps a second start from posting
	 * another timer and lets a timer skip its stop once the scan has already ended.
	 */
	private boolean mScanning;
	/**
	 * Scan lengths in milliseconds: 8000 for a single scan, 4000 when scanLeDeviceLoopBegin is
	 * asked to repeat.
	 */
	private static final long SCAN_PERIOD = 8000;
	private static final long SCAN_PERIOD_REPEAT = 4000;
	public static String TAG = "DeviceMagActivity";
	/**
	 * Rows for the saved-device list, with keys "name", "addre" and "state" ("1" marks the
	 * connected row, "0" the others), built in the same order as the stored JSON array.
	 */
	private List<Map<String, String>> myList;
	/**
	 * Replaced with a fresh map for every row that updateDeviceStatusTextView adds.
	 */
	private Map<String, String> map;
	private SaveDeviceAdapter adapter;
	/**
	 * Set by getDeviceEntity and checkConnect; compareAndConnectingTheDevice matches scanned names
	 * against clickName.
	 */
	String clickName;
	String clickAddr;
	/**
	 * what-codes handled by mLocalHandler.
	 */
	public static final int MSG_GET_SH_CHARGE = 4;
	public static final int MSG_GET_SH_VERSION = 8;
	public static final int MSG_SYNC_TIME = 9;

	public static final int MSG_SYNC_PERSION_INFO = 10;


	/**
	 * Connect progress dialog, null whenever showProgress/closeProgress leave none showing.
	 */
	private MyProgressDialog dialog;

	/**
	 * Field of the rename dialog, read later by reNameListener.
	 */
	private EditText editText;

	/**
	 * Stored by setUpdateMyDevice.
	 */
	private updateMyDevice updateDevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_device_mag);
		setActivityTitle(R.string.hp_device_mag);
		// Created on the main thread, so the scan timers and openBle runnables posted to it run
		// there too.
		mHandler = new Handler();
		// Broadcasts are delivered on the main thread, so none can run before onCreate returns and
		// initViewAndSetOnClick has built the views the receiver updates.
		registerBluetoothReceiver();
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(getString(R.string.please_light_screen_when_scanning));
		// Keeps a tap outside the dialog from dismissing it while a scan runs.
		progressDialog.setCanceledOnTouchOutside(false);

		initViewAndSetOnClick();

	}

	/**
	 * Listens for three actions; the custom action strings must match the senders exactly.
	 */
	protected void registerBluetoothReceiver() {
		IntentFilter if1 = new IntentFilter();
		if1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		if1.addAction("CONNECTED_TRUE_CLOSE_PROGRESSDIALOG");
		if1.addAction(MainActivity.XL_DEV_DISCONNECT);
		registerReceiver(mBluetoothReceiver, if1);
	}

	protected void unregisterBluetoothReceiver() {
		unregisterReceiver(mBluetoothReceiver);
	}

	private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.w("action:"+action);

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
				// The scan goes through scanLeDeviceLoopBegin, so its timed stop ends it.
				if (btState == BluetoothAdapter.STATE_ON) {
					scanLeDeviceLoopBegin(true, false);

				} else if (btState == BluetoothAdapter.STATE_OFF) {


					BluetoothLeService.getInstance().close(false);//清除蓝牙服务存放的全部连接设备
					BleCmd32_getCharge.resetData(mContext);//清除存放电量,用于显示的变量
					// Passing true forces the unconnected look even if the service has not yet
					// reported the close.
					updateDeviceStatusTextView(true);
				} else {
					Log.i("btState:" + btState);
				}

			} else if ("CONNECTED_TRUE_CLOSE_PROGRESSDIALOG"
					.equals(action)) {
				// adapter1 is null on a device without Bluetooth; this ends any scan that uses
				// callBackForConnecte.
				if (adapter1 != null && callBackForConnecte != null) {
					adapter1.stopLeScan(callBackForConnecte);
				}
				closeProgress();
				// false lets the connected look show if the service reports a connection.
				updateDeviceStatusTextView(false);

				// 执行检查固件版本号等
				do_checkVersionAndOthers();

			} else if (MainActivity.XL_DEV_DISCONNECT.equals(action)) {//断开连接
				TLog.i("","断开连接：：：：：：：：：：");
				updateDeviceStatusTextView(true);


			}

		}
	};

	/**
	 * Runs only when connected: it resets stored data, then queues three messages on
	 * mLocalHandler. By delay, charge goes at 400 ms, version at 800 ms and time at 900 ms, so
	 * they are handled in that order whatever order they are sent in.
	 */
	private void do_checkVersionAndOthers() {
		TLog.e("",	"device: do_checkVersionAndOthers()---begin");
		if (MyGlobalConfig.sBLE.isDeviceConnected()) {
			TLog.e("", "device: do_checkVersionAndOthers()---2");
			BleCmd34_forLost.resetAllDataForInit(this);
			BleCmd32_getCharge.resetData(this);

			mLocalHandler.sendEmptyMessageDelayed(MSG_GET_SH_VERSION, 800);
			mLocalHandler.sendEmptyMessageDelayed(MSG_GET_SH_CHARGE, 400);
			mLocalHandler.sendEmptyMessageDelayed(MSG_SYNC_TIME, 900);
		}
	}

	/**
	 * Builds an entity from the row at position, which must be in range of myList; the row has
	 * only name and address, so rssi is fixed at -60 and the record is a 3-byte zero array. It
	 * also sets clickName and clickAddr.
	 */
	private LocalDeviceEntity getDeviceEntity(int position) {
		// 得到全部连接设备
		clickName = myList.get(position).get("name");
		clickAddr = myList.get(position).get("addre");

		TLog.i(TAG, "当前连接设备地址：" + clickAddr + clickName);
		LocalDeviceEntity en = new LocalDeviceEntity(clickName, clickAddr,
				-60, new byte[3]);
		return en;
	}

	/**
	 * Same lookup as getDeviceEntity, but returns whether the service reports this entity as
	 * connected.
	 */
	private boolean checkConnect(int position) {
		// 得到全部连接设备
		clickName = myList.get(position).get("name");
		clickAddr = myList.get(position).get("addre");

		TLog.i(TAG, "当前连接设备地址：" + clickAddr + clickName);
		LocalDeviceEntity en = new LocalDeviceEntity(clickName, clickAddr,
				-60, new byte[3]);

		return BluetoothLeService.getInstance().isDeviceConnected(en);
	}

	protected void initViewAndSetOnClick() {
		// myList is created before the adapter that receives it; later code clears and refills
		// this same list rather than replacing it, so the adapter keeps seeing the changes.
		myList = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		// 已连接设备列表
		savedDevice = (ListView) findViewById(R.id.connected_device);
		adapter = new SaveDeviceAdapter(myList, mContext);
		savedDevice.setAdapter(adapter);

		savedDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											final int position, long id) {
						// The four items map to which values 0 to 3 in the switch below.
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								mContext);
						dialog.setItems(new String[]{
										mContext.getString(R.string.connected_on),
										mContext.getString(R.string.connected_off),
										mContext.getString(R.string.connected_del),
										mContext.getString(R.string.rename_device_name)},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										TLog.i("", "点击的是哪一个选项：" + which);
										switch (which) {
											case 0:// 连接
												// enable() returns before the adapter is on, so the
												// user has to tap again; the STATE_ON broadcast
												// starts a device scan meanwhile.
												if (!BluetoothAdapter
														.getDefaultAdapter()
														.isEnabled()) {
													BluetoothAdapter
															.getDefaultAdapter()
															.enable();
													Toast.makeText(
															DeviceMagActivity.this,getString(R.string.blue_has_open), 0).show();
												} else {
													// 获取当前连接的设备
													if (checkConnect(position)) {// 为真蓝牙已连接
														ToastUtil.show(
																mContext,
																getString(R.string.connected_already),
																0);
													} else {// 假，未连接需把设备连接
														// showProgress must run first: it creates the dialog
														// that the next line sets a message on.
														showProgress();
														DeviceMagActivity.this.dialog.setMessage(R.string.connect_already_find_device);
														LocalDeviceEntity en = getDeviceEntity(position);
														if (en != null) {
															// The progress stays up until the receiver gets
															// CONNECTED_TRUE_CLOSE_PROGRESSDIALOG and calls
															// closeProgress.
															BluetoothLeService.getInstance().connect(
																	en);
														}

													}
												}

												break;
											case 1:// 断开
												// Closes whichever device the service has connected,
												// then clears the cached name and address and
												// redraws as unconnected.
												if (BluetoothLeService.getInstance().isConnectedDevice()) {
													BluetoothLeService.getInstance()
															.close(false);
													clearCacheDevice();
													updateDeviceStatusTextView(true);
												} else {// 未连接
													ToastUtil.showShort(
															mContext,
															getResources()
																	.getString(
																			R.string.no_connected));
												}

												break;
											case 2:// 删除
												// 如果是连接状态，直接提示先断开蓝牙
												// 获取当前连接信息
												String userDevice = MyGlobalConfig
														.getUserDataAtApp(
																mContext)
														.read(MyGlobalConfig.sBLE.BLEConnectDevice);
												LocalDeviceEntity en = null;
												try {
													JSONObject obj = new JSONArray(
															userDevice).getJSONObject(position);
													en = new LocalDeviceEntity(
															obj.getString("name"),
															obj.getString("addr"),
															Integer.parseInt(obj
																	.getString("rssi")),
															obj.getString(
																	"record")
																	.getBytes());
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												// A connected device is not deleted; the user is
												// asked to disconnect first.
												if (en != null
														&& BluetoothLeService
																.getInstance()
																.isDeviceConnected(
																		en)) {// 已连接
													Toast.makeText(
															DeviceMagActivity.this,
															getString(R.string.connected_cutoff), 0)
															.show();
												} else {
													// 已断开或者说是未连接

													deleteItem();
													myList.remove(position);
													adapter.notifyDataSetChanged();
												}
												break;
											case 3:// 自定义蓝牙名字
												// 获取当前设备，查看是否是连接状态，如果是连接，则下一步

												if (checkConnect(position)) {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															mContext);
													LayoutInflater inflater = (LayoutInflater) mContext
															.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
													final LinearLayout textEntryView = (LinearLayout) inflater
															.inflate(
																	R.layout.rename_dialog,
																	null);
													builder.setView(textEntryView);
													editText = (EditText) textEntryView
															.findViewById(R.id.edit_name);

													builder.setPositiveButton(
															getString(R.string.rename_now),
															reNameListener);
													builder.setNegativeButton(
															getString(R.string.rename_not_now),
															null);
													builder.create().show();

												} else {
													ToastUtil.show(
															mContext,
															getString(R.string.disconnected),
															0);

												}
												break;
										}

									}

									// Rebuilds the stored array without the entry at position and
									// writes it back after each kept entry. For stored [A, B, C]
									// and position 1, the writes are [A], then [A, C]. On each
									// pass the entry at position is checked and, if connected, the
									// connection is closed and the cached name and address are
									// cleared when they match it.
									private void deleteItem() {// 清空本地信息

										String userDevice = MyGlobalConfig
												.getUserDataAtApp(mContext)
												.read(MyGlobalConfig.sBLE.BLEConnectDevice);
										try {
											// 获取当前列表的长度
											JSONArray array = new JSONArray(
													userDevice);
											JSONArray array2 = new JSONArray();
											for (int k = 0; k < array.length(); k++) {
												JSONObject json = (JSONObject) array
														.get(position);
												LocalDeviceEntity en = new LocalDeviceEntity(
														json.getString("name"),
														json.getString("addr"),
														Integer.parseInt(json
																.getString("rssi")),
														json.getString("record")
																.getBytes());
												if (BluetoothLeService.getInstance().isDeviceConnected(en)) {
													TLog.i("","----断开连接——————");
													BluetoothLeService.getInstance().close(false);
													BleCmd32_getCharge.resetData(mContext);
													updateDeviceStatusTextView(true);
													String userName = MyGlobalConfig
															.getUserDataAtApp(
																mContext)
														.read("connected_device");
													String userAddr = MyGlobalConfig
															.getUserDataAtApp(
																mContext)
														.read("connected_device_address");
													if (userName.equals(en
															.getName())
															&& en.getAddress()
																.equals(userAddr)) {
														clearCacheDevice();
														TLog.i("","----清空缓存——————");
													}
												}
												// With one entry, k equals position on the only
												// pass, so nothing is kept and this write stores an
												// empty array.
												if (array.length() == 1) {
													TLog.i("","----清空设备列表——————");
													MyGlobalConfig
															.getUserDataAtApp(
																	mContext)
															.write(MyGlobalConfig.sBLE.BLEConnectDevice,
																	array2.toString());
												}
												if (k != position) {
													TLog.i("","----清空其他项——————");
													JSONObject obj = (JSONObject) array
															.get(k);
													array2.put(obj);
													MyGlobalConfig
															.getUserDataAtApp(
																	mContext)
															.write(MyGlobalConfig.sBLE.BLEConnectDevice,
																	array2.toString());
												}

											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									// Reads the trimmed name; an empty one only shows a message.
									// The work runs on a new thread because it sleeps between
									// attempts.
									DialogInterface.OnClickListener reNameListener = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											final String enterNewDeviceName = editText
													.getText().toString()
													.trim();
											if (!enterNewDeviceName.isEmpty()) {

												TLog.i("","发送修改设备名字命令的线程"+Thread.currentThread().getName());

												new Thread(
														new Runnable() {
															@Override
															public void run() {
																// renameResult is reset before sending, so a "1"
																// read after the wait was written after this point.
																MyGlobalConfig.getUserDataAtApp(mContext).write(MyGlobalConfig.renameResult, "0");
																new BleCmd_rename(enterNewDeviceName).sendRenameOrder();
																TLog.i("","第一次发送sendRenameOrder");
																try {
																	// Each attempt waits 500 ms before checking, so two
																	// attempts take about a second.
																	Thread.sleep(500);
																} catch (InterruptedException e1) {
																	e1.printStackTrace();
																}
																if (MyGlobalConfig.getUserDataAtApp(DeviceMagActivity.this)
																		.read(MyGlobalConfig.renameResult)
																		.equals("1")) {
																	ToastUtil.showShort(DeviceMagActivity.this,getString(R.string.rename_sucessful));

																	// The row map is changed here, but the adapter is
																	// notified on the UI thread through runOnUiThread.
																	Map<String, String> map = myList.get(position);
																	map.put("name",enterNewDeviceName);
																	runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			adapter.notifyDataSetChanged();
																		}
																	});


																	// The new name is also written to "connected_device"
																	// and into the stored entry at position, so
																	// updateDeviceStatusTextView later rebuilds the row
																	// with it and still marks it connected.
																	MyGlobalConfig.getUserDataAtApp(mContext)
																			.write("connected_device",enterNewDeviceName);
																	String jsonString = MyGlobalConfig.getUserDataAtApp(mContext)
																			.read(MyGlobalConfig.sBLE.BLEConnectDevice);
																	try {
																		JSONArray arry = new JSONArray(jsonString);
																		JSONObject jobj =(JSONObject)  arry.get(position);
																		jobj.put("name", enterNewDeviceName);
																		arry.put(position, jobj);
																		MyGlobalConfig
																				.getUserDataAtApp(mContext)
																				.write(MyGlobalConfig.sBLE.BLEConnectDevice,
																						arry.toString());
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																} else {
																	// Second and last attempt, with the same wait and
																	// the same updates on success.
																	new BleCmd_rename(enterNewDeviceName).sendRenameOrder();
																	TLog.i("","第二次发送sendRenameOrder");
																	try {
																		Thread.sleep(500);
																	} catch (InterruptedException e1) {
																		e1.printStackTrace();
																	}
																	if(MyGlobalConfig.getUserDataAtApp(DeviceMagActivity.this).
																	read(MyGlobalConfig.renameResult).equals("1")){
																	ToastUtil.showShort(DeviceMagActivity.this,getString(R.string.rename_sucessful));
																	Map<String, String> map = myList.get(position);
																	map.put("name",enterNewDeviceName);
																	runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			adapter.notifyDataSetChanged();
																		}
																	});
																	MyGlobalConfig.getUserDataAtApp(mContext)
																			.write("connected_device",enterNewDeviceName);
																	String jsonString = MyGlobalConfig.getUserDataAtApp(mContext)
																			.read(MyGlobalConfig.sBLE.BLEConnectDevice);
																	try {
																		JSONArray arry = new JSONArray(jsonString);
																		JSONObject jobj =(JSONObject)  arry.get(position);
																		jobj.put("name", enterNewDeviceName);
																		arry.put(position, jobj);
																		MyGlobalConfig
																				.getUserDataAtApp(mContext)
																				.write(MyGlobalConfig.sBLE.BLEConnectDevice,
																						arry.toString());
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																	}else{
																		// Shown only after both attempts read something
																		// other than "1".
																		ToastUtil.showShort(DeviceMagActivity.this,getString(R.string.rename_failed));
																	}
																}
															}
														}).start();

											} else {
												ToastUtil.show(
														mContext,
														getString(R.string.new_name_can_not_emity),
														1);
											}
										}
									};
								});
						dialog.create().show();

					}
				});

		// 添加设备启动广播搜索线程
		device_icon = (ImageView) findViewById(R.id.device_icon);

		device_mag_add = (LinearLayout) findViewById(R.id.device_mag_add);
		device_mag_buy = (LinearLayout) findViewById(R.id.device_mag_buy);

		device_mag_add.setOnClickListener(mScanDevice);

		device_mag_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(BuyDeviceActivity.class);
			}
		});

		all_device_list = (ListView) findViewById(R.id.all_device_list);
		// The scanned-device adapter gets mHandler and its list view.
		mDevicesListAdapter = new DevicesListAdapter(mContext, mHandler,
				all_device_list);
		// Registers a listener whose body is empty.
		mDevicesListAdapter
				.setDeviceStatusTextView(new DevicesListAdapter.BleConnectStatusLister() {
					@Override
					public void notifyBleConnected(final boolean isConnect) {

					}
				});
		all_device_list.setAdapter(mDevicesListAdapter);
		mDevicesListAdapter.notifyDataSetChanged();

		all_device_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// 点击你连接设备
						mDevicesListAdapter.connectDevice(position);
					}
				});

	}

	/**
	 * Keeps the given callback in updateDevice.
	 */
	public void setUpdateMyDevice(updateMyDevice update) {
		this.updateDevice = update;

	}

	public interface updateMyDevice {
		public void updateDeviceState();
	}

	/**
	 * 添加设备
	 */
	private View.OnClickListener mScanDevice = new View.OnClickListener() {
		// When the adapter exists but is off, it is turned on instead of scanning. With no adapter
		// at all, the else branch still calls scanLeDeviceLoopBegin, which then sets mScanning but
		// starts no scan.
		@Override
		public void onClick(View v) {

			if (BluetoothAdapter.getDefaultAdapter() != null
					&& !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				openBle();
			} else {

				scanLeDeviceLoopBegin(true, false);
			}
		}
	};

	// 解除连接
	private View.OnClickListener mBreakBleConnect = new View.OnClickListener() {
		// Asks for confirmation; only the positive button closes the connection, through
		// myListnener.
		@Override
		public void onClick(View v) {
			MyselfDialog.Builder builder = new MyselfDialog.Builder(mContext);
			builder.setTitle("蓝牙连接");

			builder.setIcon(R.drawable.ic_launcher);

			builder.setMessage("断开并删除蓝牙设备？");
			myListnener listener = new myListnener();
			builder.setNegativeButton("取消", listener);
			builder.setPositiveButton("删除", listener);

			builder.create().show();
		}
	};

	/**
	 * Read once when the activity is constructed; null on hardware without Bluetooth.
	 */
	private BluetoothAdapter adapter1 = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Starts a scan with callBackForConnecte and posts a stop 10000 ms later. At that point, if
	 * nothing is connected, nothing matched and no connection is in progress, it shows
	 * no_find_device and closes the progress.
	 */
	protected void scanning() {
		// 先归0，在对比
		if (adapter != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						adapter1.stopLeScan(callBackForConnecte);
					}
					if (!BluetoothLeService.getInstance().isConnectedDevice()) {

						if (!isFound && !BluetoothLeService.getInstance().isConnectingDevice()) {
							ToastUtil.showLong(mContext,mContext.getString(R.string.no_find_device));
							closeProgress();
						}
					}
				}
			}, 10000);
			// 10秒后停止搜索
			isFound = false;
			adapter1.startLeScan(callBackForConnecte);
		}

	}

	/**
	 * Written by compareAndConnectingTheDevice on a worker thread and read by the scanning timer
	 * on the main thread.
	 */
	private boolean isFound = false;

	/**
	 * Both keys become empty strings, so no saved row's name matches "connected_device"
	 * afterwards.
	 */
	private void clearCacheDevice() {
		// 清空缓存
		MyGlobalConfig.getUserDataAtApp(mContext).write(
				"connected_device", "");
		MyGlobalConfig.getUserDataAtApp(mContext).write(
				"connected_device_address", "");
	}

	/**
	 * Each result is handled on a new thread because compareAndConnectingTheDevice sleeps for 500
	 * ms.
	 */
	private BluetoothAdapter.LeScanCallback callBackForConnecte = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					compareAndConnectingTheDevice(device, rssi, scanRecord);
				}
			}).start();
		}
	};

	/**
	 * Matches by name only, so the first advertiser named clickName wins. On a match it stops the
	 * scan, closes any current connection, waits, connects, and stores the name and address as the
	 * cached connection.
	 */
	private void compareAndConnectingTheDevice(BluetoothDevice device,
			int rssi, byte[] scanRecord) {
		String newAddress = device.getAddress();
		String newName = device.getName();
		if (newName != null || newAddress != null || !newAddress.equals("")
				|| !newName.equals("")) {

			if (newName != null) {
				TLog.i("", "比较的新旧设备;;;" + clickName + "++ " + newName);
				if (newName.equals(clickName)) {
					isFound = true;
					adapter1.stopLeScan(callBackForConnecte);
					TLog.i("", "新设备名字：" + newAddress);
					LocalDeviceEntity lde = new LocalDeviceEntity(newName,
							newAddress, rssi, scanRecord);
					if (!BluetoothLeService.getInstance().isDeviceConnected(lde)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
						// 取消此连接 //连接并监听

						if (BluetoothLeService.getInstance().isConnectedDevice()) {
							BluetoothLeService.getInstance().close(false);

						}

						// Leaves 500 ms between closing the old connection and opening the new
						// one.
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						BluetoothLeService.getInstance().connect(lde);
						// updateDeviceStatusTextView compares "connected_device" against saved
						// names to set a row's state to "1".
						MyGlobalConfig.getUserDataAtApp(mContext).write(
								"connected_device", newName);
						MyGlobalConfig.getUserDataAtApp(mContext).write(
								"connected_device_address", newAddress);
					}

				}
			}
		}

	}

	// 开启蓝牙
	private void openBle() {
		// enable() returns before the adapter is on; the STATE_ON broadcast then starts the scan.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 尝试打开蓝牙，并给出蓝牙开启提示
				if (BluetoothAdapter.getDefaultAdapter() != null
						&& !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					BluetoothAdapter.getDefaultAdapter().enable();
					ToastUtil.showShort(mContext,
							R.string.bluetooth_enable_fail_warning);
				}
			}
		});
	}

	// 按缓存刷新已保存设备列表及添加设备按钮的状态
	private void updateDeviceStatusTextView(boolean isClosed) {
		TLog.e(TAG, "updateDeviceStatusTextView --- isConnect:"
				+ MyGlobalConfig.sBLE.isDeviceConnected());
		TLog.e(TAG, "updateDeviceStatusTextView --- isClosed:" + isClosed);

		String findDevice = MyGlobalConfig.getUserDataAtApp(mContext).read(
				MyGlobalConfig.sBLE.BLEConnectDevice);
		TLog.i(TAG, "缓存的字符串："+findDevice);
		try {

			     myList.clear();
				if(!findDevice.equals("")&&!findDevice.equals(null)){
					JSONArray arry = new JSONArray(findDevice);
					for(int i=0;i<arry.length();i++){
						String name = ((JSONObject)arry.get(i)).getString("name");
						String addre = ((JSONObject)arry.get(i)).getString("addr");

						String myNmae = MyGlobalConfig.getUserDataAtApp(mContext).read("connected_device");
						if(BluetoothLeService.getInstance().isConnectedDevice()){
					        TLog.i(TAG, "现在连接的设备：：：当前的"+myNmae);
							TLog.i(TAG, "现在连接的设备：：：点击的"+name);
							// Each row needs its own map, since every map is added to the list.
							map = new HashMap<String, String>();
							if(myNmae.equals(name)){
								map.put("name", name);
								map.put("addre", addre);

							     map.put("state", "1");
								TLog.i(TAG, "缓存的名字1："+name);
								 myList.add(map);
							}else {
								map.put("name", name);
								map.put("addre", addre);

							     map.put("state", "0");
								TLog.i(TAG, "缓存的名字2："+name);
								 myList.add(map);

							}

						}else{
							map = new HashMap<String, String>();
							map.put("name", name);
							map.put("addre", addre);

						     map.put("state", "0");
							TLog.i(TAG, "缓存的名字3："+name);
							 myList.add(map);

						}


					 }
					adapter.notifyDataSetChanged();
				}


		} catch (JSONException e) {
			e.printStackTrace();
		}

		// While connected, the scanned list is emptied and the add button is greyed with no
		// listener, so no scan can start; otherwise mScanDevice is attached again.
		if (BluetoothLeService.getInstance().isConnectedDevice() && !isClosed) {
			mDevicesListAdapter.clearAllData();//清空设备列表
			mDevicesListAdapter.notifyDataSetChanged();
			device_icon.setImageResource(R.drawable.yilianjie);
			device_mag_add.setBackgroundColor(mContext.getResources().getColor(R.color.huise));
			device_mag_add.setOnClickListener(null);
		} else {
			device_icon.setImageResource(R.drawable.weilianjie);
			device_mag_add.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
			device_mag_add.setOnClickListener(mScanDevice);
		}
	}

	/**
	 * enable true starts a scan if none is running and posts its stop; enable false stops it. With
	 * isInnerRepeat true the timer stops and restarts every 4000 ms until mScanning is cleared.
	 * With false, as in every call here, a scan started at 0 ms is stopped at 8000 ms.
	 */
	protected void scanLeDeviceLoopBegin(final boolean enable, final boolean isInnerRepeat) {
		TLog.i(TAG, "当前线程　scanLeDeviceLoopBegin:::: "
				+ Thread.currentThread().getName().toString());
		if (enable) {// 开始扫描，并在扫描时长结束后停止
			if (!mScanning) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TLog.i(TAG, "当前线程　mHandler.postDelayed:::: "
								+ Thread.currentThread().getName().toString());
						// The timer checks only mScanning, so a timer left over from an earlier
						// scan also stops a scan started after it.
						if (mScanning) {
							scanLeDeviceLoopBegin(false, isInnerRepeat);

							if (isInnerRepeat) {
								scanLeDeviceLoopBegin(true, isInnerRepeat);
							}
						}
					}
				}, isInnerRepeat ? SCAN_PERIOD_REPEAT : SCAN_PERIOD);
				mScanning = true;
				if (BluetoothAdapter.getDefaultAdapter() != null) {
					// The dialog and scan start only when an adapter exists, but mScanning is set
					// true either way.
					progressDialog.show();
					BluetoothAdapter.getDefaultAdapter().startLeScan(
							mLeScanCallback);
				}
			}
		} else { //停止扫描
			if (mScanning) {
				mScanning = false;
				if (BluetoothAdapter.getDefaultAdapter() != null) {
					BluetoothAdapter.getDefaultAdapter().stopLeScan(
							mLeScanCallback);
					progressDialog.dismiss();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateDeviceStatusTextView(false);
		if (!BluetoothLeService.getInstance().isConnectedDevice()) {
			// When a scan is already running, mScanning makes this call do nothing.
			scanLeDeviceLoopBegin(true, false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
		progressDialog.dismiss();
		// The scan is over, so onResume starts a new one.
		mScanning = false;
	}


	/**
	 * Each result is filtered on a new thread, since filtering parses the stored JSON.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					filterAndDisplayDeviceList(device, rssi, scanRecord);
				}
			}).start();
		}

	};

	/**
	 * Drops devices whose name is already in the stored array and posts the rest to the UI thread.
	 * A device with no name makes the comparison throw; the catch leaves ishas false, so that
	 * device goes on to onLeScanFoundDevice.
	 */
	private void filterAndDisplayDeviceList(final BluetoothDevice device,
			final int rssi, final byte[] scanRecord) {
		boolean ishas = false;
		TLog.e(TAG, "onLeScan find rssi:" + rssi);
		if (device != null) {
			String findDevice = MyGlobalConfig.getUserDataAtApp(mContext).read(
					MyGlobalConfig.sBLE.BLEConnectDevice);
			TLog.i("", "缓存的json:" + findDevice);
			if(!findDevice.equals(null)&&!findDevice.equals("")){		
			try {
				JSONArray array = new JSONArray(findDevice);
				TLog.i("", "缓存中数据的个数：："+array.length());
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonOj = (JSONObject) array.get(i);
					String name = jsonOj.getString("name");
					TLog.i("", "缓存中的名字：："+name);
					if (device.getName().equals(name)) {
						ishas = true;
						break;
					}

				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			}
			if (ishas==false) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
							onLeScanFoundDevice(device,rssi,scanRecord);
					}
				});
			}
		}
	}

	/**
	 * Adds the device only when DeviceConfig.isDeviceNameOk accepts its name and nothing is
	 * connected; the list is redrawn either way.
	 */
	protected void onLeScanFoundDevice(BluetoothDevice device,int rssi, byte[] scanRecord) {

		if (device != null && BluetoothLeService.getInstance() != null) {
			LocalDeviceEntity wrapDevice = new LocalDeviceEntity(
					device.getName(), device.getAddress(), rssi, scanRecord);
				TLog.i(TAG,"onLeScanFoundDevice ---1");

			TLog.e(TAG, "onLeScanFoundDevice find device:" + device.getName());
			TLog.e(TAG, "onLeScanFoundDevice find is_dn_ok:"
					+ DeviceConfig.isDeviceNameOk(wrapDevice.getName()));
			TLog.e(TAG, "onLeScanFoundDevice [false] device-connect:"
					+ MyGlobalConfig.sBLE.isDeviceConnected());
			if (DeviceConfig.isDeviceNameOk(wrapDevice.getName())
					&& !MyGlobalConfig.sBLE.isDeviceConnected()) {
				mDevicesListAdapter.addItem(wrapDevice);
			}
			mDevicesListAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		unregisterBluetoothReceiver();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Only the positive button acts: it closes the connection, resets the charge data and shows
	 * the unconnected state.
	 */
	class myListnener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			TLog.i("", "点击的是哪个：" + which);
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				BluetoothLeService.getInstance().close(false);
				BleCmd32_getCharge.resetData(mContext);
				updateDeviceStatusTextView(true);
				break;
			case DialogInterface.BUTTON_NEGATIVE:

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示进度
	 */
	public void showProgress() {
		// Reuses a dialog already showing; otherwise a new one is created.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new MyProgressDialog(mContext, null);
			dialog.show();
		}
	}

	/**
	 * 关闭进度
	 */
	public void closeProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Nulling the field makes the next showProgress create a new dialog.
			dialog = null;
		}
	}
	
	/**
	 * Built during construction on the main thread, so these messages are handled there; each case
	 * only constructs or calls the named command objects.
	 */
	public Handler mLocalHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
		        case MSG_GET_SH_VERSION: {          
		            new BleCmd36_getVersion();
		            new BleNotify42_syncDayData().requestTodayDayData();
		            break;
		        } 
		        case MSG_GET_SH_CHARGE: {
		            new BleCmd32_getCharge();
		            break;
		        }
		        case MSG_SYNC_TIME: {
		            new BleNotify41_syncTime().syncCurrentTime();
		            break;
		        }
		        
		        case MSG_SYNC_PERSION_INFO: {
		            new BleCmd33_setPersionInfo(DeviceMagActivity.this);
		            break;
		        }
		        
	        }
	    }
	};


}
