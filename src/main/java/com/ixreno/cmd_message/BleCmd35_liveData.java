/*
 * Starts, stops and polls the device's live data stream, storing the latest heart rate, steps,
 * step length, calories and step speed under live_* keys in the user config for the static getters
 * to read back. Opening and closing the stream both reset every live key to -1. A separate
 * tried_test_live_xinlv value is kept for the try-on mode in BleCmd38_triedSwitch.
 */
package com.ixreno.cmd_message;

import android.content.Context;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.evnerix.common_util.tlog.TLog;

// 序号：					35
// 名称：					上传实时数据
public class BleCmd35_liveData extends BaseBleMessage {

	public static byte mTheCmd = 0x06; 
	
	
	public BleCmd35_liveData() {
		super();
	}

	/**
	 * 打开数据同步
	 * @param c
	 */
	public void openLiveWatch(Context c) {
		// Here the reset comes before the start request, while closeLiveWatch sends the stop
		// request first and resets after.
		resetAllLiveData(c);
		setMessageData(mTheCmd, "1", true);
	}

	/**
	 * 关闭数据同步
	 * @param c
	 */
	public void closeLiveWatch(Context c){
		setMessageData(mTheCmd, "2", true);
		resetAllLiveData(c);
	}
	
	/**
	 * 获取当前的数据
	 *
	 */
	public void getLiveWatchData() {
		TLog.e("", "ble, getLiveWatchData");
		setMessageData(mTheCmd, "0", true);
	}

	/**
	 * A reply needs at least 14 bytes. Byte 0 is the unsigned heart rate; bytes 1, 5 and 9 start
	 * the 4-byte step count, step length and calories, read by FormatUtils.byte2Int; byte 13 is
	 * the signed step speed.
	 */
	public static void dealBleResponse(Context context, byte[] notifyData, int dataLen) {
		if (dataLen < 14) {
			//没有返回正确的数据
			return;
		}

		//心率、步数、热量
		int xinlv = (notifyData[0] & 0xff);

		int stepNum = FormatUtils.byte2Int(notifyData, 1);
		int stepLen = FormatUtils.byte2Int(notifyData, 5);
		int reliang = FormatUtils.byte2Int(notifyData, 9);

		byte stepSpeed = notifyData[13];

		TLog.e("", "ble, dealBleResponse(0x06), xinlv=" + xinlv + "; stepNum=" + stepNum + "; stepLen=" + stepLen + "; reliang=" + reliang + "; stepSpeed=" + (int)stepSpeed);

		// A zero heart rate keeps the previously stored one, while the other four fields are
		// overwritten on every valid reply.
		if (xinlv > 0) {
			MyGlobalConfig.getUserDataAtApp(context).write("live_xinlv", "" + xinlv);
		}
		MyGlobalConfig.getUserDataAtApp(context).write("live_stepNum", "" + stepNum);
		MyGlobalConfig.getUserDataAtApp(context).write("live_stepLen", "" + stepLen);
		MyGlobalConfig.getUserDataAtApp(context).write("live_reliang", "" + reliang);
		MyGlobalConfig.getUserDataAtApp(context).write("live_stepSpeed", "" + (int)stepSpeed);
	}

	private void resetAllLiveData(Context context) {
		MyGlobalConfig.getUserDataAtApp(context).write("live_xinlv", "-1");
		MyGlobalConfig.getUserDataAtApp(context).write("live_stepNum", "-1");
		MyGlobalConfig.getUserDataAtApp(context).write("live_stepLen", "-1");
		MyGlobalConfig.getUserDataAtApp(context).write("live_reliang", "-1");
		MyGlobalConfig.getUserDataAtApp(context).write("live_stepSpeed", "-1");
	}

	/**
	 * An empty stored string maps to 0, and the reset value "-1" parses to -1; the other getters
	 * follow the same rule.
	 */
	public static int getLiveXinlv(Context context) {
		String s = MyGlobalConfig.getUserDataAtApp(context).read("live_xinlv");
		TLog.e("", "ble, dealBleResponse(0x06), xinlv=" + s);
		return s.equals("") ? 0 : Integer.parseInt(s);
	}

	public static int getLiveReliang(Context context) {
		String s = MyGlobalConfig.getUserDataAtApp(context).read("live_reliang");
		return s.equals("") ? 0 : Integer.parseInt(s);
	}

	public static int getLiveStepNum(Context context) {
		String s = MyGlobalConfig.getUserDataAtApp(context).read("live_stepNum");
		return s.equals("") ? 0 : Integer.parseInt(s);
	}

	public static int getLiveStepSpeed(Context context) {
		String s = MyGlobalConfig.getUserDataAtApp(context).read("live_stepSpeed");
		return s.equals("") ? 0 : Integer.parseInt(s);
	}

	public static int getTriedTestLiveXinlv(Context context) {
		String s = MyGlobalConfig.getUserDataAtApp(context).read("tried_test_live_xinlv");
		TLog.e("", "ble, dealBleResponse(0x06), xinlv=" + s);
		return s.equals("") ? 0 : Integer.parseInt(s);
	}

	/**
	 * Only positive rates are stored, so the -1 from resetTriedTestLiveXinlv stays until a real
	 * reading arrives.
	 */
	public static void setTriedTestLiveXinlv(Context context, int xinlv) {
		if (xinlv > 0) {
			MyGlobalConfig.getUserDataAtApp(context).write("tried_test_live_xinlv", ""+xinlv);
		}
	}

	public static void resetTriedTestLiveXinlv(Context context) {
		MyGlobalConfig.getUserDataAtApp(context).write("tried_test_live_xinlv", "-1");
	}
}
