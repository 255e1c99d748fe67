/*
 * Drives the device's camera remote. Control payload 0x00 takes a photo and 0x01 closes the
 * camera, both on 0x0D. A 0x0E message with no payload reports that taking the photo has finished.
 * The two codes from 0x8D upward are defined for messages in the other direction.
 */
package com.ixreno.cmd_message;

public class BleCmd_TakePhone extends BaseBleMessage {

	public static byte mTheCmd = (byte) 0x0D; // 控制指令
	public static byte mBackCmd = (byte) 0x8D; // APP返回指令
	public static byte mTakePhoto = (byte) 0x8E; // 表端主动请求拍照指令
	public static byte mTakePhotoReturnData = (byte) 0x0E; // 手机端向表端返回是否拍照成功的指令
	
	
	public void dealTheReturnData(byte[] data) {
		//手机返回数据是否拍照成功的方法
	}

	public BleCmd_TakePhone() {
		super();
	}

	public void sendPhotoOrder() {
		// A one-byte payload; 0x00 here versus 0x01 in sendCloseTheCamera is the only difference
		// between the two requests.
		byte[] byteData = { (byte) 0x00 };
		setMessageByteData(mTheCmd, byteData, byteData.length, true);
	}

	public void sendCloseTheCamera() {
		// 发送退出拍照的指令给手表
		byte[] byteData = { (byte) 0x01 };
		setMessageByteData(mTheCmd, byteData, byteData.length, true);
	}

	public void sendTakePhotoOver() {
		// 发指令
		setMessageByteData(mTakePhotoReturnData, null, 0, true);
	}

}
