/*
 * Runs a camera screen that takes a photo from the on-screen shutter button or from a broadcast
 * sent by the band, and tells the band when the camera closes and when each capture ends. The
 * surface callbacks own the camera: surfaceCreated opens and starts it through startCamera, and
 * surfaceDestroyed releases it. isPreview, which onStop clears, decides whether startCamera opens
 * a new camera. A capture runs as autofocus, then takePicture, then myJpegCallback, which decodes
 * and saves the JPEG on a worker thread. mHandler shows the thumbnail and restarts the preview on
 * the main thread, and fileName keeps the last saved path for the thumbnail click.
 */
package com.sh.xlshouhuan.ce_view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixreno.cmd_message.BleCmd_TakePhone;
import com.ixreno.cmd_message.BleNotifyParse;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.ShowPhotoActivity;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照
 */
public class TakePhotoActivity extends LocalActivity {

	private static final String TAG = TakePhotoActivity.class.getName();
	private SurfaceHolder mSurfaceHolder;
	private ImageView kuaimen;
	private ImageView lookPhoto;
	private int screenWidth;
	private int screenHeight;

	private SurfaceView mSurfaceView;
	private ImageButton takeOnePhoto;
	private Camera mCamera;
	/**
	 * True once startCamera has set up a camera; while it is true startCamera opens none, and
	 * onStop clears it.
	 */
	private boolean isPreview = false;
	
	/** 文件路径 */
	private String fileName;

