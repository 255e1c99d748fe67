/*
 * Every endpoint URL is built once, when the class loads, by appending a fixed path to WebRoot, so
 * changing the property later has no effect on them. The class also holds the reply codes of the
 * envelope and an MD5 hex helper.
 */
package com.lantaza;

import java.security.MessageDigest;

/**
 * The backend's addresses and reply codes. The backend root is the setting xlsh.webroot (a JVM
 * system property), http://localhost:8080/ when it is not set.
 */
public class WebGlobalConfig {
	/** Ends in "/". */
	public static final String WebRoot = System.getProperty("xlsh.webroot", "http://localhost:8080/");

	/**
	 * WebRoot followed by "user/login"; without the trailing "/" of the root, the two parts would
	 * run together.
	 */
	public static final String WebRoot_Login = WebRoot + "user/login";
	public static final String WebRoot_Register = WebRoot + "user/register";
	public static final String WebRoot_FindPwd = WebRoot + "user/findPwd";
	public static final String WebRoot_UpdatePwd = WebRoot + "user/updatePwd";
	public static final String WebRoot_UpdateInfor = WebRoot + "user/updateInfor";
	public static final String WebRoot_LoginOut = WebRoot + "user/loginOut";
	public static final String WebRoot_getHeader = WebRoot + "user/getHeader";
	public static final String WebRoot_myAttention = WebRoot + "attention/myAttention";
	public static final String WebRoot_addAttention = WebRoot + "attention/addAttention";
	public static final String WebRoot_delMyAttention = WebRoot + "attention/delMyAttention";
	public static final String WebRoot_getHealth = WebRoot + "health/getHealth";
	public static final String WebRoot_TiredData = WebRoot + "health/fatigue";
	public static final String WebRoot_uploadDataTrend = WebRoot + "health/uploadDataTrend";
	public static final String WebRoot_uploadDataTrendByDay = WebRoot + "health/uploadDataTrendByDay";
	public static final String WebRoot_androidVersion = WebRoot + "app/androidVersion";

	/** Reply codes of the envelope; the others (100, 200, 201, 400-404) are in seriaWebResponse. */
	public static final int WEB_OPT_SUCESS = 1;
	/**
	 * Compared against the code field of the reply envelope; any value other than 1 or 0 is
	 * handled in seriaWebResponse.
	 */
	public static final int WEB_OPT_FAILED = 0;

	/** Lower-case hex MD5 of the text's UTF-8 bytes: how passwords travel. */
	public static String get32MD5Str(String str) {
		// MD5 always yields 16 bytes, so the result is always 32 hex digits. Each byte is masked
		// so that negative bytes still print as two digits.
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
