/*
 * Reassembles the byte chunks a BLE band sends into framed messages and hands each complete frame
 * to a matching command or notification handler. doParse takes the lock and calls the buffering
 * overload. That overload logs each chunk to a file, appends it to a ring buffer kept across
 * calls, and scans for frames that start with 'h' and end with byte 22. Each valid frame is copied
 * into bufferTmp and passed to the three-argument overload, which reads the code and the
 * little-endian length and routes by code to response handlers, stored flags, broadcasts or
 * notification objects. A frame that is still incomplete stays in the ring buffer until later
 * chunks arrive.
 */
package com.ixreno.cmd_message;

import android.content.Context;
import android.content.Intent;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.DateUtil2;
import com.evnerix.common_util.tlog.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BleNotifyParse {
	public final static String TAG = BleNotifyParse.class.getSimpleName();
	public final static String DELAY_DATA_BROADCASE = "delay data";
	private static BleNotifyParse mBleNotifyParse;
	private final static int BUFFER_MAX_LEN = (8192);
	/**
	 * Ring buffer of received bytes. Indices wrap at BUFFER_MAX_LEN, and the unconsumed data
	 * starts at bufferReadB and spans bufferLength bytes.
	 */
	private byte[] buffer = new byte[BUFFER_MAX_LEN];
	/**
	 * Holds the frame being assembled. The length cap of 1000 plus the six framing bytes keeps a
	 * frame within these 1024 bytes.
	 */
	private byte[] bufferTmp = new byte[1024];
	private int bufferFront = 0;
	private int bufferReadr = 0;
	private String mNotifyLock = "mNotifyLock";
	/**
	 * Ring index of the first byte not yet consumed by a complete frame.
	 */
	private int bufferReadB;
	private int bufferLength;

	public static String TAKEPHOTO_BROAD = "TAKEPHOTO_BROAD";

	/**
	 * Last weather acknowledgement status. It is reset to "-1" before each weather reply is read
	 * and stays so if the status byte is none of 00 to 05.
	 */
	private String RuturnData = "-1";

	private BleNotifyParse() {
	}

	public static BleNotifyParse getInstance() {
		if (mBleNotifyParse == null) {
			mBleNotifyParse = new BleNotifyParse();
		}
		return mBleNotifyParse;
	}



	public void doParse(Context context, byte[] notifyData) {


		// Lets one chunk at a time change the ring buffer indices and bufferTmp.
		synchronized (mNotifyLock) {
			l_doParse(context, notifyData);

		}

	}

	private void l_doParse(Context context, byte[] notifyData) {
		TLog.i("", "buffer11Tmp :" + "-1"  + "  " + "notifyData = " + FormatUtils.bytesToHexString(notifyData)+"长度："+notifyData.length);
		String path = "/sdcard/firstData/";
		File file = new File(path);
		if(!file.exists()){
			file.mkdir();
		}

		// Each chunk is appended as a timestamped hex line. I/O failures are only printed, and
		// parsing goes on.
		File file1 = new File(path+"liveData.txt");
		if(!file1.exists()) {
			try {
				file1.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			out = new FileOutputStream(file1, true);
			String line = "手环收到的数据：" + DateUtil2.formatNow("yyyy-MM-dd HH:mm:ss.SSS") + " " + FormatUtils.bytesToHexString(notifyData)+"\r\n";
			out.write(line.getBytes("UTF-8"));
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Append the new bytes to the ring buffer
		for (int i = 0; i < notifyData.length; i++) {
			// New bytes land right after the stored data, wrapping mod 8192. With bufferReadB 8190
			// and bufferLength 1, the first new byte goes to 8191 and the next to 0.
			int pos =  (i + bufferReadB+bufferLength);
			pos %= BUFFER_MAX_LEN;
			buffer[pos] = notifyData[i];
		}
		bufferLength += notifyData.length;
		final byte BEGIN = (byte) 'h';
		boolean isFindNotifyBegin = false;
		int read;
		int i = 0;
		int length = 6;
		TLog.i("", "buffer11Tmp :" + "-1"  + "  " + "bufferReadB = " + bufferReadB+"; bufferLength="+bufferLength);
		TLog.i("", "buffer11Tmp :" + "-1"  + "  " + "buffer = " + FormatUtils.bytesToHexString(buffer));
		// Frame: 'h', code, 2-byte length, payload, checksum, 22
		for (read = bufferReadB; read < bufferReadB + bufferLength; read++) {

			// Each call rescans from bufferReadB, so a frame split across chunks is read again
			// from its start once the rest arrives.
			int pos = read % BUFFER_MAX_LEN;
			// Only an 'h' outside a frame starts a new one. An 'h' inside a frame is copied as
			// data.
			if (buffer[pos] == BEGIN && !isFindNotifyBegin) {
				isFindNotifyBegin = true;
				i = 0;
				length = 6;
			}
			if (isFindNotifyBegin) {
				bufferTmp[i++] = buffer[pos];
			}
			if (i == 4) {
				// Total frame size is the payload length plus six framing bytes. For example,
				// length bytes 0x0A 0x00 give 16.
				length = bytes2Char(bufferTmp, 2) + 4 + 2;
				if (length > 1000) {
					isFindNotifyBegin = false;
					// Moves read back to the 'h', and the loop's read++ then resumes the scan one
					// byte past it, so a real frame starting inside the rejected one is still
					// found.
					read = read - i + 1;
					i = 0;
					continue;
				}
			}
			if (isFindNotifyBegin && i == length) {
				// A wrong terminator rejects the frame the same way, resuming one byte past its
				// 'h'.
				if (buffer[pos] != 22) {
					isFindNotifyBegin = false;
					read = read - i + 1;
					continue;
				}
				l_doParse(context, bufferTmp,i);
				// Consumes everything from bufferReadB through the terminator, including any bytes
				// before the 'h'.
				bufferLength -= (read - bufferReadB + 1);
				bufferReadB = pos + 1;
				isFindNotifyBegin = false;
				i = 0;
			}
		}
	}

	/**
	 *
	 * @return 1 data is ble response
	 * @return 2 data is ble notify
	 * @return -1 data is not recognised
	 */
	private int l_doParse(Context context, byte[] notifyData, int dataLength) {
		int ret = -1;
		byte[] test = new byte[dataLength];
		for (int i = 0; i < dataLength; i++) {
			test[i] = notifyData[i];
		}
		TLog.i("", "buffer11Tmp :" + "-1"  + "  " + "deal__Data = " + FormatUtils.bytesToHexString(test)+"长度："+test.length);
		TLog.i("", "buffer11Tmp :" + "-1"  + "  " + "deal_Data--end-log----");

		byte code = notifyData[1];
		int data_length = bytes2Char(notifyData, 2);
		// Rejects a declared payload above 1000 bytes, or one longer than the bytes received.
		if (data_length > 1000 || dataLength < data_length) {
			return ret;
		}

		// Copies the payload plus the two trailing framing bytes, so theData.length is data_length
		// + 2. BleCmd35's check for 16 therefore means a 14-byte payload.
		byte[] theData = new byte[data_length + 2];
		for (int i = 0; i < theData.length; i++) {
			theData[i] = notifyData[i + 4];
		}
		// This check runs apart from the routing below, so a rename code is still routed
		// afterwards.
		if (code == BleCmd_rename.mReturnCode) {
			String renameResult = "1";
			MyGlobalConfig.getUserDataAtApp(context).write(MyGlobalConfig.renameResult, renameResult);
		}
		// A set bit 7 with a clear bit 5 marks a response. Code 0x85 gives 0x80 and respCode 5,
		// while 0x41 gives 0x00 and goes to the notification branch.
		if ((code & 0xA0) == 0x80) {
			ret = 1;
			byte respCode = (byte) (code & 0x0F);
			// Branches are tried in order, so an earlier low-nibble match wins over the later
			// branches that compare the full code.
			if (respCode == BleCmd31_ctrlRing.mTheCmd) {
				BleCmd31_ctrlRing.dealBleResponse(context, theData, data_length);
			} else if (respCode == BleCmd32_getCharge.mTheCmd) {
				BleCmd32_getCharge.dealBleResponse(context, theData, data_length);
			} else if (respCode == BleCmd33_setPersionInfo.mTheCmd) {
				BleCmd33_setPersionInfo.dealBleResponse(context, theData, data_length);
			} else if (respCode == BleCmd34_forLost.mTheCmd) {
				BleCmd34_forLost.dealBleResponse(context, theData, data_length);
			} else if (respCode == BleCmd35_liveData.mTheCmd && theData.length == 16) {
				BleCmd35_liveData.dealBleResponse(context, theData, data_length);
				TLog.i(TAG, "实时心率" + FormatUtils.bytesToHexString(theData));
			} else if (respCode == BleCmd36_getVersion.mTheCmd) {
				BleCmd36_getVersion.dealBleResponse(context, theData, data_length);
			} else if (respCode == BleCmd37_remind.mTheCmd) {
				BleCmd37_remind.dealBleResponse(context, theData, data_length);
			} else if (respCode == BleCmd38_triedSwitch.mTheCmd) {
				BleCmd38_triedSwitch.dealBleResponse(context, theData, data_length);
			} else if (respCode == BleCmd39_smsRemind.mTheCmd) {
				BleCmd39_smsRemind.dealBleResponse(context, theData, data_length);
			} else if (code == BleCmd_TakePhone.mBackCmd) {
				String startCameraReturnData = "1";
				MyGlobalConfig.getUserDataAtApp(context).write(MyGlobalConfig.startCameraReturnData, startCameraReturnData);
			} else if (code == BleCmd_TakePhone.mTakePhoto) {//手环请求拍照
				Intent intent = new Intent();
				intent.setAction(TAKEPHOTO_BROAD);
				context.sendBroadcast(intent);
			} else if (respCode == 0x02) {
				// Only a first payload byte of 0x02 sends the broadcast, and it carries theData
				// including the trailing bytes.
				if (theData[0] == 0x02) {
					TLog.i(TAG, FormatUtils.bytesToHexString(theData));
					/**
					 * 返回成功收据，意味着设备已收到 可以广播了
					 */
					Intent intent = new Intent();
					intent.setAction(DELAY_DATA_BROADCASE).putExtra(DELAY_DATA_BROADCASE, theData);
					context.sendBroadcast(intent);
				}
			} else if (code == BleCmd_sendWeatherData.DeviceReturnToAppCode) {
				RuturnData = "-1";
				// Status is the first payload byte as two hex digits. Each value from 00 to 05
				// writes its own result key.
				String theStatus = FormatUtils.bytesToHexString(theData).substring(0, 2);
				if (theStatus.equals("00")) {
					TLog.i("", "返回了：：00");
					RuturnData = "0";
					MyGlobalConfig.getUserDataAtApp(context).write(MyGlobalConfig.weatherResult, RuturnData);
				}
				if (theStatus.equals("01")) {
					TLog.i("", "返回了：：01");
					RuturnData = "1";
					MyGlobalConfig.getUserDataAtApp(context).write(MyGlobalConfig.weatherResultWeather, RuturnData);
				}
				if (theStatus.equals("02")) {
					TLog.i("", "返回了：：02");
					RuturnData = "2";
					MyGlobalConfig.getUserDataAtApp(context).write(MyGlobalConfig.weatherResultTemp, RuturnData);
				}
				if (theStatus.equals("03")) {
					TLog.i("", "返回了：：03");
					RuturnData = "3";
					MyGlobalConfig.getUserDataAtApp(context).write(MyGlobalConfig.weatherResultIndex, RuturnData);
				}
				if (theStatus.equals("04")) {
					TLog.i("", "返回了：：04");
					RuturnData = "4";
					MyGlobalConfig.getUserDataAtApp(context).write(MyGlobalConfig.weatherResultFl1, RuturnData);
				}
				if (theStatus.equals("05")) {
					TLog.i("", "返回了：：05");
					RuturnData = "5";
					MyGlobalConfig.getUserDataAtApp(context).write(MyGlobalConfig.weatherResultFx1, RuturnData);
				}
			} else {
				// A well-formed frame with an unmatched response code still returns -1.
				ret = -1;
			}
		} else {
			ret = 2;
			// A new handler instance is created for each notification frame.
			if (code == BleNotify41_syncTime.mParseCode) {
				//同步时间
				BleNotify41_syncTime cmd = new BleNotify41_syncTime();
				cmd.dealBleNotify(context, theData, data_length);
			} else if (code == BleNotify42_syncDayData.mParseCode) {
				//同步天数据
				BleNotify42_syncDayData cmd = new BleNotify42_syncDayData();
				cmd.dealBleNotify(context, theData, data_length);
			} else if (code == BleNotify43_syncSavedHeartRate.mParseCode) {
				//同步已保存的心率
				BleNotify43_syncSavedHeartRate cmd = new BleNotify43_syncSavedHeartRate();
				cmd.dealBleNotify(context, theData, data_length);
			} else if (code == BleNotify44_syncSleepData.mParseCode) {
				//同步睡眠数据
				BleNotify44_syncSleepData cmd = new BleNotify44_syncSleepData();
				cmd.dealBleNotify(context, theData, data_length);
			} else if (code == BleNotify45_breakPhone.mParseCode) {
				BleNotify45_breakPhone cmd = new BleNotify45_breakPhone();
				cmd.dealBleNotify(context, theData, data_length);
			} else if (code == BleNotify46_syncTiredData.mParseCode) {
				BleNotify46_syncTiredData cmd = new BleNotify46_syncTiredData();
				cmd.dealBleNotify(context, theData, data_length);
			} else if (code == BleCmd_TakePhone.mBackCmd) {
				// camera acknowledgement needs no handling here
			} else {
				ret = -1;
			}
		}
		return ret;
	}
	/**
	 * Opened in append mode and closed again within each buffering call.
	 */
	private FileOutputStream out;
	/**
	 * Reads an unsigned little-endian 16-bit value.
	 */
	int bytes2Char(byte[] data,int offset){
		int reval = 0;
		// Masking with 0xFF stops sign extension. Bytes 0x10 and 0x82 give 0x10 + 0x8200 = 0x8210
		// = 33296, not a negative value.
		int va = data[offset]&0x00FF;
		int vb = (data[offset+1]&0x00FF)<<8;
		reval = va+vb;
		reval = reval & 0x0000FFFF;
		return reval;
	}
}
