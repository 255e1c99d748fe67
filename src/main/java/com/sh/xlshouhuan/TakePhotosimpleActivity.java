/*
 * Screen with a single button that asks the band to open the phone camera. A click shows a toast
 * and starts a worker thread. The thread resets a stored return flag to "0", sends the camera
 * command, waits 250 ms and checks whether the flag has become "1". It tries one more time before
 * giving up. On success it opens TakePhotoActivity; on failure it shows a toast.
 */
package com.sh.xlshouhuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixreno.cmd_message.BleCmd_TakePhone;
import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.ce_view.TakePhotoActivity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.LocalActivity;

public class TakePhotosimpleActivity extends LocalActivity {
	private TextView tvTakePhote;// 拍照

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photosimple);
		setActivityTitle(getString(R.string.paizhao_title));
		init();
	}

	private void init() {
		tvTakePhote = (TextView) findViewById(R.id.take_photo);

		tvTakePhote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ToastUtil.showShort(TakePhotosimpleActivity.this, getString(R.string.sync_keyband));
				// The waits run on a worker thread so they do not block the UI, and every toast
				// from this thread is posted back with runOnUiThread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 发送拍照指令，等待手环返回结果，失败时再重试一次
						MyGlobalConfig.getUserDataAtApp(mContext).write(MyGlobalConfig.startCameraReturnData, "0");
						new BleCmd_TakePhone().sendPhotoOrder();
						try {
							// With one retry, the longest wait before the failure toast is 2 × 250
							// = 500 ms.
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.startCameraReturnData).equals("1")) {
							// 相机启动成功
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil.showLong(mContext, getString(R.string.start_camera));

								}
							});
							Intent intent = new Intent();
							intent.setClass(TakePhotosimpleActivity.this, TakePhotoActivity.class);
							// The new-task flag goes with starting the screen from this worker
							// thread through the activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

						} else {
							// This is the second and last attempt; the flag is not reset again, so
							// a late reply to the first command also counts as success here.
							new BleCmd_TakePhone().sendPhotoOrder();
							try {
								Thread.sleep(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.startCameraReturnData).equals("1")) {
								// 相机启动成功
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ToastUtil.showLong(mContext, getString(R.string.start_camera));

									}
								});
								Intent intent = new Intent();
								intent.setClass(TakePhotosimpleActivity.this, TakePhotoActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ToastUtil.showLong(mContext, getString(R.string.start_camera_failed));

									}
								});

							}

						}
					}
				}).start();

			}
		});

	}

}
