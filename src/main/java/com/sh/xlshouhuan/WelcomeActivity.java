/*
 * Startup screen built on stWelcomeActivity. Before super.onCreate runs, it fills an stInitInfo
 * with the layout, pager and page-indicator ids. It treats an empty PF_isInited value as a first
 * launch and shows one welcome page with a next button; otherwise it shows a splash page and moves
 * on after a delay. Every path ends in startNextActivity. That method opens NextEnterActivity when
 * the stored nickname is empty and MainActivity otherwise, then closes this screen.
 */
package com.sh.xlshouhuan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.evnerix.common_util.mag_activity.ActivityStack;
import com.evnerix.common_view.welcome.WelcomePageView;
import com.evnerix.common_view.welcome.stInitInfo;
import com.evnerix.common_view.welcome.stWelcomeActivity;

public class WelcomeActivity extends stWelcomeActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "WelcomeActivity";
	private boolean isFirstOpen;
	stInitInfo info = new stInitInfo();
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 初始化Global全局
		MyGlobalConfig.globalInit(this);

		// info is fully filled and passed to initInfo before the base class's onCreate runs.
		init();
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().add(this);

		long min=1440000000l;
		DateUtils.getFormart_HH_MM(min);
	}


	private void init() {

		info.welcome_main_id = R.layout.welcome;
		info.welcome_view_pager = R.id.whatsnew_viewpager;

		// Five indicator ids are registered even though each branch below builds only one page.
		info.pages_point_view_id = new int[5];
		info.pages_point_view_id[0] = R.id.page0;
		info.pages_point_view_id[1] = R.id.page1;
		info.pages_point_view_id[2] = R.id.page2;
		info.pages_point_view_id[3] = R.id.page3;
		info.pages_point_view_id[4] = R.id.page4;

		// 字符串为空才需要欢迎页面，否则直接进入
		isFirstOpen = MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.PF_isInited).equals("");
		LayoutInflater mLi = LayoutInflater.from(this);

		if (isFirstOpen) {
			info.current_pages_count = 1;
			info.welcome_allview = new View[info.current_pages_count];
			View view = null;

			view = mLi.inflate(R.layout.welcome_p0, null);
			info.welcome_allview[0] = view;

			ImageView next = (ImageView) view.findViewById(R.id.welcome_next_step);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startNextActivity();

				}
			});

		} else {
			info.current_pages_count = 1;
			info.welcome_allview = new View[info.current_pages_count];
			View myView = mLi.inflate(R.layout.splash_pager, null);
			info.welcome_allview[0] = myView;
			// 显示启动页后延时进入下一个页面
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startNextActivity();
				}
			}, 800);
		}
		// The callbacks given to the base class are empty, so navigation relies only on the
		// listeners set in this class.
		initInfo(info, isFirstOpen, new ViewEndCallback() {
			@SuppressWarnings("unused")
			@Override
			public void viewOnClick(int viewId) {

			}

			@Override
			public void startAnim() {
			}

			@Override
			public void startActivity() {

			}
		});
	}

	@Override
	protected void onResume() {
		// 首次打开时，欢迎页结束后进入下一个页面
		if (isFirstOpen) {
			// The end-of-pages callback is attached only on first launch, and before
			// super.onResume.
			getViewPager().setWelcomeViewPageEndCallback(new WelcomePageView.WelcomeViewPageEndCallback() {

				@Override
				public void action() {
					// 跳转活动
					startNextActivity();
				}

			});

		}
		super.onResume();
	}

	public void startNextActivity() {
		String nick = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.nickName);
		// A null nickname fails this test and goes to MainActivity; only an empty string leads to
		// NextEnterActivity, for example "" → NextEnterActivity and "Tom" → MainActivity.
		if (nick != null && nick.equals("")) {
			MyGlobalConfig.getUserDataAtApp(mContext).write(MyGlobalConfig.PF_isInited, "false");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(WelcomeActivity.this, NextEnterActivity.class);
			WelcomeActivity.this.startActivity(intent);
			// onBackPressed closes the welcome screen so that back from the next screen does not
			// return here.
			WelcomeActivity.this.onBackPressed();
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(WelcomeActivity.this, MainActivity.class);
			WelcomeActivity.this.startActivity(intent);
			WelcomeActivity.this.onBackPressed();
		}
	}

}
