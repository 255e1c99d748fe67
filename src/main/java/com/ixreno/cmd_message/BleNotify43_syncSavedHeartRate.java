/*
 * Stores heart-rate-related records kept on the band. Each packet carries begin and end times at
 * offsets 0 and 4 and a type byte at 8. The type selects which fields of saveASPortEvent are
 * filled, and then the header is echoed back as the acknowledgement.
 */
package com.ixreno.cmd_message;

import android.content.Context;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;


/*
 * 同步手环内暂存的心率数据
 */
public class BleNotify43_syncSavedHeartRate extends BaseBleMessage {
	public static byte mParseCode = (byte) 0xA2;
	public static byte back_cmd = 0x22;
	
	public void dealBleNotify(Context context,byte[] notify_data,int dataLen){
		if(notify_data == null || notify_data.length < 11) return;
		
		int timelongB = bandTimeToUtc(FormatUtils.byte2Int(notify_data, 0));
		int timelongE = bandTimeToUtc(FormatUtils.byte2Int(notify_data, 4));
		int pkg_type = notify_data[8];
		int ret_len_withoutCRC = 9;
		
		// Type 1 carries two ints at offsets 9 and 13, so it needs 17 bytes and acknowledges 9
		// header bytes.
		if(1==pkg_type){
			if(notify_data.length < 17) return;
			int kll = FormatUtils.byte2Int(notify_data, 9);
			int zbs = FormatUtils.byte2Int(notify_data, 13);
			LocalDataBaseUtils.getInstance(context).saveASPortEvent(-1, timelongB, timelongE, kll, zbs,
					"", 0.00f, "", 0.00f,null);

		}else if(2 == pkg_type){
			// Types other than 1 carry total and index counts at offsets 9 and 10, which makes the
			// acknowledgement 11 bytes; progress is index/total, so packet 2 of 4 gives 0.5. Type
			// 2 fills the live fields and any other type fills the ydqd fields.
			int totalPkg = notify_data[9];
			int idxPkg = notify_data[10];
			ret_len_withoutCRC+=2;
			String live_str = FormatUtils.bytesToHexString(notify_data, 11, dataLen-2);
			float live_xl_jd = ((float)idxPkg)/totalPkg;
			LocalDataBaseUtils.getInstance(context).saveASPortEvent(-1, timelongB, timelongE, -1, -1,
					live_str, live_xl_jd, "", 0.00f,null);
			
		}else{
			int totalPkg = notify_data[9];
			int idxPkg = notify_data[10];
			ret_len_withoutCRC+=2;
			
			String ydqd_str = FormatUtils.bytesToHexString(notify_data, 11, dataLen-2);
			float live_ydqd_jd = ((float)idxPkg)/totalPkg;
			LocalDataBaseUtils.getInstance(context).saveASPortEvent(-1, timelongB, timelongE, -1, -1,
					"", 0.00f, ydqd_str, live_ydqd_jd,null);
		}
		setMessageByteData(back_cmd, notify_data, ret_len_withoutCRC, true);
	}
	
}
