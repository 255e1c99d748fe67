/*
 * Requests the band's charge level on construction and caches the reply in a static field shared
 * by all callers; -1 means no reading since start or since the last reset.
 */
package com.ixreno.cmd_message;

import android.content.Context;
import android.content.Intent;

import com.evnerix.common_util.tlog.TLog;

public class BleCmd32_getCharge extends BaseBleMessage{
	public static byte mTheCmd = (byte)0x03;

	private static int mCurrentCharge = -1;
	public static final String SH_CHARGE_RESET_BCAST = "SH_CHARGE_RESET_BCAST";
	
	/**
	 * A null payload gives a 6-byte frame with command 0x03 and no data.
	 */
	public BleCmd32_getCharge(){
		super();
		TLog.i("", "BleCmd32_getCharge -- begin");
		setMessageData(mTheCmd,null,true);
	}
	
	public static void dealBleResponse(Context context, byte[] notifyData, int dataLen) {	
		
		// The first byte is read unsigned, so the cached value is 0 to 255.
		mCurrentCharge = notifyData[0] & 0xff;
		
		TLog.e("", "BleCmd32_getCharge() dealBleResponse mCurrentCharge = " + mCurrentCharge);
		
	}
	
	public static void resetData(Context context){
		mCurrentCharge = -1;
		// Listeners of this broadcast learn that the cached level was cleared.
		context.sendBroadcast(new Intent(SH_CHARGE_RESET_BCAST));
	}
	
	public static int getCurrentCharge(Context context){
		
		TLog.e("", "BleCmd32_getCharge()  getCurrentCharge() = " + mCurrentCharge);
		
		return mCurrentCharge;
	}
	

}
