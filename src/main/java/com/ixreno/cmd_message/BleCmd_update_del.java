/*
 * Holds command byte 0x08 and a response handler whose body does nothing with the notification.
 */
package com.ixreno.cmd_message;

import android.content.Context;

/*
 *手环升级、恢复出厂设置指令
 */
public class BleCmd_update_del extends BaseBleMessage {
	public static byte mTheCmd = 0x08;
	
	public static void dealBleResponse(Context context,byte[] notify_data,int dataLen){
	}
	
}
