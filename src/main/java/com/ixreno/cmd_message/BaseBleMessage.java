/*
 * Base for band command messages: a subclass sets a command byte and a payload, and this class
 * wraps them in a framed byte array with a checksum. The frame then goes to a send queue instead
 * of being written to the GATT characteristic directly. The command byte, the payload and its
 * length are instance fields, so a payload stays until the next set call replaces it, and a null
 * payload leaves the earlier one in place. Static helpers convert band time to epoch seconds and
 * choose the old or new protocol from stored version strings.
 */
package com.ixreno.cmd_message;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.TimeZone;

import com.ixreno.bracelet.DeviceConfig;
import com.jaltetro.common.ble.BluetoothLeService;
import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.VersionConfig;
import com.evnerix.common_util.tlog.TLog;

public abstract class BaseBleMessage {
	
	private byte msg_head = (byte)0x68;
	private byte msg_cmd = 0;
	private int msg_data_len = 0;
	private byte[] msg_data;
	private byte msg_tail = 22;
	
	
	/**
	 * Frame layout: head, cmd, length low byte, length high byte, data, checksum, then
	 * msg_tail. Total size is data length + 6.
	 */
	public byte[] getSendByteArray (){
		// Bytes are signed, so the running sum can go negative, but the cast to byte keeps the low
		// 8 bits of the total, which is the checksum. Example: command 0x03 with no data gives
		// 0x68 0x03 0x00 0x00, then checksum 0x6B, then the tail.
		int count_for_check = 0;
		
		byte[] send = new byte[msg_data_len + 6];
		
		for (int i = 0; i < send.length; i++) {
			
			if (i == 0) {
				send[i] = msg_head;
				count_for_check += send[i];
			} else if (1 == i) {
				send[i] = msg_cmd;
				count_for_check += send[i];
			} else if (2 == i) {
				send[i] = (byte)(msg_data_len & 0x00FF);
				count_for_check += send[i];
			} else if (3 == i) {
				// The length is written little-endian in two bytes, so payloads up to 65535 bytes
				// fit.
				send[i] = (byte)(msg_data_len >> 8 & 0x00FF);
				count_for_check += send[i];
			} else if (i >= 4 && i < msg_data_len + 4) {
				send[i] = msg_data[i-4];
				count_for_check += send[i];
			} else if (i == msg_data_len+4) {
				send[i] = (byte)(count_for_check % 256);
			} else if (i == msg_data_len + 5) {
				send[i] = msg_tail;
			}
		}
		
		Log.i("", "getSendByteArray() : " +FormatUtils.bytesToHexString(send));
		
		return send;
	}
	
	
	
	public void writePendingValue(byte[] value){
		// 加入发送队列，不直接写入
		BleByteDataSendTool.getInstance().addToSendByteArray(value);
		
	}
	/**
	 * Direct write path: it looks up the main service and the write characteristic, and stops
	 * without writing when the service instance, its GATT handle or the service entry is missing.
	 */
	private void writePendingValue2(byte[] value){
		BluetoothLeService serviceMain = BluetoothLeService.getInstance();
		if (serviceMain != null) {
			BluetoothGatt gatt = serviceMain
					.getBluetoothGatt();
			if (gatt != null) {
				BluetoothGattService service = gatt
						.getService(DeviceConfig.MAIN_SERVICE_UUID);
				if (service != null) {
					BluetoothGattCharacteristic characteristic = service
							.getCharacteristic(DeviceConfig.UUID_CHARACTERISTIC_WR);

					BluetoothLeService.getInstance().writePendingValue(value, characteristic);
				}

			}
		}
	}
	
	public void setMessageData(byte cmd, String data, boolean isNeedSend){
		TLog.i("", "setMessageData -- cmd : " + cmd + "; data = " + data);
		this.msg_cmd = cmd;
		
		// Hex text gives one byte per two characters; a single digit is zero-padded first, so "1"
		// becomes the one byte 0x01.
		if (data != null) {
			if (data.length() == 1) {
				data = "0" + data;
			}
			this.msg_data_len = data.length()/2;
			this.msg_data = FormatUtils.hexStringToByteArray(data);
		}
		
		if (isNeedSend) {
			try {
				writePendingValue(getSendByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	
	public void setMessageByteData(byte cmd, byte[] long2Byte, int len, boolean isNeedSend){
		this.msg_cmd = cmd;
		
		// len is used as the payload length and must not exceed the array length, since both the
		// logging loop and getSendByteArray index up to it.
		if (long2Byte != null) {
			this.msg_data_len = len;
			this.msg_data = long2Byte;
			
			for (int i = 0; i < len; i++) {
				TLog.e("", "msg_data["+i+"] = " + msg_data[i]);
			}
		}
		
		if (isNeedSend) {
			try {
				writePendingValue(getSendByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * The band counts seconds in local time, summer time included, as the time sync sets it; this
	 * gives the same moment in seconds since the epoch.
	 */
	protected static int bandTimeToUtc(int bandSeconds) {
		// getOffset takes milliseconds and returns milliseconds, hence the conversions. Example:
		// in a zone at UTC+8, band value 28800 gives 0.
		return bandSeconds - TimeZone.getDefault().getOffset(bandSeconds * 1000L) / 1000;
	}

	/**
	 * Blocks the calling thread, polling every 40 ms, until a hardware version is stored; with no
	 * band connected none comes, and the new protocol is answered. Software and BLE versions must
	 * then parse as floats, or parseFloat throws.
	 */
	public static boolean isOldProtocol(Context _context) {
		String _currentHV = MyGlobalConfig.getUserDataAtApp(_context).read(VersionConfig.SH_HARDWARE_VERSION);
		String _currentSV = MyGlobalConfig.getUserDataAtApp(_context).read(VersionConfig.SH_SOFTWARE_VERSION);
		TLog.e("", "34, BleCmd34_forLost:switch()---_currentHV=" + _currentHV + "; _currentSV=" + _currentSV);
		while (_currentHV == null || _currentHV.equals("")) {
			if (BluetoothLeService.getInstance() == null || !BluetoothLeService.getInstance().isConnectedDevice()) {
				return false;
			}
			SystemClock.sleep(40);

			_currentHV = MyGlobalConfig.getUserDataAtApp(_context).read(VersionConfig.SH_HARDWARE_VERSION);
			_currentSV = MyGlobalConfig.getUserDataAtApp(_context).read(VersionConfig.SH_SOFTWARE_VERSION);
		}
		float currentHV = Float.parseFloat(_currentHV);
		float currentSV = Float.parseFloat(_currentSV);
		
		String _bleSV = MyGlobalConfig.getUserDataAtApp(_context).read(VersionConfig.SH_BLE_VERSION);
		float bleSV = Float.parseFloat(_bleSV);
		
		boolean isUseOldProtocol = false;
		// Old protocol means hardware below 3, hardware 3 with software up to 1.05, or hardware 4
		// with software up to 0.03. The one exception is hardware 4 with software 0.03 and BLE
		// version 1.07, which uses the new protocol; with BLE 1.06 that same pair is old.
		if ((currentHV < 3 || (currentHV == 3 && currentSV <= (1.05f)) || (currentHV == 4 && currentSV <= (0.03f)))
				&& (currentHV != 4 || currentSV != (0.03f) || bleSV != 1.07f)) {
			// 旧协议
			isUseOldProtocol = true;
		}
		return isUseOldProtocol;
	}
}
