/*
 * Sends the band the current local time in seconds, and provides an empty handler for its
 * notification code.
 */
package com.ixreno.cmd_message;

import android.content.Context;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.evnerix.common_util.tlog.TLog;

import java.util.Calendar;
import java.util.TimeZone;

/*
 * 同步时间
 */
public class BleNotify41_syncTime extends BaseBleMessage {
	public static byte mParseCode = (byte) 0xA0;
	public static byte back_cmd = 0x20;
	
	public void dealBleNotify(Context context,byte[] notify_data,int dataLen){
	}
	
	public void syncCurrentTime(){
		Calendar cal = Calendar.getInstance();  
		int dstOffset = cal.get(Calendar.DST_OFFSET)/1000;
		TLog.e("BBBB", "dstOffset="+dstOffset);
		
		/*
		 * 夏令时期间，除时区偏移外还要多加上 dstOffset
		 */
		int current = DateUtils.currentTimeSeconds();
		TimeZone tz = TimeZone.getDefault();
		// The raw offset leaves out daylight saving, so DST_OFFSET is added separately; at UTC+8
		// with no DST, 28800 is added to the current seconds.
		int rawOffset = tz.getRawOffset()/1000;//基于本地时间与GMT时间之间的时差，直接获得的秒数
			
		current = current + rawOffset + dstOffset;		//加上时区偏移和夏令时偏移
		TLog.e("BBBB", "syncCurrentTime() current = "+current);
		// The four bytes from FormatUtils.int2Byte_LH go out under back_cmd.
		byte[] ret = FormatUtils.int2Byte_LH(current);
				
		setMessageByteData(back_cmd, ret, ret.length, true);
	}
}
