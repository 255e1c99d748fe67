/*
 * Switches the device's lost, SMS and call reminders, and mirrors their states in the user config
 * under open_lost_remind, open_sms_remind and open_phone_remind. switchRemind sends the wanted
 * state and stores it at once. readRemindStatus returns the stored value and, when that value
 * marks the state as unknown and sync is requested, asks the device. dealBleResponse stores
 * whatever state the device reports. resetAllDataForInit writes -1 to all three keys, which is the
 * value that makes readRemindStatus query the device. Under the old protocol only the lost
 * reminder is handled, and its payloads are shorter.
 */
package com.ixreno.cmd_message;

import android.content.Context;

import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.evnerix.common_util.tlog.TLog;

//序号：					34
//名称：					防止丢失
public class BleCmd34_forLost extends BaseBleMessage {

	public static final String TAG = "tixing";
	/**
	 * These type codes select the branch in the read and reply switches, and are appended as a
	 * digit to the read payload "010" + type.
	 */
	public static final int REMIND_TYPE_LOST = 0x01;
	public static final int REMIND_TYPE_SMS = 0x02;
	public static final int REMIND_TYPE_PHONE = 0x03;

	public static final byte mTheCmd = 0x05;

	public BleCmd34_forLost() {
		super();
	}

	/**
	 * Under the old protocol only isLostRemind is sent and the other two flags are dropped. Under
	 * the new protocol three messages go out, for example "000101" for lost on, "000200" for SMS
	 * off and "000301" for phone on. Each is followed by storing "1" or "0".
	 */
	public void switchRemind(Context context, boolean isLostRemind, boolean isPhoneRemind, boolean isSmsRemind) {
		TLog.e("", "34, BleCmd34_forLost:switch()---begin isLostRemind=" + isLostRemind + "; isPhoneRemind=" + isPhoneRemind + "; isSmsRemind=" + isSmsRemind);

		boolean isUseOldProtocol = isOldProtocol(context);

		String opt = null;
		if (isUseOldProtocol) {
			opt = isLostRemind ? "1" : "0";
			setMessageData(mTheCmd, "000" + opt, true);
			MyGlobalConfig.getUserDataAtApp(context).write("open_lost_remind", opt + "");
		} else {
			opt = isLostRemind ? "1" : "0";
			setMessageData(mTheCmd, "00010" + opt, true);
			MyGlobalConfig.getUserDataAtApp(context).write("open_lost_remind", opt + "");

			opt = isSmsRemind ? "1" : "0";
			setMessageData(mTheCmd, "00020" + opt, true);
			MyGlobalConfig.getUserDataAtApp(context).write("open_sms_remind", opt + "");

			opt = isPhoneRemind ? "1" : "0";
			setMessageData(mTheCmd, "00030" + opt, true);
			MyGlobalConfig.getUserDataAtApp(context).write("open_phone_remind", opt + "");
		}
	}

	/**
	 * Returns the stored state, or -100 when the type matches no case; under the old protocol, any
	 * type other than LOST returns -100. Example: after resetAllDataForInit, reading SMS with
	 * isNeedSync true returns -1 and sends "0102" twice.
	 */
	public int readRemindStatus(Context context, int type, boolean isNeedSync) {
		TLog.e("", "34, BleCmd34_forLost:read()---begin  type=" + type + "; isNeedSync=" + isNeedSync);

		int ret = -100;
		boolean isUseOldProtocol = isOldProtocol(context);
		TLog.e("", "34, BleCmd34_forLost:read()---2  isUseOldProtocol=" + isUseOldProtocol);
		if (isUseOldProtocol) {
			switch (type) {
				case REMIND_TYPE_LOST:
					ret = readLostRemind(context);
					if (ret == -1 && isNeedSync) {
						setMessageData(mTheCmd, "1", true);
					}
					break;
			}
		} else {
			switch (type) {
				case REMIND_TYPE_LOST:
					ret = readLostRemind(context);
					break;
				case REMIND_TYPE_SMS:
					ret = readSmsRemind(context);
					break;
				case REMIND_TYPE_PHONE:
					ret = readPhoneRemind(context);
					break;
			}
			// The test is "-1 or lower", so an unmatched type (ret -100) with isNeedSync set also
			// sends a read request carrying that type digit.
			if (-1 >= ret && isNeedSync) {
				//发两次读取指令
				TLog.i("TAG", "----------------走了这里   ---- ReadRemindStutus----");
				setMessageData(mTheCmd, "010" + type, true);
				setMessageData(mTheCmd, "010" + type, true);
			}
		}
		TLog.e("", "34, BleCmd34_forLost:read()---end  ret=" + ret);
		return ret;
	}

