/*
 * Lists Bluetooth LE devices found by scanning and connects to the one the user picks, recording
 * it in app-wide user data. addItem wraps each scanned entity in a LocalItemData, skipping any
 * whose address is already listed, and setListItemData shows its name and address. connectDevice
 * asks the BluetoothLeService singleton to connect. On success it stores the device's name and
 * address and appends it to a JSON list of previously connected devices, unless an entry with the
 * same name is already there. The hosting activity's device-update callback is passed on as a
 * connected notice to the listener set with setDeviceStatusTextView.
 */
package com.sh.xlshouhuan.hp_view.device_mag;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetro.common.ble.BluetoothLeService;
import com.jaltetro.common.ble.LocalDeviceEntity;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.hp_view.DeviceMagActivity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.superadapter.SuperAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesListAdapter extends SuperAdapter {
	public static String TAG = "DevicesListAdapter";
	private BleConnectStatusLister mBleConnectStatusLister;
	public static final int	HAVE_BINDER = R.string.cut_connected;
	public static final int	NO_BINDER = R.string.disconnected;
	
	/**
	 * Fallback list, written only when the stored device list cannot be parsed. It lives as long
	 * as the adapter, so records added by earlier failed parses are written again together with
	 * each new one.
	 */
	JSONArray arrayaa = new JSONArray();
	public interface BleConnectStatusLister {
		void notifyBleConnected(boolean isConnected);
	}

	public class LocalItemData extends SuperAdapter.ItemData {
		public LocalDeviceEntity wrapDevice;
	}

	class LocalViewHolder extends SuperAdapter.ViewHolder {
		TextView device_item_name,device_item_addr;
	}

	/**
	 * The context must be a DeviceMagActivity, since it is cast to register the update callback.
	 * That callback dereferences mBleConnectStatusLister, so setDeviceStatusTextView must have
	 * been called before the activity fires it.
	 */
	public DevicesListAdapter(Context c, Handler h, ListView view) {
		super(c, h, view);
		((DeviceMagActivity) mContext).setUpdateMyDevice(new DeviceMagActivity.updateMyDevice() {
			@Override
			public void updateDeviceState() {

				mBleConnectStatusLister.notifyBleConnected(true);
			}
		});
	}
	@Override
	protected SuperAdapter.ViewHolder newViewHolder(View v, int position) {
		LocalViewHolder holder = new LocalViewHolder();
		holder.device_item_name = (TextView)v.findViewById(R.id.device_item_name);
		holder.device_item_addr = (TextView)v.findViewById(R.id.device_item_addr);
		return holder;
	}

	@Override
	protected View newListItemView(ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(R.layout.device_scan_item, parent, false);
	}

	@Override
	protected void setListItemData(ViewHolder holder, int position) {
		LocalItemData item = (LocalItemData) getItem(position);
		LocalViewHolder hh = (LocalViewHolder) holder;
		hh.device_item_name.setText(item.wrapDevice.getName());
		hh.device_item_addr.setText(item.wrapDevice.getAddress());
	}


	/**
	 * Checks every listed item by address, so a second scan result for a device already listed,
	 * for example one with a new RSSI, is dropped rather than replacing the first.
	 */
	public void addItem(LocalDeviceEntity wrapDevice) {
		TLog.e("", "addItem wrapDevice :" + wrapDevice.getName());
		boolean isFinder = false;
		for(int i=0;i<this.getCount();i++){
			LocalItemData item = (LocalItemData) getItem(i);
			if(item.wrapDevice.getAddress().equals(wrapDevice.getAddress())){
				isFinder = true;
			}
		}
		if(!isFinder){
		LocalItemData item = new LocalItemData();
		item.wrapDevice = wrapDevice;
		 addItem(item); 
		this.notifyDataSetChanged();
		}
		
	}

	/**
	 * Holds a single listener, so a later call replaces the earlier one.
	 */
	public void setDeviceStatusTextView(BleConnectStatusLister cb) {
		mBleConnectStatusLister = cb;
	}

	/**
	 * showProgress runs before the connect attempt whatever its outcome; the failure branch only
	 * logs.
	 */
	public void connectDevice(int position) {
		LocalItemData item = (LocalItemData) getItem(position);
		((DeviceMagActivity) mContext).showProgress();
		// Stays true until a stored entry has the same name as this device. The match here is by
		// name, whereas addItem matches by address.
		boolean isHase = true;
		if (BluetoothLeService.getInstance().connect(item.wrapDevice)) {
			MyGlobalConfig.getUserDataAtApp(mContext).write("connected_device",
					item.wrapDevice.getName());
			MyGlobalConfig.getUserDataAtApp(mContext).write(
					"connected_device_address", item.wrapDevice.getAddress());
			TLog.e(TAG, "device: connectDevice()---sucess");
			
		 
			String Saved = MyGlobalConfig.getUserDataAtApp(mContext).read(
					MyGlobalConfig.sBLE.BLEConnectDevice);
			TLog.i(TAG, "读取的数据是："+Saved);
			String newName=null;
			try {
				newName = item.wrapDevice.getName();
				// When nothing has been stored yet the read returns null and this block is
				// skipped, so no list entry is written on that path.
				if(Saved != null){
					
					TLog.i(TAG, "新设备的名字：-----"+newName);
					JSONArray all = new JSONArray(Saved);
					for (int i = 0; i < all.length(); i++) {
						// 已连接过的设备name
						String name1 = ((JSONObject) all.get(i)).getString("name");
						TLog.i(TAG, "设备的名字："+name1);
						if (newName.equals(name1)) {
							isHase = false;
							break;
						} 
							
						}
					if (isHase) {
						JSONObject jsonSimple = new JSONObject();

						jsonSimple.put("name", newName);
						jsonSimple.put("addr", item.wrapDevice.getAddress());
						jsonSimple.put("rssi", item.wrapDevice.getRssi());
						jsonSimple.put("record", item.wrapDevice.getmScanRecord()
								.toString());
						all.put(jsonSimple);
						MyGlobalConfig.getUserDataAtApp(mContext).write(
								 MyGlobalConfig.sBLE.BLEConnectDevice, all.toString());
					}
					// Returns whether or not a new entry was appended.
					return;
					}

			} catch (JSONException e) {
				// A stored value that is not a valid JSON array lands here. The new record goes
				// into arrayaa, and that array replaces the stored value.
				try {
					JSONObject jsonSimple = new JSONObject();

					jsonSimple.put("name", newName);
					jsonSimple.put("addr", item.wrapDevice.getAddress());
					jsonSimple.put("rssi", item.wrapDevice.getRssi());
					jsonSimple.put("record", item.wrapDevice.getmScanRecord());
					arrayaa.put(jsonSimple);
					MyGlobalConfig.getUserDataAtApp(mContext).write(
							 MyGlobalConfig.sBLE.BLEConnectDevice, arrayaa.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();

				}

			
			} else {
				TLog.e(TAG, "device: connectDevice()---failed");
			}
	}
	
	
}
