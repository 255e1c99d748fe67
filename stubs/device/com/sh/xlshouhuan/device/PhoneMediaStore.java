/*
 * Stand-in for the phone's media store, which Robolectric does not have: it scans the files that
 * Android hands it (a file:// camera output of an app that targets an SDK below 30) into content
 * Uris of its own, and opens those Uris on their files, so that a camera app writes the picture
 * where the app asked for it.
 */
package com.sh.xlshouhuan.device;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PhoneMediaStore extends PhoneProvider {
	private final List<String> files = new ArrayList<String>();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		if (!files.contains(arg)) {
			files.add(arg);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), files.indexOf(arg) + 1));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int index = (int) ContentUris.parseId(uri) - 1;
		if (index < 0 || index >= files.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(files.get(index)), ParcelFileDescriptor.parseMode(mode));
	}
}
