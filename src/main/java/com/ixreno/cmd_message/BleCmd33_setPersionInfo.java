/*
 * Builds the personal-info payload (height, weight, sex, age) from values stored in the app's user
 * config, after clearing the needSync flag there. dealBleResponse shows a toast only when the
 * device's reply is empty.
 */
package com.ixreno.cmd_message;

import android.content.Context;

import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localutils.DateUtils;

// 序号：33
// 名称：同步基本信息
public class BleCmd33_setPersionInfo extends BaseBleMessage {

	public static byte mTheCmd = 0x04;

	public BleCmd33_setPersionInfo(Context context) {
		// 设置基本信息--（身高+体重+男女+年龄细节）

		// 去掉同步基本信息标志
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.needSync, "false");

		// Height and weight are parsed from stored strings, so a non-numeric value throws
		// NumberFormatException before any message is built.
		int persionHeight = Integer.parseInt(MyGlobalConfig.getUserDataAtApp(context).read(UserInfoConfig.height));
		float persionWeight = Float.parseFloat(MyGlobalConfig.getUserDataAtApp(context).read(UserInfoConfig.weight));
		String sexIsMan = MyGlobalConfig.getUserDataAtApp(context).read(UserInfoConfig.sexIsMan);
		// Sex is encoded as 0 only when the stored flag is exactly "true", and as 1 for any other
		// value.
		int persionSex = 1;
		if (sexIsMan.equals("true")) {
			persionSex = 0;
		}
		String birthday = MyGlobalConfig.getUserDataAtApp(context).read(UserInfoConfig.birthday);
		int age = DateUtils.getAge(birthday);
		// Each value keeps only its low 8 bits. For example, height 175, weight 68.9, a man aged
		// 30 gives the bytes 0xAF, 0x44, 0x00, 0x1E, because the float is truncated to 68.
		byte[] buffer = { (byte)persionHeight, (byte)persionWeight, (byte)persionSex, (byte)age};
		setMessageByteData(mTheCmd, buffer, buffer.length, true);
	}

	/**
	 * Any non-empty reply is ignored.
	 */
	public static void dealBleResponse(Context context, byte[] notifyData, int dataLen) {
		if (dataLen == 0) {
			ToastUtil.showShort(context, context.getString(R.string.jibucansh));
		}
	}

}
