/*
 * Converts between bytes, hex text and four-byte integers for frame handling. Every method is
 * static and keeps no state.
 */
package com.jaltetro.common.util;

/**
 * Byte and hex conversions of the band's frames. Hex text is lower case with no separators.
 */
public class FormatUtils {

	public static String bytesToHexString(byte[] data) {
		return data == null ? "" : bytesToHexString(data, 0, data.length);
	}

	/** Hex of data[from..to), to exclusive and clamped to the array. */
	public static String bytesToHexString(byte[] data, int from, int to) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			// For a 3-byte array with from -1 and to 10, indices 0..2 are read; from >= to gives
			// an empty string.
			for (int i = Math.max(0, from); i < Math.min(to, data.length); i++) {
				// Masking keeps negative bytes as two digits: (byte) 0xAB prints "ab", not a
				// sign-extended value.
				sb.append(String.format("%02x", data[i] & 0xFF));
			}
		}
		return sb.toString();
	}

	/** "0a1b" to {0x0a, 0x1b}; an odd last digit is dropped. */
	public static byte[] hexStringToByteArray(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		// A text of length 5 gives 2 bytes. A non-hex character makes parseInt throw
		// NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	public static byte[] hexString2ByteArray(String hex) {
		return hexStringToByteArray(hex);
	}

	/** Four bytes at off, low byte first. */
	public static int byte2Int(byte[] data, int off) {
		// Needs off + 3 inside the array. Bytes {0x01, 0x02, 0, 0} at offset 0 give 0x0201 = 513.
		return (data[off] & 0xFF) | (data[off + 1] & 0xFF) << 8 | (data[off + 2] & 0xFF) << 16
				| (data[off + 3] & 0xFF) << 24;
	}

	/** Four bytes, low byte first. */
	public static byte[] int2Byte_LH(int value) {
		// Each (byte) cast keeps the low 8 bits of its shift, so 513 gives {0x01, 0x02, 0, 0}, the
		// inverse of byte2Int.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/** Four bytes, high byte first. */
	public static byte[] int2Byte_HL(int value) {
		// 513 gives {0, 0, 0x02, 0x01}.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
