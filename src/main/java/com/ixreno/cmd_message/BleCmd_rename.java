/*
 * Renames the device: the name given to the constructor is encoded as ASCII by sendRenameOrder and
 * sent with control code 0x0C. 0x8C is the matching reply code.
 */
package com.ixreno.cmd_message;

import java.io.UnsupportedEncodingException;

// 修改蓝牙名称的指令
public class BleCmd_rename extends BaseBleMessage {

	public static byte mControlCode = 0x0C;
	public static byte mReturnCode = (byte) 0x8C;

	private String theNewName = "";

	public BleCmd_rename(String newName) {
		theNewName = newName;
	}

	// 发送重命名指令
	public void sendRenameOrder() {
		// ASCII码
		byte[] data = null;
		try {
			// Characters outside ASCII are replaced by '?' by Java's encoder, so the byte count
			// always equals the name's character count.
			data = theNewName.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		setMessageByteData(mControlCode, data, data.length, true);
	}

}
