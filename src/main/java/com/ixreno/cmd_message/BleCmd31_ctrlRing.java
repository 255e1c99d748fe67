/*
 * Builds the phone-call reminder command. beginPhoneRemind packs the caller's number and an
 * optional name into one payload and sends it twice, endPhoneRemind sends the stop code, and band
 * replies are only logged.
 */
package com.ixreno.cmd_message;

import android.content.Context;
import android.util.Log;

import com.evnerix.common_util.tlog.TLog;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * phone remind control
 */
public class BleCmd31_ctrlRing extends BaseBleMessage{
	public static byte mTheCmd = (byte)0x01;

	
	public void endPhoneRemind(){
			Log.e("", "endPhoneRemind() ");
			setMessageData(mTheCmd,"01",true);
	}
	
	public void beginPhoneRemind(String phoneNumber, String name){
		
		Log.e("", "beginPhoneRemind() phoneNumber = " + phoneNumber + "; name = " + name);
		
		// Only the +86 prefix is dropped; other international prefixes stay in the digits.
		if(phoneNumber.startsWith("+86")){
			phoneNumber = phoneNumber.substring(3);
		}
		char[] chars = phoneNumber.toCharArray();
		byte[] phoneB =new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			System.out.println(" beginPhoneRemind() " + chars[i] + " " + (int) chars[i]);
			// Each char keeps just its low byte, which fits ASCII digits and symbols.
			phoneB[i] = (byte) (chars[i] & 0xff);
		}
		
		if (name != null && !name.equals("")) {
			byte[] nameB = null;
			try {
				nameB = name.getBytes("utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The payload is a fixed 15-byte number field, zero-padded or cut at 15, followed by
			// the name's UTF-8 bytes. Example: "+8612345678901" with name "AB" gives 11 digits, 4
			// zero bytes, then 0x41 0x42, for 17 bytes.
			int len = 15 + nameB.length;
			TLog.i("", "------长度：-----" + nameB.length);
			byte[] data = new byte[len];
			for (int i = 0, j = 0; i < 15; i++, j++) {
				if (j >= phoneB.length) {
					break;
				}
				data[i] = phoneB[i];
			}
			for (int i = 15, j = 15; j < data.length; i++, j++) {
				data[j] = nameB[i -15];
			}
			phoneB = data;
		} else {
			byte[] data = new byte[15];
			for (int i = 0, j = 0; i < 15; i++, j++) {
				if (j >= phoneB.length) {
					break;
				}
				data[i] = phoneB[i];
			}
			phoneB = data;
		}
		// The leading 0x00 sets this apart from the 0x01 sent by endPhoneRemind; the example above
		// becomes 18 data bytes and a 24-byte frame.
		byte[] sendBuf = new byte[phoneB.length + 1];
		sendBuf[0] = 0x00;
		for (int i = 0; i < phoneB.length; i++) {
			sendBuf[i+1] = phoneB[i];
		}
		setMessageByteData(mTheCmd, sendBuf, sendBuf.length, true);
			// The same frame is queued twice, 100 ms apart, which blocks the calling thread for
			// that time.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			setMessageByteData(mTheCmd, sendBuf, sendBuf.length, true);
	}
	
	private byte[] getBytes(char[] chars) {         
		Charset cs = Charset.forName ("UTF-8");         
		CharBuffer cb = CharBuffer.allocate (chars.length);         
		cb.put (chars);         
		((Buffer) cb).flip ();         
		ByteBuffer bb = cs.encode (cb);         
		return bb.array();
	} 
	
	
	/**
	 * Writes each char as two bytes, high byte first, so "A" becomes 0x00 0x41.
	 */
	private byte[] uft8String2Byte(String str){
		 byte []ret = new byte[str.length() * 2];
		 for(int i = 0;i < str.length();i++){
			 char c = str.charAt(i);
	
			ret[i*2] = (byte)((c & 0xff00) >> 8);
			ret[i*2 + 1] = (byte)(c & 0xff);
		}
		return ret;
	}
	
	public static void dealBleResponse(Context context, byte[] data, int dataLen) {

		for (int i = 0; i < data.length; i++) {
			Log.e("", "back_PhoneRemind() data[" + i + "] = " + data[i]);
		}
	}

}