	/**
	 * The stored string must be numeric; otherwise Integer.parseInt throws. The same applies to
	 * the two readers below.
	 */
	public static int readLostRemind(Context context) {
		String ret = MyGlobalConfig.getUserDataAtApp(context).read("open_lost_remind");
		int retInt = Integer.parseInt(ret);
		TLog.e("", "OLR BleCmd34_readLostRemind() retInt = " + retInt + "; ret = " + ret);
		return retInt;
	}

	public static int readPhoneRemind(Context context) {
		String ret = MyGlobalConfig.getUserDataAtApp(context).read("open_phone_remind");
		int retInt = Integer.parseInt(ret);
		TLog.e("", "BleCmd34_readPhoneRemind() retInt = " + MyGlobalConfig.getUserDataAtApp(context).read("open_phone_remind"));
		return retInt;
	}

	public static int readSmsRemind(Context context) {
		String ret = MyGlobalConfig.getUserDataAtApp(context).read("open_sms_remind");
		int retInt = Integer.parseInt(ret);
		TLog.e("", "BleCmd34_readSmsRemind() retInt = " + retInt);
		return retInt;
	}

	public static void resetAllDataForInit(Context context) {
		TLog.e("", "BleCmd34 Remind resetAll  OLR");
		MyGlobalConfig.getUserDataAtApp(context).write("open_lost_remind", "-1");
		MyGlobalConfig.getUserDataAtApp(context).write("open_phone_remind", "-1");
		MyGlobalConfig.getUserDataAtApp(context).write("open_sms_remind", "-1");
	}

	/**
	 * Byte 0 marks the reply kind: 0 is a write acknowledgement and is dropped. Read replies carry
	 * the state in byte 1 under the old protocol, and the type in byte 1 with the state in byte 2
	 * under the new one.
	 */
	public static void dealBleResponse(Context context, byte[] notifyData, int dataLen) {
		TLog.e("", "34, BleCmd34_forLost:dealBleResponse()---begin, dataLen=" + dataLen);

		int cmd_r_w = notifyData[0];
		if (cmd_r_w == 0) {
			// 写指令的回调，不处理
			return;
		}

		int isOpened;
		boolean isUseOldProtocol = isOldProtocol(context);
		if (isUseOldProtocol) {
			if (dataLen <= 1) {
				return;
			}
			// Masking and then testing for > 0 collapses any nonzero byte to 1, so only "0" or "1"
			// is stored.
			isOpened = notifyData[1] & 0xFF;
			isOpened = isOpened > 0 ? 1 : 0;
			TLog.e("", "OLR, dealBleResponse()  isOpened=" + isOpened);
			MyGlobalConfig.getUserDataAtApp(context).write("open_lost_remind", isOpened + "");
			return;
		}

		if (dataLen <= 2) {
			// 暂时没有任何数据传过来
			return;
		}

		// These bytes are not masked, so a state above 0x7F is stored as a negative number. A type
		// outside 1 to 3 writes nothing.
		int type = notifyData[1];
		isOpened = notifyData[2];
		TLog.e("", "BleCmd34 Remind resetAll  OLR =" + type + "; isOpened =" + isOpened);

		switch (type) {
			case REMIND_TYPE_LOST:
				TLog.i("", "===========防丢状态：" + isOpened);
				MyGlobalConfig.getUserDataAtApp(context).write("open_lost_remind", isOpened + "");
				break;
			case REMIND_TYPE_SMS:
				TLog.i("", "===========短信状态：" + isOpened);
				MyGlobalConfig.getUserDataAtApp(context).write("open_sms_remind", isOpened + "");
				break;
			case REMIND_TYPE_PHONE:
				TLog.i("", "===========电话状态：" + isOpened);
				MyGlobalConfig.getUserDataAtApp(context).write("open_phone_remind", isOpened + "");
				break;
		}
	}

}
