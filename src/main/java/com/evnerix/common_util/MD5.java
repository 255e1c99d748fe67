/*
 * Reads a file block by block into an MD5 digest and returns the 16 result bytes as 32 lower-case
 * hex characters.
 */
package com.evnerix.common_util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a file, as lower-case hex.
 */
public class MD5 {
	public static String calculateMD5(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		// Opened before the try, so the finally always closes it, even when a read throws.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				digest.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking with 0xff makes the byte unsigned before formatting: -1 gives "ff", 5 gives
			// "05".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
