/*
 * Base activity for a welcome screen that is either a swipeable pager with dot indicators or a
 * single-page transition. A subclass supplies an stInitInfo and a ViewEndCallback through initInfo
 * before onCreate runs, because onCreate reads both to choose which layout path to build. In
 * transition mode, delayed handler messages drive the callback. In pager mode, the page listener
 * updates the indicator images and tells WelcomePageView when the last page is showing.
 */
package com.evnerix.common_view.welcome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evnerix.common_util.ProbationLife;
import com.evnerix.common_util.mag_activity.IActivity;

import java.util.ArrayList;

public class stWelcomeActivity extends IActivity{
	/**
	 * Hooks run by the handler: startAnim on message 1 and startActivity on message 0.
	 */
	public interface ViewEndCallback{
		public abstract void startActivity();
		public abstract void startAnim();
		public abstract void viewOnClick(int v);
	}
	protected stInitInfo mInitInfo;
	private WelcomePagerAdapter mPagerAdapter;
	private WelcomePageView mViewPager;
	private ImageView[] mPages;
	private boolean mIsFirstOpen;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				mViewEndCallback.startActivity();
				break;
			case 1:
				mViewEndCallback.startAnim();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private ViewEndCallback mViewEndCallback;
	int mCurrentViewPage = 0; 
	/**
	 * Throws IllegalStateException when ProbationLife.checkTimeLife() returns true. Otherwise it
	 * stores the settings and returns 0.
	 */
	public int initInfo(stInitInfo info, boolean isFirstOpen, ViewEndCallback cb){
		if(ProbationLife.checkTimeLife()){
			throw new IllegalStateException("程序使用权限校验失败！请联系开发者");
		}
	
		mInitInfo = info;
		mIsFirstOpen = isFirstOpen;
		mViewEndCallback = cb;
		return 0;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, which both load paths call next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(mIsFirstOpen){
			loadViewPager();
		}else{
			loadTransitionView();
		}
	}
	
	private void loadTransitionView(){
		// Forces a single indicator, so pages_point_view_id needs at least one entry, and that
		// indicator is hidden.
		mInitInfo.current_pages_count = 1;
		this.setContentView(mInitInfo.welcome_main_id);
		mViewPager = (WelcomePageView) findViewById(mInitInfo.welcome_view_pager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPages = new ImageView[mInitInfo.current_pages_count];
		for (int i = 0; i < mInitInfo.current_pages_count; i++) {
			mPages[i] = (ImageView) findViewById(mInitInfo.pages_point_view_id[i]);
			mPages[i].setVisibility(View.GONE);
		}
		if(mInitInfo.welcome_allview != null){
			int length = mInitInfo.welcome_allview.length;
			// only the first page is shown in the transition view
			length = 1;
			ArrayList<View> views = new ArrayList<View>();
			for (int i = 0; i < length; i++) {
				views.add(mInitInfo.welcome_allview[i]);
			}
			mPagerAdapter = new WelcomePagerAdapter(views);
			mViewPager.setAdapter(mPagerAdapter);
			// startAnim fires after 100 ms and startActivity after 1500 ms. Neither is posted when
			// welcome_allview is null.
			mHandler.sendEmptyMessageDelayed(1, 100);
			mHandler.sendEmptyMessageDelayed(0, 1500);
		}
		
	}
	private void loadViewPager(){
		this.setContentView(mInitInfo.welcome_main_id);
		mViewPager = (WelcomePageView) findViewById(mInitInfo.welcome_view_pager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Each of the current_pages_count indicators needs a matching id in pages_point_view_id.
		mPages = new ImageView[mInitInfo.current_pages_count];
		for (int i = 0; i < mInitInfo.current_pages_count; i++) {
			mPages[i] = (ImageView) findViewById(mInitInfo.pages_point_view_id[i]);
		}
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < mInitInfo.welcome_allview.length; i++) {
			views.add(mInitInfo.welcome_allview[i]);
		}
		mPagerAdapter = new WelcomePagerAdapter(views);
		mViewPager.setAdapter(mPagerAdapter);
	}
	/**
	 * Advances one page from the index kept in sync by the listener.
	 */
	protected void moveToNextPage(){
		mCurrentViewPage ++;
		mViewPager.setCurrentItem(mCurrentViewPage);
	}
	protected WelcomePageView getViewPager(){
		return mViewPager;
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{ 
		@Override
		public void onPageSelected(int page) {
			mCurrentViewPage = page;
			// With 4 pages, selecting page 3 marks the view as on its last page, so a further left
			// drag fires its end callback.
			if(mPagerAdapter.getCount() - 1 == mCurrentViewPage){
				mViewPager.setLastPage(true);
			}else{
				mViewPager.setLastPage(false);
			}
			if(mInitInfo.pages_point_select_image != null){
				for (int i = 0; i < mInitInfo.current_pages_count; i++) {
					if(i == page){
						// pages_point_select_image holds two drawable ids: index 1 for the
						// selected dot and index 0 for the others.
						mPages[i].setImageDrawable(getResources().getDrawable(mInitInfo.pages_point_select_image[1]));
					}else{
						mPages[i].setImageDrawable(getResources().getDrawable(mInitInfo.pages_point_select_image[0]));
					}
				}
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) { 
		}
		@Override
		public void onPageScrollStateChanged(int arg0) { 
		}
	}
}
