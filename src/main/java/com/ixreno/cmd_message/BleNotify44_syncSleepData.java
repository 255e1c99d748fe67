/*
 * Receives sleep records in packets and counts sleep states. Each packet has begin and end times
 * at offsets 0 and 4, the type at 8, and the count and index at 9 and 10. Type 1 saves its hex
 * payload as zk data and type 2 as xl data, both through updateYewanData2Db. Every packet of 11 or
 * more bytes is acknowledged with its first 11 bytes and triggers the day-sync broadcast, and
 * parseSleepStatusArray tallies stored hex strings by state.
 */
package com.ixreno.cmd_message;

import android.content.Context;
import android.content.Intent;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.evnerix.common_util.tlog.TLog;

import java.util.List;

/*
 * 同步睡眠数据
 */
public class BleNotify44_syncSleepData extends BaseBleMessage {
	public static byte mParseCode = (byte) 0xA3;
	public static byte back_cmd = 0x23;
	
	public static final int EACH_SLEEP_BYTE_MIN = 1;
	/**
	 * State byte values counted by parseSleepStatusArray: awake, light sleep and deep sleep.
	 */
	public static final int SleepStatus_QX = 0;
	public static final int SleepStatus_QD = 1;
	public static final int SleepStatus_SD = 2;
	
	public void dealBleNotify(Context context,byte[] notify_data,int dataLen){
		if(notify_data == null || notify_data.length < 11) return;
		

		TLog.i("",  "睡眠数据："+ FormatUtils.bytesToHexString(notify_data));
		int SleepTimeB = bandTimeToUtc(FormatUtils.byte2Int(notify_data, 0));
		int SleepTimeE = bandTimeToUtc(FormatUtils.byte2Int(notify_data, 4));
		
		int pkgType = notify_data[8];
		if(pkgType==1){
			int pkgCount = notify_data[9];
			int pkgIndex = notify_data[10];
			int dataLen_sleep_zk = dataLen;
			// On the last packet, where index equals count, the end passed to bytesToHexString is
			// one less.
			if(pkgIndex == pkgCount){
				dataLen_sleep_zk = dataLen_sleep_zk - 1;
			}
			String sleep_zk = FormatUtils.bytesToHexString(notify_data, 11, dataLen_sleep_zk);
			// Progress is index over count, so packet 3 of 3 gives 1.0.
			float pkg_zk = ((float)pkgIndex)/pkgCount;
			LocalDataBaseUtils.getInstance(context).updateYewanData2Db(
					SleepTimeB, SleepTimeE, sleep_zk, pkg_zk, "", 0.0f);
		}else if(pkgType==2){
			int pkgCount = notify_data[9];
			int pkgIndex = notify_data[10];
			int dataLen_sleep_xl = dataLen;
			if(pkgIndex == pkgCount){
				dataLen_sleep_xl = dataLen_sleep_xl - 1;
			}
			String sleep_xl = FormatUtils.bytesToHexString(notify_data, 11, dataLen_sleep_xl);
			float pkg_xl = ((float)pkgIndex)/pkgCount;
			LocalDataBaseUtils.getInstance(context).updateYewanData2Db(
					SleepTimeB, SleepTimeE, "", 0.0f, sleep_xl, pkg_xl);
		}
		
				
		// Sent even when pkgType is neither 1 nor 2, in which case nothing is stored.
		setMessageByteData(back_cmd, notify_data, 11, true);
		
		context.sendBroadcast(new Intent(BleNotify42_syncDayData.SH_DAY_SYNC_BCAST));
	}
	
	
	
	/*
	 * 	分析睡眠状态数组，
	 * 	返回 ret[0]清醒、ret[1]浅睡、ret[2]深睡 的计数
	 */
	public static int[] parseSleepStatusArray(List<String> sleepStatusStrArray){
		int liveCount=0;
		int qdCount = 0;
		int sdCount=0;
		int[] ret = new int[3];
		
		for(int r=0;r<sleepStatusStrArray.size();r++){
			String sleepStatusStr = sleepStatusStrArray.get(r);
			// Null, empty, "null" and "nu" entries are skipped.
			if(sleepStatusStr == null || sleepStatusStr.equals("") || sleepStatusStr.equals("null") || sleepStatusStr.equals("nu")){
				
			}else{
				
				byte[] sleepStatusArray = FormatUtils.hexString2ByteArray(sleepStatusStrArray.get(r));
				
				// Bytes other than 0, 1 and 2 are not counted; for ["000102", "0202"] the result
				// is {1, 1, 3}.
				for(int i=0;i<sleepStatusArray.length;i++){
					switch(sleepStatusArray[i]){
					case SleepStatus_QX:
						liveCount++;
						break;
					case SleepStatus_QD:
						qdCount++;
						break;
					case SleepStatus_SD:
						sdCount++;
						break;
					}
				}
			}
		}
		ret[0] = liveCount;
		ret[1] = qdCount;
		ret[2] = sdCount;
		return ret;
	}
	
}
