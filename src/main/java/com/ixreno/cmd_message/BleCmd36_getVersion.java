/*
 * Sends the version request when constructed. dealBleResponse decodes the reply into hardware,
 * Bluetooth and firmware versions and stores them in the VersionConfig keys; BleCmd36_reset blanks
 * all three.
 */
package com.ixreno.cmd_message;

import android.content.Context;

import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.VersionConfig;
import com.evnerix.common_util.tlog.TLog;

// 序号:         36
// 名称:         获取设备版本信息
public class BleCmd36_getVersion extends BaseBleMessage {

	public static byte mTheCmd = 0x07; 
	
	public BleCmd36_getVersion() {
		super();
		// 设置发送信息

		TLog.i("", "BleCmd36_getVersion -- new");
		// A null payload sends the command byte with no data.
		setMessageData(mTheCmd, null, true);
	}

	/**
	 * 功能描述：将信息数据数据清零
	 */
	public static void BleCmd36_reset(Context context) {
		// 将硬件版本版本重置
		MyGlobalConfig.getUserDataAtApp(context).write(VersionConfig.SH_HARDWARE_VERSION, "");
		// 将固件版本信息版本重置
		MyGlobalConfig.getUserDataAtApp(context).write(VersionConfig.SH_SOFTWARE_VERSION, "");
		// 将蓝牙版本信息版本重置
		MyGlobalConfig.getUserDataAtApp(context).write(VersionConfig.SH_BLE_VERSION, "");
	}

	// 功能描述：处理 返回信息
	public static void dealBleResponse(Context context, byte[] data, int dataLen) {

		// Reply order is hardware, Bluetooth, firmware. data must hold at least three bytes, since
		// dataLen is not consulted.
		int i = 0;
		byte sh_hv = data[i++];
		byte sh_blev = data[i++];
		byte sh_sv = data[i++];

		// 将硬件版本信息存储起来
		MyGlobalConfig.getUserDataAtApp(context).write(VersionConfig.SH_HARDWARE_VERSION, sh_hv + "");

		// 将固件版本信息存储起来
		String sv = parseVersionFromByte(sh_sv);
		MyGlobalConfig.getUserDataAtApp(context).write(VersionConfig.SH_SOFTWARE_VERSION, sv);

		// 将蓝牙版本信息存储起来
		String blev = parseVersionFromByte(sh_blev);
		MyGlobalConfig.getUserDataAtApp(context).write(VersionConfig.SH_BLE_VERSION, blev);

		TLog.i("", "BleCmd36_getVersion -- ret: SH_HARDWARE_VERSION = " + sh_hv);
		TLog.i("", "BleCmd36_getVersion -- ret: SH_SOFTWARE_VERSION = " + parseVersionFromByte(sh_sv));
		TLog.i("", "BleCmd36_getVersion -- ret: SH_BLE_VERSION = " + parseVersionFromByte(sh_blev));
	}

	/**
	 * The high nibble is the major part and the low nibble the minor part, padded to two digits:
	 * 0x23 gives "2.03" and 0x1C gives "1.12". The shift keeps the sign, so 0x91 gives "-7.01".
	 */
	private static String parseVersionFromByte(byte version) {
		byte va = (byte) (version >> 4);
		byte vb = (byte) (version & 0x0f);
		if (vb < 10) {
			return va + ".0" + vb;
		} else {
			return va + "." + vb;
		}
	}

}
