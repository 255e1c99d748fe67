/*
 * Builds outgoing payloads for the band and hands them to setMessageByteData under
 * appSendToDeviceCode. sendDateToKeyband turns a date string into a five-byte payload, while
 * sendWeatherData puts a one-byte weather id in front of the UTF-8 text.
 */
package com.ixreno.cmd_message;

import com.jaltetro.common.util.FormatUtils;
import com.evnerix.common_util.tlog.TLog;

import java.io.UnsupportedEncodingException;

/*
 * 发送天气数据：
	格式：天气编号(1字节) + 天气字符串(UTF-8)
 */
public class BleCmd_sendWeatherData extends BaseBleMessage {

	public static byte DeviceReturnToAppCode = (byte)0x8F;
	public static byte appSendToDeviceCode = (byte)0x0F;
	

	public BleCmd_sendWeatherData(){
	}

	/*
	 * 发送
	 */
	public void sendDateToKeyband(String date) {

		// 截掉年月日分秒

		String year_str = date.substring(2, 4);
		// Fixed positions assume a "yyyy-MM-dd HH" layout of at least 13 characters, and only the
		// last two year digits are kept, so "2015-03-07 09:30" gives "15", "03", "07" and "09".
		String month_str = date.substring(5, 7);
		String day_str = date.substring(8, 10);
		String hour_str = date.substring(11, 13);

		TLog.i("", "year:::::::" + year_str + "month:" + month_str + "day :"
				+ day_str + "hour:" + hour_str);

		// 转化成16进制
		year_str = Integer.toHexString(Integer.parseInt(year_str));
		year_str = year_str.toLowerCase();

		month_str = Integer.toHexString(Integer.parseInt(month_str));
		month_str = month_str.toLowerCase();
		day_str = Integer.toHexString(Integer.parseInt(day_str));
		day_str = day_str.toLowerCase();
		hour_str = Integer.toHexString(Integer.parseInt(hour_str));
		hour_str = hour_str.toLowerCase();
		
		// A leading "00" byte comes before hour, day, month and year, so the example becomes
		// "00"+"09"+"07"+"03"+"0f" = "000907030f", which is five bytes.
		String len = "00";
		
		StringBuffer sb = new StringBuffer();
		// 16进制的时候，如果是个位，前面要加0
		if (hour_str.length() == 1) {
			// Each field is padded to two hex digits so it fills exactly one byte; hour 23 becomes
			// "17", and hour 9 becomes "9" and then "09".
			hour_str = "0" + hour_str;
		}
		if (day_str.length() == 1) {
			day_str = "0" + day_str;
		}
		if (month_str.length() == 1) {
			month_str = "0" + month_str;
		}

		// 年也补成两位，比如15年变成是f,需要加上0，变成0f
		if (year_str.length() == 1) {
			year_str = "0" + year_str;
		}
		sb.append(len).append(hour_str).append(day_str).append(month_str).append(year_str);

		TLog.i("", "year:::::::" + sb.toString());
		byte[] aa = FormatUtils.hexString2ByteArray(sb.toString());
		setMessageByteData(appSendToDeviceCode, aa, aa.length, true);

	}

	/**
	 * The payload is weatherId followed by the UTF-8 bytes, so "Sun" with id 2 gives
	 * {2,'S','u','n'} with length 4; if encoding fails, nothing is sent.
	 */
	public void sendWeatherData(String weatherString,byte weatherId) {
		byte[] weatherHex = null;
		byte[] weatherNew = null;
		try {
			weatherHex = weatherString.getBytes("UTF-8");
			weatherNew = new byte[weatherHex.length + 1];
			weatherNew[0] = weatherId;
			for(int i=1;i<weatherNew.length;i++){
				weatherNew[i]=weatherHex[i-1];
			}
			setMessageByteData(appSendToDeviceCode, weatherNew, weatherNew.length, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		
	}
	

}
