/*
 * Reads ([0x02]) and sets ([0x01, delay]) a value on the device for inactivity, using code 0x12,
 * with 0x92 as the device's code. Reads are sent twice and sets three times, with 40 ms sleeps
 * that block the calling thread; after an interrupt the stack trace is printed and the next send
 * still goes out.
 */
package com.ixreno.cmd_message;

public class BleCmd_getDelayData extends BaseBleMessage {

	// 长时间坐一动不动的指令序号
	public static final byte toDevice = 0x12;
	public static final byte fromDevice = (byte) 0x92;

	public BleCmd_getDelayData() {
		super();
	}

	public void readTheDelayData() {
		byte[] data = { (byte) 0x02 };
		setMessageByteData(toDevice, data, data.length, true);
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setMessageByteData(toDevice, data, data.length, true);
	}

	public void setTheDelayData(byte delayTime) {
		// delayTime goes out as a raw byte, so callers must fit the value into 8 bits.
		byte[] datas = { (byte) 0x01, delayTime };
		setMessageByteData(toDevice, datas, datas.length, true);
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setMessageByteData(toDevice, datas, datas.length, true);
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setMessageByteData(toDevice, datas, datas.length, true);
	}

}
