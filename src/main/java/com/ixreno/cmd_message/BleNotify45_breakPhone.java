/*
 * On notification code 0xA4, calls BreakPhoneUtils.doBreakPhone and echoes the whole packet back
 * under back_cmd.
 */
package com.ixreno.cmd_message;

import android.content.Context;

import com.sh.xlshouhuan.localutils.BreakPhoneUtils;

public class BleNotify45_breakPhone extends BaseBleMessage {
	public static byte mParseCode = (byte) 0xA4;
	public static byte back_cmd = 0x24;
	
	public void dealBleNotify(Context context,byte[] notify_data,int dataLen){
		BreakPhoneUtils.doBreakPhone();
		// notify_data must be non-null, because its length is read here.
		setMessageByteData(back_cmd, notify_data, notify_data.length, true);
	}
}
