/*
 * Holds the keys for the stored hardware, software and Bluetooth versions, and a reset that writes
 * an empty string to all three.
 */
package com.sh.xlshouhuan.localconfig;

import android.content.Context;

/**主要是存储硬件，软件和蓝牙版本*/
public class VersionConfig {
	private static String TAG = "UserInfoConfig";
	
	public static String SH_HARDWARE_VERSION	= "SH_HARDWARE_VERSION";
	public static String SH_SOFTWARE_VERSION	= "SH_SOFTWARE_VERSION";
	public static String SH_BLE_VERSION			= "SH_BLE_VERSION";

	//清空保存的版本号
	public static void retsetAllVersionInfo(Context context){
		// Each key gets an empty string rather than being removed, so later reads see an empty
		// value.
		MyGlobalConfig.getUserDataAtApp(context).write(SH_HARDWARE_VERSION,	"");
		MyGlobalConfig.getUserDataAtApp(context).write(SH_SOFTWARE_VERSION,	"");
		MyGlobalConfig.getUserDataAtApp(context).write(SH_BLE_VERSION,	 	"");
	}
}
