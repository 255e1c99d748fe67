/*
 * Serves a fixed list of views to a ViewPager: each page's key object is the view itself, added to
 * the container when the page is created and removed when it is destroyed.
 */
package com.evnerix.haarman.listviewanimations;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of views.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private final List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Identity is enough because instantiateItem returns the view as the key.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// ViewGroup.addView throws if the view already has a parent, so each view may be shown in
		// one container at a time.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
