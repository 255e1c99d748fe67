/*
 * Turns the device's try-on mode on ("1") or off ("0"). Enabling also resets the tried-test heart
 * rate kept by BleCmd35_liveData to -1. Replies are ignored.
 */
package com.ixreno.cmd_message;

import android.content.Context;

// 序号：					38
// 名称：					试戴开关
public class BleCmd38_triedSwitch extends BaseBleMessage {

	public static byte mTheCmd = 0x0a; 
	
	public BleCmd38_triedSwitch() {
		super();
	}

	/**
	 * 开启试戴
	 */
	public void enableTriedTest(Context c) {
		setMessageData(mTheCmd, "1", true);
		BleCmd35_liveData.resetTriedTestLiveXinlv(c);
	}

	/**
	 * 关闭试戴
	 */
	public void disableTriedTest() {
		setMessageData(mTheCmd, "0", true);
	}

	public static void dealBleResponse(Context context, byte[] notifyData, int dataLen) {
		return;
	}


}
