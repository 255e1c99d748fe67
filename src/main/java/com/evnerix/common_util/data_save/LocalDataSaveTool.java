/*
 * Stores string settings by key, either in private preferences or in an XML properties file; the
 * constructor chooses once, and read and write then branch on which store was set. Both methods
 * are synchronized on the instance.
 */
package com.evnerix.common_util.data_save;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key/value store of strings. Without a file path it keeps the values in the app's private
 * preferences; with one, in that file (format "xml"). A missing key reads as "".
 */
public class LocalDataSaveTool {
	private static final String PREFS_NAME = "local_data";
	private SharedPreferences mPrefs;
	private File mFile;
	private final Properties mProps = new Properties();

	public LocalDataSaveTool(Context ctx, String filePath, String format) {
		if (filePath == null) {
			// Comes from the application context; every instance built without a path shares the
			// one "local_data" preferences file.
			mPrefs = ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		} else {
			mFile = new File(filePath);
			try {
				InputStream in = new FileInputStream(mFile);
				try {
					// Loads the whole file into mProps once; all later reads come from memory
					// only.
					mProps.loadFromXML(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// no file yet, or it can't be read: start empty
			}
		}
	}

	public synchronized String read(String key) {
		if (mPrefs != null) {
			return mPrefs.getString(key, "");
		}
		return mProps.getProperty(key, "");
	}

	public synchronized void write(String key, String value) {
		if (value == null) {
			// A null value is kept as "", the same value that a missing key reads as.
			value = "";
		}
		if (mPrefs != null) {
			// commit writes synchronously before returning.
			mPrefs.edit().putString(key, value).commit();
			return;
		}
		// The copy in memory changes first; then every write rewrites the whole property set to
		// the file.
		mProps.setProperty(key, value);
		try {
			OutputStream out = new FileOutputStream(mFile);
			try {
				mProps.storeToXML(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// storage not writable: the value stays in memory
		}
	}
}
