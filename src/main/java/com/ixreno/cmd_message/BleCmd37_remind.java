/*
 * Adds, deletes and queries reminders on the device, and decodes the device's reminder replies.
 * dealBleResponse broadcasts a valid raw reply under USER_REMIND_READ_BCAST. parseBleResponse
 * turns the same layout into a RemindTypeConfig.stUserRemind: status byte, id, type, time count,
 * hour/minute pairs, a week byte and a GB2312 name.
 */
package com.ixreno.cmd_message;

import android.content.Context;
import android.content.Intent;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.localconfig.RemindTypeConfig;
import com.evnerix.common_util.tlog.TLog;

import java.io.UnsupportedEncodingException;

// 序号：					37
// 名称：					设置提醒
public class BleCmd37_remind extends BaseBleMessage {
	public static byte mTheCmd = 0x09;

	public BleCmd37_remind() {
		super();
	}

	/**
	 * Payload is [0x02, id], with id cut to its low 8 bits.
	 */
	public void closeRemind(int id) {
		byte[] sendData = new byte[2];
		int sendLen = 0;
		sendData[sendLen++] = 0x02;
		sendData[sendLen++] = (byte) id;

		TLog.e("BleCmd37_remind", "closeRemind id=" + id);
		setMessageByteData(mTheCmd, sendData, sendData.length, true);
	}

	/**
	 * 新增或改变提醒
	 * 
	 * @param id
	 *            提醒id
	 * @param type
	 *            提醒类型
	 * @param times
	 *            提醒具体时间点
	 * @param weeks
	 *            提醒日期
	 * @param name
	 *            提醒名称
	 */
	public void openRemind(Context context, int id, int type, String times, byte weeks, String name) {
		TLog.i("", "日期是：" + weeks);
		// Payload is 0x01, id, type, time count, one hour byte and one minute byte per time, the
		// weeks byte, then the GB2312 name. Only sendLen bytes of the 1024-byte buffer are passed
		// on. Example: id 3, type 1, times "08:30\21:00" starts 01 03 01 02 08 1E 15 00.
		byte[] sendData = new byte[1024];
		int sendLen = 0;
		sendData[sendLen++] = 0x01;
		sendData[sendLen++] = (byte) (id & 0xFF);
		sendData[sendLen++] = (byte) (type & 0xFF);

		// The regex matches a single backslash, which separates the "H:m" entries; an entry
		// without a colon throws ArrayIndexOutOfBoundsException.
		String[] timesArr = times.split("\\\\");
		sendData[sendLen++] = (byte) (timesArr.length & 0xFF);

		for (int i = 0; i < timesArr.length; i++) {
			String[] hm = timesArr[i].split(":");
			int h = Integer.parseInt(hm[0]);
			int m = Integer.parseInt(hm[1]);
			sendData[sendLen++] = (byte) (h & 0xFF);
			sendData[sendLen++] = (byte) (m & 0xFF);
		}

		sendData[sendLen++] = weeks;

		if (name != null) {
			TLog.e("BleCmd37_remind", "openRemind name=" + name);
			byte[] tmp = null;
			// If GB2312 is unsupported, tmp stays null and the name is left out of the payload.
			try {
				tmp = name.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (tmp != null) {
				for (int i = 0; i < tmp.length; i++) {
					sendData[sendLen++] = tmp[i];
				}
			}
		}

		TLog.e("BleCmd37_remind", "openRemind id=" + id + "; weeks=" + weeks);
		setMessageByteData(mTheCmd, sendData, sendLen, true);
	}

	 /**
	  * Sends the query "000" + rmdVal twice, 40 ms apart, blocking the calling thread for that
	  * time.
	  */
	 public void getEventRemind(Context context, int rmdVal)
	 {
	 setMessageData(mTheCmd, "000"+rmdVal,
	 true);
	try {
		Thread.sleep(40);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	 setMessageData(mTheCmd, "000"+rmdVal,
	 true);
	 }

	/**
	 * Only replies with status byte 0 and more than 3 bytes are broadcast, and the whole array is
	 * attached rather than just dataLen bytes.
	 */
	public static void dealBleResponse(Context context, byte[] notifyData, int dataLen) {
		if (dataLen <= 3 || notifyData[0] != 0) {
			return;
		}
		Intent i = new Intent(RemindTypeConfig.USER_REMIND_READ_BCAST);
		i.putExtra(RemindTypeConfig.USER_REMIND_ITEMDATA, notifyData);
		context.sendBroadcast(i);

		return;
	}

	public static RemindTypeConfig.stUserRemind parseBleResponse(Context context, byte[] notifyData, int dataLen) {
		RemindTypeConfig.stUserRemind obj = null;

		TLog.i("", "stUserRemind :parseBleResponse = " + FormatUtils.bytesToHexString(notifyData));

		if (dataLen <= 3 || notifyData[0] != 0) {
			return null;
		}

		obj = new RemindTypeConfig.stUserRemind();
		obj.id = notifyData[1];
		obj.type = notifyData[2];
		// Types above 8 are rejected, but negative bytes pass this test.
		if (obj.type > 8) {
			return null;
		}
		obj.timeCount = notifyData[3];
		// Rejects negative counts and counts whose times would leave no room for the week byte. A
		// count of 2 needs 4 + 4 < length, so the array must have at least 9 bytes.
		if (obj.timeCount < 0 || 4 + obj.timeCount * 2 >= notifyData.length) {
			return null;
		}

		obj.times = new byte[obj.timeCount * 2];
		int count = 0;
		for (count = 0; count < obj.times.length; count++) {
			obj.times[count] = notifyData[count + 4];
		}

		obj.weeks = notifyData[count + 4];

		TLog.e("", "obj.id = " + obj.id + "; obj.type = " + obj.type + "; obj.timeCount = " + obj.timeCount);
		TLog.e("", "obj.times = " + FormatUtils.bytesToHexString(obj.times) + "; obj.weeks = " + obj.weeks);

		byte[] tmp;
		// The name is what remains after the 4 header bytes, the time bytes, the week byte and two
		// trailing bytes. For a 14-byte reply with 2 times: 14 - 2 - 4 - 4 - 1 = 3 bytes, at
		// indexes 9 to 11.
		int nameLen = notifyData.length - 2 - count - 4 - 1;
		if (nameLen > 0) {
			tmp = new byte[nameLen];
			for (int j = 0; j < nameLen; j++) {
				tmp[j] = notifyData[j+count+4+1];
			}
			TLog.e("", "uuu, tmp.length = " + tmp.length);
			try {
				obj.name = new String(tmp, "GB2312");
				// trim strips leading and trailing characters up to U+0020, which includes NUL
				// padding.
				obj.name = obj.name.trim();
			} catch (Exception e) {
				obj.name = "";
				e.printStackTrace();
			}
		}

		// The full raw reply is kept alongside the decoded fields.
		obj.data = notifyData;

		return obj;
	}
}
