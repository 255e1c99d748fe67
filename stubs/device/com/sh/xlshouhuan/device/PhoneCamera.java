/*
 * Stand-in for the phone's camera, which Robolectric only records: it focuses at once (the answer
 * comes on the main thread, as the camera's looper gives it), or fails to while a test sets
 * focusFails, and takes a real JPEG picture of a plain grey scene.
 */
package com.sh.xlshouhuan.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
	@RealObject
	private Camera camera;
	/** Set by a test: focusing fails, as in the dark. */
	public static boolean focusFails;

	@Implementation
	@Override
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onAutoFocus(!focusFails, camera);
			}
		});
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		Bitmap scene = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.GRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scene.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (jpeg != null) {
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
