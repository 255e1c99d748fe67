/*
 * Renders the activity's whole window into a bitmap and writes it as a PNG to a fixed path,
 * replacing any earlier picture. The constructor keeps nothing, so the activity is passed again to
 * takeshotScreen.
 */
package com.sh.xlshouhuan.localutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sh.xlshouhuan.localconfig.MyGlobalConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a picture of the screen into SHOT_FILE, where the share screen reads it.
 */
public class ShotScreenForShare {
	public static final String SHOT_FILE = MyGlobalConfig.SDCARD_DATA_ROOT_DIR + File.separator + "share_shot.png";

	public ShotScreenForShare(Activity activity) {
	}

	/** @return whether the picture was written */
	public boolean takeshotScreen(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Before layout the window has no size and no bitmap can be made, so nothing is written.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			File file = new File(SHOT_FILE);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Runs on every path, after a write or after a failure.
			bitmap.recycle();
		}
	}
}