	@Override
	protected void onDestroy() {
		// Ends the method trace that onCreate starts with Debug.startMethodTracing.
		Debug.stopMethodTracing();
		super.onDestroy();
		TLog.i(TAG, "--------onDestroy");
		// Pairs with the registerReceiver in onCreate; after this the band's shutter broadcasts no
		// longer reach the screen.
		unregisterReceiver(myBroadcast);
		/**发送关闭相机的指令给手环*/
		BleCmd_TakePhone ble = new BleCmd_TakePhone();
		ble.sendCloseTheCamera();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.startMethodTracing();
		super.onCreate(savedInstanceState);

		// myBroadcast turns each TAKEPHOTO_BROAD action into a shutter press.
		IntentFilter filter = new IntentFilter(BleNotifyParse.TAKEPHOTO_BROAD);
		registerReceiver(myBroadcast, filter);

		TLog.i(TAG, "--------onCreate");

		setContentView(R.layout.activity_take_photo);
		setActivityTitle(getString(R.string.paizhao_title));
		setActivityTitleBkColor(R.color.take_photo_pager);

		WindowManager wm = this.getWindowManager();

		Display mDisplay = wm.getDefaultDisplay();
		DisplayMetrics mMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mMetrics);
		// Screen size in pixels, which startCamera later uses for both the preview size and the
		// picture size.
		screenWidth = mMetrics.widthPixels;
		screenHeight = mMetrics.heightPixels;

		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				TLog.i(TAG, "--------surfaceDestroyed");
				// Stops and releases an open camera, also when onStop has already cleared isPreview;
				// clearing mCamera lets the next surfaceCreated open a new camera.
				if (mCamera != null) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				startCamera();
				TLog.i(TAG, "--------surfaceCreated");
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				TLog.i(TAG, "--------surfaceChanged");
			}
		});

		takeOnePhoto = (ImageButton) findViewById(R.id.take_one_photo);
		takeOnePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays off until the capture ends, either in myJpegCallback or on a failed focus,
				// so neither a second tap nor a band broadcast can start another capture in the
				// meantime.
				takeOnePhoto.setClickable(false);
				captureaa(mSurfaceView);
			}
		});

		lookPhoto = (ImageView) findViewById(R.id.look_photo);
		lookPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TLog.i("", "查看照片。。。");
				
				Intent intent = new Intent();
				// This is the last path set by getFileName; it is null before the first capture
				// and after a failed save.
				intent.putExtra("photoPath", fileName);
				intent.setClass(TakePhotoActivity.this, ShowPhotoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		kuaimen = (ImageView) findViewById(R.id.kuaimen_ic);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		TLog.i(TAG, "--------onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TLog.i(TAG, "--------onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		TLog.i(TAG, "--------onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		TLog.i(TAG, "--------onStop");
		// surfaceDestroyed has already released the camera, so clearing this lets the next
		// surfaceCreated open it again.
		isPreview = false;
	}


	protected void startCamera() {
		if (!isPreview) {
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
		}

		if (mCamera != null && !isPreview) {
			try {

				Camera.Parameters parameters = mCamera.getParameters();
				/* 预览图片大小 */
				parameters.setPreviewSize(screenWidth, screenHeight);
				/* 设置Preview每秒帧数的范围 */
				parameters.setPreviewFpsRange(4, 10);
				/* 设置照片格式 */
				parameters.setPictureFormat(ImageFormat.JPEG);
				// Sets the JPEG quality through its raw string key, on a 0 to 100 scale.
				parameters.set("jpeg-quality", 85);
				/* 设置照片大小 */
				parameters.setPictureSize(screenWidth, screenHeight);
				// Turns the preview display by 90 degrees before the preview starts.
				setDisplay(parameters, mCamera);

				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is set even when setup threw, so startCamera does not try again until onStop
			// clears it.
			isPreview = true;
		}

	}

	/** 对焦回调 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				TLog.i(TAG, "当前线程3：" + Thread.currentThread().getName());
				// The shutter and raw callbacks are empty; only myJpegCallback acts on the result.
				camera.takePicture(new Camera.ShutterCallback() {

					@Override
					public void onShutter() {

					}
				}, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
					}
				}, myJpegCallback);
			} else {
				// No picture without focus: the shutter is put back for another try.
				kuaimen.setVisibility(View.GONE);
				takeOnePhoto.setClickable(true);
			}
		}
	};

	/**
	 * Created on the main thread together with the activity, so handleMessage and the runnables
	 * posted here run on that thread; for what 0, obj carries the decoded bitmap, or null after a
	 * failed save.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				lookPhoto.setImageBitmap((Bitmap) msg.obj);
				lookPhoto.setBackgroundColor(getResources().getColor(R.color.black));
				break;
			}
		};
	};

	Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(final byte[] data, final Camera camera) {

			// The shutter is reset before the slow decode and save begin.
			kuaimen.setVisibility(View.GONE);
			takeOnePhoto.setClickable(true);

			new Thread(new Runnable() {
				@Override
				public void run() {

					// Decoding and saving run off the main thread; the bitmap is shown first and
					// written afterwards.
					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = bmp;
					mHandler.sendMessage(msg);

					// getFileName also stores the path in the field that the thumbnail click
					// reads; this local name shadows that field.
					String fileName = getFileName();

					if (fileName != null) {
						File mFile = new File(fileName);
						try {
							TLog.i(TAG, "当前线程5：" + Thread.currentThread().getName());
							FileOutputStream fileOutputStream = new FileOutputStream(
									mFile);
							// The decoded bitmap is re-encoded at quality 100, so the saved file
							// does not hold the camera's own bytes.
							bmp.compress(Bitmap.CompressFormat.JPEG, 100,
									fileOutputStream);
							fileOutputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							// Nothing was saved: no thumbnail and no path to view.
							mHandler.obtainMessage(0, null).sendToTarget();
							TakePhotoActivity.this.fileName = null;
						}
						BleCmd_TakePhone ble = new BleCmd_TakePhone();
						// The band is told the capture is over whether the save succeeded or
						// failed.
						ble.sendTakePhotoOver();
						
						// Preview stops after takePicture; it must be restarted before the next
						// capture, on the main thread and only while the screen still holds the camera.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Skips the restart if surfaceDestroyed has released this camera
								// or a different camera was opened in the meantime.
								if (mCamera == camera) {
									camera.stopPreview();
									camera.startPreview();
									isPreview = true;
								}
							}
						});
					}
				}
			}).start();
		}
	};

	protected String getFileName() {
		// 判断是否存在sd卡
		String sdState = android.os.Environment.getExternalStorageState();
		// A missing card is only logged; the path is still built and returned.
		if (!sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			TLog.i("", "当前手机没有sd卡");
		}


		// Names have a resolution of one second, so two saves within the same second get the same
		// name and the later file replaces the earlier one.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());
        fileName = Environment.getExternalStorageDirectory() + File.separator + "DCIM"
                + File.separator + sdf.format(new Date()) + ".JPG";
        TLog.i("", "当前照片路径：：" + fileName);
		return fileName;
	}

	public void captureaa(View source) {
		if (null != mCamera) {
			// kuaimen stays visible while focus and capture run; autoFocusCallback or
			// myJpegCallback hides it again.
			kuaimen.setVisibility(View.VISIBLE);
			
			// autoFocus is started from a new thread, and its result arrives in autoFocusCallback.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					/**开启对焦*/
					mCamera.autoFocus(autoFocusCallback);
				}
			}).start();
		}
	}

	private void setDisplay(Camera.Parameters parameters, Camera camera) {
		// Build.VERSION.SDK is the API level as a string; Camera.setDisplayOrientation exists from
		// level 8 and is looked up by reflection, so the class also loads on older levels.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			try {
				Method showMethod = camera.getClass().getDeclaredMethod(
						"setDisplayOrientation", new Class[] { int.class });

				if (showMethod != null) {
					showMethod.invoke(camera, new Object[] { Integer
							.valueOf(90) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**广播接收者*/
	BroadcastReceiver myBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The band's shutter is the button's: a capture still running is left to finish.
			if (takeOnePhoto.isClickable()) {
				// performClick runs the button's listener, the same path as a tap.
				takeOnePhoto.performClick();
			}
		}
	};
}
