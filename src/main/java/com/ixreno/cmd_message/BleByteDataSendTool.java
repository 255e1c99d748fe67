/*
 * Splits a command frame into pieces of at most MAX_WRITE_LEN bytes and hands each piece to the
 * write queue of BluetoothLeService, which sends them one at a time in the order given. The single
 * shared instance holds no state of its own. A frame is dropped when the service, the link or the
 * main service is missing.
 */
package com.ixreno.cmd_message;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.ixreno.bracelet.DeviceConfig;
import com.jaltetro.common.ble.BluetoothLeService;

import java.util.Arrays;

/**
 * The send queue of the command frames: each frame goes to the band's write characteristic in
 * writes of at most 20 bytes, in the order the frames were added.
 */
public class BleByteDataSendTool {
	/** The most that one write to the band carries. */
	public static final int MAX_WRITE_LEN = 20;
	private static BleByteDataSendTool sInstance;

	public static synchronized BleByteDataSendTool getInstance() {
		if (sInstance == null) {
			sInstance = new BleByteDataSendTool();
		}
		return sInstance;
	}

	/** Queues the frame; without a connected band it is dropped. */
	public void addToSendByteArray(byte[] frame) {
		BluetoothLeService service = BluetoothLeService.getInstance();
		if (service == null || frame == null) {
			return;
		}
		BluetoothGatt gatt = service.getBluetoothGatt();
		BluetoothGattService main = gatt == null ? null : gatt.getService(DeviceConfig.MAIN_SERVICE_UUID);
		if (main == null) {
			return;
		}
		// Each pass takes the bytes [from, from + 20), cut at the frame's end. A 45-byte frame
		// gives [0,20), [20,40) and [40,45); an empty frame gives no write at all. A missing write
		// characteristic makes writeDelayValue drop every piece.
		for (int from = 0; from < frame.length; from += MAX_WRITE_LEN) {
			service.writeDelayValue(Arrays.copyOfRange(frame, from, Math.min(frame.length, from + MAX_WRITE_LEN)),
					main.getCharacteristic(DeviceConfig.UUID_CHARACTERISTIC_WR), null);
		}
	}
}
