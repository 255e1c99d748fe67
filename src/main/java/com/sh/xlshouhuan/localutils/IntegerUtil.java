/*
 * Wraps the shared hex conversions and adds a one-byte sum checksum and a two-byte high-first
 * value for the firmware upgrade.
 */
package com.sh.xlshouhuan.localutils;

import com.jaltetro.common.util.FormatUtils;

/**
 * Byte helpers of the firmware upgrade.
 */
public class IntegerUtil {
	public static String bytesToHexString(byte[] data) {
		return FormatUtils.bytesToHexString(data);
	}

	/** The low byte of the sum of all bytes. */
	public static byte getCheckSun(byte[] data) {
		int sum = 0;
		for (byte b : data) {
			// Masking counts negative bytes as 128 to 255: {0xFF, 0x02} sums to 257, which is kept
			// as 0x01.
			sum += b & 0xFF;
		}
		return (byte) sum;
	}

	/** "000000FE" to {0x00, 0x00, 0x00, 0xFE}, first byte first. */
	public static byte[] hexStr2ByteArrayBig(String hex) {
		return FormatUtils.hexStringToByteArray(hex);
	}

	/** Two bytes, high byte first. */
	public static byte[] intTo2Bytes(int value) {
		// Only the low 16 bits survive: 0x11170 gives {0x11, 0x70}.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}
}
