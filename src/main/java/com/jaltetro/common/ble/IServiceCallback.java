/*
 * The contract through which BluetoothLeService reports connection changes, service discovery, and
 * the result of each read, write, notification and RSSI request. Each call carries the device the
 * service holds at that moment. The success flags are true only for GATT_SUCCESS.
 */
package com.jaltetro.common.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * What BluetoothLeService reports to the screens that registered with it. Calls may come from
 * any thread.
 */
public interface IServiceCallback {
	/**
	 * Called just before onBLEServiceFound with null, when discovery failed or found no services.
	 */
	void onNoBLEServiceFound();

	/** fromServer is false when the link was closed on purpose. */
	void onBLEDeviceConnecError(LocalDeviceEntity device, boolean showToast, boolean fromServer);

	void onCharacteristicRead(LocalDeviceEntity device, BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, boolean success);

	/**
	 * characteristicUUID is the UUID in string form; value is the characteristic's value at the
	 * time of the notification.
	 */
	void onCharacteristicChanged(LocalDeviceEntity device, BluetoothGatt gatt, String characteristicUUID,
			byte[] value);

	void onCharacteristicWrite(LocalDeviceEntity device, BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, boolean success);

	void onDescriptorRead(LocalDeviceEntity device, BluetoothGatt gatt, BluetoothGattDescriptor bd,
			boolean success);

	void onDescriptorWrite(LocalDeviceEntity device, BluetoothGatt gatt, BluetoothGattDescriptor bd,
			boolean success);

	void onReadRemoteRssi(LocalDeviceEntity device, BluetoothGatt gatt, int rssi, boolean success);

	void onReliableWriteCompleted(LocalDeviceEntity device, BluetoothGatt gatt, boolean success);

	/** gattServices is null when the device offers none. */
	void onBLEServiceFound(LocalDeviceEntity device, BluetoothGatt gatt, List<BluetoothGattService> gattServices);

	void onBLEDeviceConnected(LocalDeviceEntity device, BluetoothGatt gatt);

	/**
	 * Always followed at once by onBLEDeviceConnecError with fromServer true.
	 */
	void onBLEDeviceDisConnected(LocalDeviceEntity device, BluetoothGatt gatt);
}
