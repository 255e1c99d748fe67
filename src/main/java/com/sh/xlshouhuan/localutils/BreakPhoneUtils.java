/*
 * Ends an incoming call and looks up a caller's display name, both as static helpers that keep no
 * state of their own. doBreakPhone uses TelecomManager.endCall on Android 9 and later. Below that,
 * it reaches the telephony service's endCall through reflection. getContactNameFromPhoneBook
 * queries the contacts provider's phone lookup and always hands back a string, never null.
 */
package com.sh.xlshouhuan.localutils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.ixreno.bracelet.BLEApplication;

import java.lang.reflect.Method;

/**
 * Ends the ringing call, and finds a caller's name in the contacts.
 */
public class BreakPhoneUtils {

	/** Ends the ringing call of this phone. */
	public static void doBreakPhone() {
		// With no application instance to ask for system services, nothing is attempted.
		Context context = BLEApplication.getInstance();
		if (context == null) {
			return;
		}
		// Any exception, such as a refused permission or a missing method, is swallowed, so
		// callers get no sign whether the call was ended.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Before Android 9 TelecomManager has no endCall, so the hidden getITelephony of
				// TelephonyManager is made accessible and the returned object's endCall is invoked
				// by name.
				Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
				getITelephony.setAccessible(true);
				Object telephony = getITelephony.invoke(tm);
				telephony.getClass().getMethod("endCall").invoke(telephony);
			}
		} catch (Exception e) {
			// not allowed on this phone
		}
	}

	/** The contact's name of that number, or "" when it is not in the contacts. */
	public static String getContactNameFromPhoneBook(Context context, String number) {
		if (number == null || number.equals("")) {
			return "";
		}
		// Uri.encode keeps characters of the number such as '+' or '#' from being read as URI
		// syntax in the lookup path.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first matching contact's name is returned, and the finally block still
				// closes the cursor after this return.
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// no access to the contacts
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
}
