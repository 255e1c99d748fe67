/*
 * Shows one image file per ViewPager page. Each page is built as an ImageView when the pager asks
 * for it and removed when the pager drops it. Every file is first measured, then decoded at a
 * power-of-two reduction so that its longer side is at most MAX_SIZE.
 */
package com.sh.xlshouhuan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of photos, one image file a page.
 */
public class ViewpagerAdapterOne extends PagerAdapter {
	/** Photos are read at most this wide or high, in pixels. */
	private static final int MAX_SIZE = 1280;
	/**
	 * The list is held as given, so the pager sees changes to it only after notifyDataSetChanged.
	 */
	private final List<String> mPaths;
	private final Context mContext;

	public ViewpagerAdapterOne(List<String> paths, Context context) {
		mPaths = paths;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only reads the picture's size into outWidth and
		// outHeight and returns no bitmap.
		BitmapFactory.decodeFile(mPaths.get(position), options);
		options.inSampleSize = 1;
		// Doubles the sample size until the longer side fits: a 4000x3000 photo checks 4000, 2000,
		// then 1000, so it is read at 1/4 as 1000x750; an unreadable file leaves the size at -1
		// and the factor at 1.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		image.setImageBitmap(BitmapFactory.decodeFile(mPaths.get(position), options));
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged instead of
		// keeping the old ones.
		return POSITION_NONE;
	}
}
