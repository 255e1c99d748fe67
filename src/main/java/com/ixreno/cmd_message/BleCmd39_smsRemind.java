/*
 * Pushes an incoming call or SMS alert to the device, and ends it with the payload "1". The alert
 * carries a sender field and up to 48 bytes of message text.
 */
package com.ixreno.cmd_message;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

// 序号：					39
// 名称：					发送短信内容
public class BleCmd39_smsRemind extends BaseBleMessage {

	public static byte mTheCmd = 0x0b;
	
	public BleCmd39_smsRemind() {
		super();
	}
	
	
	/**
	 * 结束来电提醒或短信提醒
	 */
	public void endSmsRemind(){
		setMessageData(mTheCmd, "1", true);
	}
	
	/**
	 * 来电通信或短信提醒
	 * @param phoneNumber  电话号码
	 * @param name 通信名称
	 * @param msg 短信具体内容
	 */
	public void beginSmsRemind(String phoneNumber,String name, String msg){
		// Layout: byte 0 is 0; bytes 1 to 15 hold the name, or the phone number when the name is
		// null or empty, zero-padded; then come the message's UTF-8 bytes, capped at 48. A 10-byte
		// message gives a 26-byte array.
		int msgLen = 48;
		String sendStr;
		if (name != null && !name.equals("")) {
			sendStr = name;
		} else {
			sendStr = phoneNumber;
		}

		byte[] sendName = getBytes(sendStr.toCharArray());
		byte[] sendMsg = null;

		try {
			sendMsg = msg.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (sendMsg.length <= 48) {
			msgLen = sendMsg.length;
		}

		byte[] sendArray = new byte[msgLen+16];

		int nameLen = 15;

		sendArray[0] = (byte) (0x00);

		int i = 0;
		// The sender is cut at 15 bytes and the message at 48 bytes of UTF-8, so a multibyte
		// character can be split at either cut.
		for (i = 0; i < sendName.length && i < nameLen; i++) {
			sendArray[i+1] = sendName[i];
		}

		for (i = 0; i < msgLen; i++) {
			sendArray[1 + nameLen + i] = sendMsg[i];
		}

		setMessageByteData(mTheCmd, sendArray, sendArray.length, true);
	}

	/**
	 * Encodes the characters to UTF-8 through a CharBuffer and returns the ByteBuffer's backing
	 * array; the caller copies at most 15 bytes of it.
	 */
	private byte[] getBytes(char[] chars) {   
        Charset cs = Charset.forName ("UTF-8");   
        CharBuffer cb = CharBuffer.allocate (chars.length);   
        cb.put (chars);   
        cb.flip ();   
        ByteBuffer bb = cs.encode (cb);   
	   
        return bb.array();   
       
       }   
	
	public static void dealBleResponse(Context context, byte[] notifyData, int dataLen) {
		return;
	}

}
