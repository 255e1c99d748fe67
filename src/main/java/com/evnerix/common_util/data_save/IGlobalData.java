package com.evnerix.common_util.data_save;

/**
 * Base of an app's global settings holder: the keys that the common screens share.
 */
public class IGlobalData {
	/** Set once the first-open pages have been shown. */
	public static final String PF_isInited = "PF_isInited";
}
