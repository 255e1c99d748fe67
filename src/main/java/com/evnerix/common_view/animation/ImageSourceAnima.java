/*
 * Plays a looped frame animation on an ImageView, using frames given either as drawable resource
 * ids or as bitmaps. start stores the frames and the delay, and run posts the message for frame 0.
 * Each handler message carries its frame index in what; handling it shows that frame and posts the
 * next index after the delay. The loop therefore drives itself until stop clears the mode.
 */
package com.evnerix.common_view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

// 图片连续动画播放器
// 通过setImageResource的方式

public class ImageSourceAnima {
    private List<Bitmap> mAllBmData;
    private Integer[] mAllDataIds;
    /**
     * Nonzero while playing: start sets it to 1 and stop sets it to 0, which makes the next queued
     * message return without posting another.
     */
    private int mAnimaMode;
    private int mMillisecond;

    private ImageView mImageView;
    /**
     * Frame count; the index wraps back to 0 when it reaches this value.
     */
    private int mMaxDataSize = -1;

    // 上下文
    private Context mContext;

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructs this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mAnimaMode == 0 || mImageView == null)
                return;

            int index = msg.what;

            // Resource ids win whenever they are set; the bitmap start clears them so that its
            // frames are used.
            if (mAllDataIds != null) {
                mImageView.setImageResource(mAllDataIds[index]);
            } else {
                mImageView.setImageBitmap(mAllBmData.get(index));
            }

            index++;
            // With 3 frames, the shown indices run 0, 1, 2, 0, 1 and so on.
            if (index == mMaxDataSize)
                index = 0;

            // The delay between frames is in milliseconds.
            mHandler.sendEmptyMessageDelayed(index, mMillisecond);
        };
    };

    public ImageSourceAnima(Context act, ImageView v) {
        mImageView = v;
        mContext = act;
    }

    public ImageView getView() {
        return mImageView;
    }

    /**
     * datas must not be null; an empty array starts nothing.
     */
    public void start(Integer[] datas, int millisecond) {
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
     * With empty data nothing is posted, so no frame is shown. A frame still pending from an
     * earlier start is dropped, so only one loop runs.
     */
    private void run() {
        mHandler.removeCallbacksAndMessages(null);
        if (mMaxDataSize > 0) {
            mHandler.sendEmptyMessage(0);
        }
    }

    public void stop() {
        // The message already queued stays and returns without effect when handled. A later start
        // removes it before posting frame 0.
        mAnimaMode = 0;
    }

    // 停止播放, 并且将视图Gone
    public void stopAndHide() {
        mAnimaMode = 0;
        mImageView.setVisibility(View.GONE);
    }
}
