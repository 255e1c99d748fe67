package com.evnerix.common_view.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

// 图片连续动画播放器
//改变View的Background属性方式


public class ViewBkgAnima {
	private List<Bitmap> mAllBmData;
	private int[] mAllDataIds;
	private int mAnimaMode;
	private int mMillisecond;
	
	private View mView;
	private int mMaxDataSize = -1;
	
	// activity
	private Activity mActivity;

	/**
	 * msg.what carries the frame index times 10000, e.g. frame 3 is sent as 30000 and decoded by
	 * the division below.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// stop() only clears the mode; the next pending message returns here and ends the
			// loop.
			if (mAnimaMode == 0 || mView == null)
				return;

			int index = msg.what / 10000;
			
			if(mAllDataIds != null) {
				mView.setBackgroundResource(mAllDataIds[index]);
			} else {
				mView.setBackgroundDrawable(new BitmapDrawable(mAllBmData.get(index)));
			}

			index++;
			// Wraps to the first frame after the last one.
			if(index == mMaxDataSize)
				index = 0;
			
			mHandler.sendEmptyMessageDelayed(index*10000, mMillisecond);
		};
	};
	
	public ViewBkgAnima(Activity act, View v) {
		mView = v;
		mActivity = act;
	}
	
	public View getView() {
		return mView;
	}

	public void start(int[] datas, int millisecond) {
		mAnimaMode = 1;
		mAllDataIds = datas;
		mMillisecond = millisecond;
		mMaxDataSize = datas.length;

		run();
	} 
	
	public void start(List<Bitmap> datas, int millisecond) {
		mAnimaMode = 1;
		mAllBmData = datas;
		// the bitmaps replace frames given by id before
		mAllDataIds = null;
		mMillisecond = millisecond;
		mMaxDataSize = datas.size();

		run();
	} 
	
	/**
	 * With empty data nothing is posted, so the background never changes. A frame still pending
	 * from an earlier start is dropped, so only one loop runs.
	 */
	private void run() {
		mHandler.removeCallbacksAndMessages(null);
		if(mMaxDataSize>0) {
			mHandler.sendEmptyMessage(0);
		}
	}

	public void stop() {
		mAnimaMode = 0;
	}
	
	
}
