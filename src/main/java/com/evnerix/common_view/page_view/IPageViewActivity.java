/*
 * A FragmentActivity base class that shows a ViewPager of fragments with a TabPageIndicator,
 * driven by an array of ViewActivity entries. The subclass supplies the layout and the entries
 * through config, and the view ids through config2. onCreate sets the content view and builds an
 * empty adapter. onResume finds the views, binds them and posts a delayed refresh. The handler
 * then fills the fragment list from the entries and refreshes both the adapter and the indicator.
 */
package com.evnerix.common_view.page_view;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

/**只需要实现定制过iConfigBeforCreate、iConfigBeforResume这两个接口的页面布局xml、
 * TAB子Fragment类class即可.
 * 内部的实现样式也实现了TabPageIndicator.OnChangeTabStyle自定义的标题栏UI样式
 * */
public abstract class IPageViewActivity extends FragmentActivity {

	public static final String TAG = "ITabViewActivity";

	/**
	 * Message code for the delayed refresh that onResume posts.
	 */
	private static final int REFLASH_UI = 2;
	
	//Activity事件的Intent数据传递，通过getView启动Activity并取得其视图
	private LocalActivityManager mActivityManager;

	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private Context mContext;
	
	//------------To set-----------------------
	// 需要用Fragment类基础
	private ArrayList<Fragment> mFragmentsList = new ArrayList<Fragment>();
	private MainPagerAdapter mMainPagerAdapter;
	
	/**
	 * False by default, so the window requests FEATURE_NO_TITLE unless config passes true.
	 */
	private boolean bIsNeedTitle = false;
	
	private int main_xml_resId = 0;
	private int view_page_resId = 0;
	private int indicator_tab_resId = 0;
	
	private ViewActivity[] mContents = null;
	
	/**
	 * The title flag is read at the start of onCreate, before iConfigBeforCreate, so it only takes
	 * effect if set before that point; the layout id is read after iConfigBeforCreate.
	 */
	public void config(int main_xml_id, ViewActivity[] content, boolean b) {
		main_xml_resId = main_xml_id;
		mContents = content;
		bIsNeedTitle = b;
	}
	
	/**
	 * Both ids are looked up in onResume after iConfigBeforResume; note the indicator id comes
	 * first.
	 */
	public void config2(int indicator_tab_id, int view_page_id) {
		view_page_resId = view_page_id;
		indicator_tab_resId = indicator_tab_id;
	}
	//------------To set-----------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to happen before setContentView.
		if (false == bIsNeedTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		iConfigBeforCreate();

		setContentView(main_xml_resId);
		
		mContext = this;

		mActivityManager = new LocalActivityManager(this, true);
		mActivityManager.dispatchCreate(savedInstanceState);
		// The adapter starts with an empty list, so getCount is 0 until the handler fills it.
		mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		iConfigBeforResume();

		mTabPageIndicator = (TabPageIndicator) findViewById(indicator_tab_resId);

		mViewPager = (ViewPager) findViewById(view_page_resId);
		mViewPager.setAdapter(mMainPagerAdapter);

		mTabPageIndicator.setViewPager(mViewPager);
		
		// The hasMessages check keeps a second refresh from being queued if onResume runs again
		// within 100 ms.
		if (false == mHandler.hasMessages(REFLASH_UI)) {
			mHandler.sendEmptyMessageDelayed(REFLASH_UI, 100);
		}
	}

	/**
	 * mTabPageIndicator is only assigned in onResume, so this must be called after it.
	 */
	public void setOnChangeTabStyle(TabPageIndicator.OnChangeTabStyle change) {
		mTabPageIndicator.setOnChangeTabStyle(change);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFLASH_UI:
				//One to many
				if (0 == mFragmentsList.size()) {
					for (int i = 0; i < mContents.length; i++) {
						mFragmentsList.add(mContents[i].obj);
					}
				}
				
				//刷新
				mMainPagerAdapter.notifyDataSetChanged();
				mTabPageIndicator.notifyDataSetChanged();
				break;
			}
		}
	};

	public abstract void iConfigBeforCreate();

	public abstract void iConfigBeforResume();

	class MainPagerAdapter extends FragmentPagerAdapter implements
			TabPageIndicator.IconPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return (null == mFragmentsList) ? 0 : mFragmentsList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position wraps by entry count: with 3 entries, position 4 uses entry 1. The resource
			// string is uppercased.
			return (null == mContents) ? null : mContext.getString(
					mContents[position % mContents.length].titleId)
					.toUpperCase();
		}

		@Override
		public int getIconResId(int index) {
			return (null == mContents) ? 0
					: mContents[index % mContents.length].titleIconId;
		}

		@Override
		public Fragment getItem(int position) {
			// Indexes the list directly, unlike titles and icons, which wrap.
			return (null == mFragmentsList || mFragmentsList.size() == 0) ? null
					: mFragmentsList.get(position);
		}
	}

	/**
	 * One tab: title string resource, icon resource and the fragment it shows.
	 */
	public class ViewActivity {
		public int titleId = 0;
		public int titleIconId = 0;
		public Fragment obj;
	}

	/**
	 * Starts the activity under id in the local manager and returns its window's decor view.
	 */
	private View getView(String id, Intent intent) {
		return mActivityManager.startActivity(id, intent).getDecorView();
	}
	
}
