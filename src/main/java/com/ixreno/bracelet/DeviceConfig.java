/*
 * Holds the GATT service and characteristic UUIDs that the app uses to talk to the band, and
 * checks an advertised name against the band prefix. All of them are 16-bit short values placed in
 * the Bluetooth base UUID.
 */
package com.ixreno.bracelet;

import java.util.UUID;

/**
 * The band's GATT layout and the names of the bands this app works with.
 */
public class DeviceConfig {
	/** Commands go to UUID_CHARACTERISTIC_WR; replies and reports come on UUID_CHARACTERISTIC_NOTIFY. */
	public static final UUID MAIN_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CHARACTERISTIC_WR = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CHARACTERISTIC_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

	/** Heart rate measurement: a flags byte, then the rate. */
	public static final UUID HEARTRATE_SERVICE_UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	/**
	 * In the standard format, bit 0 of the flags byte chooses an 8-bit or 16-bit rate.
	 */
	public static final UUID HEARTRATE_FOR_TIRED_NOTIFY = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

	/** Firmware upgrade: 1 control, 4 block length, 5 image data, 6 status reports. */
	public static final UUID OAD_SERVICE_UUID = UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb");
	public static final UUID OAD_Charatic_UUID1 = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");
	public static final UUID OAD_Charatic_UUID4 = UUID.fromString("0000ffc4-0000-1000-8000-00805f9b34fb");
	public static final UUID OAD_Charatic_UUID5 = UUID.fromString("0000ffc5-0000-1000-8000-00805f9b34fb");
	public static final UUID OAD_Charatic_UUID6 = UUID.fromString("0000ffc6-0000-1000-8000-00805f9b34fb");

	private static final String DEVICE_NAME_PREFIX = "XLSH";

	/** A band of this app advertises a name that begins with XLSH. */
	public static boolean isDeviceNameOk(String name) {
		// Upper-casing first makes the check ignore case, so lower-case names match too; a null
		// name is rejected.
		return name != null && name.toUpperCase().startsWith(DEVICE_NAME_PREFIX);
	}
}
