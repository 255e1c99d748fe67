/*
 * Shows the given welcome page views through ViewPagerAdapter, adding no behaviour of its own.
 */
package com.evnerix.common_view.welcome;

import android.view.View;

import com.evnerix.haarman.listviewanimations.ViewPagerAdapter;

import java.util.List;

/**
 * Pager over the welcome pages.
 */
public class WelcomePagerAdapter extends ViewPagerAdapter {
	public WelcomePagerAdapter(List<View> views) {
		super(views);
	}
}
