/*
 * Stand-in for the phone's contacts, which Robolectric does not have: a contacts provider that
 * answers the phone-number lookup from the names put in it.
 */
package com.sh.xlshouhuan.device;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

public class PhoneContacts extends PhoneProvider {
	public static final Map<String, String> NAMES = new HashMap<String, String>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order are ignored, unlike Android's contacts provider.
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME });
		String name = NAMES.get(uri.getLastPathSegment());
		if (name != null) {
			cursor.addRow(new Object[] { name });
		}
		return cursor;
	}
}
