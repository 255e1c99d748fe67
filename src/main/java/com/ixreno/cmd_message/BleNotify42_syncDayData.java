/*
 * Requests and stores one day's activity totals. requestTodayDayData sends today's date, and
 * dealBleNotify parses the reply and writes it through LocalDataBaseUtils. It then echoes the date
 * back when the record is not today's and broadcasts SH_DAY_SYNC_BCAST.
 */
package com.ixreno.cmd_message;

import android.content.Context;
import android.content.Intent;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.evnerix.common_util.tlog.TLog;

import java.util.Calendar;

/*
 * 同步天数据
 */
public class BleNotify42_syncDayData extends BaseBleMessage {
	public static byte mParseCode = (byte) 0xA1;
	public static byte back_cmd = 0x21;
	
	public static final String SH_DAY_SYNC_BCAST = "SH_DAY_SYNC_BCAST";
	
	
	public void requestTodayDayData(){
		TLog.e("", "ble, requestTodayDayData");
		byte[] ret = new byte[3];
		Calendar now = Calendar.getInstance();
		int now_year = now.get(Calendar.YEAR);
		int now_month = now.get(Calendar.MONTH)+1;
		// The date goes out as day, month, year-2000, so 2016-03-07 is sent as {7, 3, 16}.
		ret[0]= (byte) now.get(Calendar.DAY_OF_MONTH);
		ret[1]= (byte) now_month;
		ret[2]= (byte) (now_year - 2000);
		
		setMessageByteData(back_cmd,ret,ret.length,true);
	}
	
	
	public void dealBleNotify(Context context,byte[] notify_data,int dataLen){
		if(dataLen < 3) return;	//至少要3个字节：day|month|year
		// Needs 19 bytes: three date bytes, then four 4-byte ints at offsets 3, 7, 11 and 15.
		if(notify_data == null || notify_data.length < 19) return;
		
		int daystamp = (notify_data[0]);
		int monthstamp = (notify_data[1]);
		int tmp_year = notify_data[2];
		int yearstamp = tmp_year + 2000;
		
		TLog.e("", "ble, dealBleResponse(0xA1), day="+daystamp+"; month="+monthstamp+"; year="+yearstamp);
		
		int step = FormatUtils.byte2Int(notify_data, 3);
		int activeLen = FormatUtils.byte2Int(notify_data, 7);
		int costCalorien = FormatUtils.byte2Int(notify_data,11);
		int activeTime = FormatUtils.byte2Int(notify_data,15);
		
		TLog.e("", "ble, dealBleResponse(0xA1), stepCount="+step+"; mileage="+activeLen);
		TLog.e("", "ble, dealBleResponse(0xA1), costCalories="+costCalorien+"; activityTimeMin="+activeTime);
		
		
		
		/*
		 * 至此，数据获取完毕，存储到数据库中
		 */
		String daytag = yearstamp+"-"+monthstamp+"-"+daystamp;
		LocalDataBaseUtils.getInstance(context).updateBaitianData(daytag, step, activeLen, costCalorien, activeTime);
		
		
		/*
		 * 表示这个数据不是最新一天的
		 */
		Calendar now = Calendar.getInstance();
		int now_year = now.get(Calendar.YEAR);
		int now_month = now.get(Calendar.MONTH)+1;
		int now_day =now.get(Calendar.DAY_OF_MONTH);
		// Only a past day's record gets its three date bytes echoed back under back_cmd; today's
		// record gets no reply, while the broadcast below goes out either way.
		if(now_day!=daystamp || now_month!=monthstamp || now_year!=yearstamp){
			setMessageByteData(back_cmd,notify_data,3,true);
		}
		context.sendBroadcast(new Intent(SH_DAY_SYNC_BCAST));
	}
	
	
	
}
