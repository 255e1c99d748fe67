/*
 * Shows the JPEG files found directly under the DCIM folder of external storage as pages of a
 * ViewPager. initView fills the path list before onCreate builds the adapter from it, so that
 * order has to be kept.
 */
package com.sh.xlshouhuan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPhotoActivity extends Activity {
	private ViewPager showPhoto;
	private List<String> filesToAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		initView();
		ViewpagerAdapterOne showAdapter = new ViewpagerAdapterOne(filesToAdapter, this);
		showPhoto.setAdapter(showAdapter);

		showAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Decodes the file named by the "photoPath" extra, or returns null when no file exists at that
	 * path.
	 */
	private Bitmap getPhotoPathAndBitmap() {
		String photoPath = getIntent().getStringExtra("photoPath");
		File file = new File(photoPath);
		if (file.exists()) {
			return BitmapFactory.decodeFile(photoPath);
		} else {
			return null;
		}
	}

	private void initView() {
		showPhoto = (ViewPager) findViewById(R.id.show_photo_pager);

		// The list is created before the early return, so the adapter always receives a list,
		// which may be empty.
		filesToAdapter = new ArrayList<String>();
		/*
		 * 获取当前的文件
		 */
		String path = Environment.getExternalStorageDirectory() + File.separator + "DCIM/";
		File allFiles = new File(path);
		File[] subFile = allFiles.listFiles();

		allFiles.isDirectory();

		// 目录不存在或无法读取时没有文件
		if (subFile == null) {
			return;
		}

		// The loop walks the array from last to first, so paths are added in the reverse of
		// listFiles order; subfolders are skipped.
		for (int iFileLength = subFile.length - 1; iFileLength > -1; iFileLength--) {
			if (!subFile[iFileLength].isDirectory()) {
				String filenName = subFile[iFileLength].getName();
				// 判断是否为jpg结尾
				if (filenName.trim().toLowerCase().endsWith(".jpg")) {
					filesToAdapter.add(path + filenName);
				}
			}
		}

	}

}
