/*
 * Handles live tiredness readings. dealBleNotify rebroadcasts the raw packet to listeners and
 * acknowledges it. parseBleNotify takes such a packet, decodes seconds and a tiredness value,
 * stores them through LocalDataBaseUtils and posts the value to the server.
 */
package com.ixreno.cmd_message;

import android.content.Context;
import android.content.Intent;

import com.jaltetro.common.util.FormatUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.evnerix.common_util.tlog.TLog;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaWebResponse;

/*
 * 实时疲劳度
 */
public class BleNotify46_syncTiredData extends BaseBleMessage {
	public static byte mParseCode = (byte) 0xA5;
	public static byte back_cmd = 0x25;
	
	public static final String TIRED_DATA_BCAST = "TIRED_DATA_BCAST";
	public static final String TIRED_DATA_BYTE_ARRAY = "TIRED_DATA_BYTE_ARRAY";
	
	public void dealBleNotify(Context context,byte[] notify_data,int dataLen){
		
		TLog.e("", "ble, BleNotify46_syncTiredData dealBleNotify dataLen ="+dataLen);
		
		// The broadcast needs at least 5 bytes, the size that parseBleNotify reads; the 4-byte
		// acknowledgement is sent regardless.
		if(dataLen >= 5){
			
			Intent i = new Intent(TIRED_DATA_BCAST);
			
			i.putExtra(TIRED_DATA_BYTE_ARRAY, notify_data);
			context.sendBroadcast(i);
		}
		
		setMessageByteData(back_cmd, notify_data, 4, true);
		
	}
	
	
	
	public static class stTriedValue{
		public int watchSeconds;//手环监控的时间戳(秒)
		public int tiredVal;	//疲劳度
	}
	public static stTriedValue parseBleNotify(Context context,byte[] notify_data,int dataLen){
		stTriedValue ret = new stTriedValue();
		ret.watchSeconds = FormatUtils.byte2Int(notify_data, 0);
		// Masked so the byte reads unsigned, from 0 to 255.
		ret.tiredVal = notify_data[4]&0xFF;
		
		// The stored value is capped at 90 while the returned and posted value is not, so a
		// reading of 120 stores 90 but posts 120.
		LocalDataBaseUtils.getInstance(context).updateTiredData(ret.watchSeconds, (ret.tiredVal<=90)?ret.tiredVal:90);
		
		TLog.e("", "ble, dealBleNotify setLiveTiredVal( ), ret.tiredVal="+ret.tiredVal);
		
		syncToServer(context,ret.tiredVal);
		return ret;
	}
	
	
	/**
	 * POSTs fatigue and DateUtils.getNowTime() as query parameters to WebRoot_TiredData; the
	 * reply's code is read but not acted on, and failures are ignored.
	 */
	private static void syncToServer(Context context,int tiredValue){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fatigue", ""+tiredValue);
		String nowtime = DateUtils.getNowTime();
		params.addQueryStringParameter("monitorTime", nowtime);
		
		HttpRequestTool http = new HttpRequestTool(context);
		http.send(HttpRequest.HttpMethod.POST, WebGlobalConfig.WebRoot_TiredData, params, new RequestCallBack<String>() {
    			@Override
    			public void onStart() {
    				
    			}
    			@Override
    			public void onLoading(long total, long current, boolean isUploading) {	
    				
    			}
    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				seriaWebResponse obj = new seriaWebResponse(responseInfo.result);
    				obj.getCode();
    			}
    			@Override
    			public void onFailure(HttpException error, String msg) {
    			}
            });
	}
	
}
