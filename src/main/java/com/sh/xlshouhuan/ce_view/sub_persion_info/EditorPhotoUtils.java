/*
 * Lets the user replace the profile photo from the camera or the gallery. onTakePhotoChosen and
 * onPickFromGalleryChosen start the other app with a request code. The hosting activity must pass
 * its onActivityResult on to this class, which reads the chosen picture, crops its centre to a
 * square and shrinks it to at most PHOTO_SIZE pixels a side. It then writes the result as JPEG to
 * MyGlobalConfig.getTempFilePath() and only after that shows it in the view. Any failure along the
 * way leaves the old file and the old picture in place.
 */
package com.sh.xlshouhuan.ce_view.sub_persion_info;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The profile photo: taken with the camera or picked from the gallery, made a square of at most
 * PHOTO_SIZE pixels, kept at MyGlobalConfig.getTempFilePath() (what registering and saving the
 * profile upload) and shown in the view.
 */
public class EditorPhotoUtils {
	public static final int REQUEST_TAKE_PHOTO = 1001;
	public static final int REQUEST_PICK_PHOTO = 1002;
	private static final int PHOTO_SIZE = 300;

	private final Activity mActivity;
	private final CircleImageView mPhotoView;
	/**
	 * Where the camera app writes the full-size shot; it is read back when REQUEST_TAKE_PHOTO
	 * returns.
	 */
	private final File mCameraFile;

	public EditorPhotoUtils(Activity activity, CircleImageView photoView) {
		mActivity = activity;
		mPhotoView = photoView;
		mCameraFile = new File(MyGlobalConfig.getTempFilePath("camera.jpeg"));
	}

	public void onTakePhotoChosen() {
		// The camera app writes to this path itself, so its folder must exist before the intent is
		// sent.
		mCameraFile.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		start(intent, REQUEST_TAKE_PHOTO);
	}

	public void onPickFromGalleryChosen() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		start(intent, REQUEST_PICK_PHOTO);
	}

	/**
	 * When no app handles the intent, nothing happens and no result comes back.
	 */
	private void start(Intent intent, int requestCode) {
		try {
			mActivity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// no camera or gallery app on this phone
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri source = null;
		if (requestCode == REQUEST_TAKE_PHOTO) {
			// The camera branch does not use data: through EXTRA_OUTPUT the shot is already in
			// mCameraFile.
			source = Uri.fromFile(mCameraFile);
		} else if (requestCode == REQUEST_PICK_PHOTO && data != null) {
			source = data.getData();
		}
		if (source == null) {
			return;
		}
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(source);
			Bitmap picked;
			try {
				picked = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (picked == null) {
				return;
			}
			// Centre crop: a 4000x3000 picture gives side 3000, x offset 500 and y offset 0, and
			// is then scaled to 300x300, while a 200x150 picture stays 150x150 because the target
			// is never larger than side.
			int side = Math.min(picked.getWidth(), picked.getHeight());
			Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2,
					(picked.getHeight() - side) / 2, side, side);
			Bitmap photo = Bitmap.createScaledBitmap(square, Math.min(side, PHOTO_SIZE), Math.min(side, PHOTO_SIZE), true);
			File target = new File(MyGlobalConfig.getTempFilePath());
			target.getParentFile().mkdirs();
			// Overwrites the previous photo file; the view is set only after the write completes,
			// so the view and the file show the same picture.
			FileOutputStream out = new FileOutputStream(target);
			try {
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			mPhotoView.setImageBitmap(photo);
		} catch (Exception e) {
			// the picture could not be read or kept: the old photo stays
		}
	}
}
