/*
 * Immutable holder of one device, with no equals of its own. Callers such as Engine therefore
 * match devices by address.
 */
package com.jaltetro.common.ble;

/**
 * A band as found by a scan or as saved: name (may be null), address, signal and scan record.
 */
public class LocalDeviceEntity {
	private final String mName;
	private final String mAddress;
	private final int mRssi;
	/**
	 * The array is kept exactly as passed, not copied.
	 */
	private final byte[] mScanRecord;

	public LocalDeviceEntity(String name, String address, int rssi, byte[] scanRecord) {
		mName = name;
		mAddress = address;
		mRssi = rssi;
		mScanRecord = scanRecord;
	}

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}

	public int getRssi() {
		return mRssi;
	}

	public byte[] getmScanRecord() {
		return mScanRecord;
	}
}
