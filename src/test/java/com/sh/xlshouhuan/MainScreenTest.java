/*
 * Checks the main screen's navigation after a fresh app with Bluetooth available: the two-page
 * pager and its page dots, the side menu toggle, the more popup that opens history and trends, the
 * exit dialog and key handling, and imperial distance display. setUp builds the screen and idles
 * the main looper so that queued work is done before each test. A test that changes stored
 * settings builds a new screen after writing them.
 */
package com.sh.xlshouhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnerix.common_view.SlideMenu;
import com.sh.xlshouhuan.hp_view.HistoryDataActivity;
import com.sh.xlshouhuan.hp_view.TrendDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs posted main-thread work so that the views hold their initial state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the resource id the dot's drawable was created from, so the page indicator can be
	 * compared with R.drawable values.
	 */
	private int dot(int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Only a down event is sent; the popup entries act on it without an up.
	 */
	private static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void opensOnPageAAndSwipesToPageB() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(main.findViewById(R.id.yd_start).isShown());
		// After idling, page B's dot uses page_now and page A's uses page_non.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.page_now, dot(R.id.hp_page_b));
		assertEquals(R.drawable.page_non, dot(R.id.hp_page_a));
	}

	@Test
	public void menuButtonOpensTheSideMenuWithTheProfile() {
		SlideMenu menu = (SlideMenu) main.findViewById(R.id.slide_menu);
		assertTrue(menu.isMainScreenShowing());
		// The same button opens and closes the menu; while open it shows the default nickname and
		// the device entry.
		main.findViewById(R.id.hp_title_bar_menu_btn).performClick();
		assertFalse(menu.isMainScreenShowing());
		assertEquals(main.getString(R.string.ce_nike_name_val_def),
				((TextView) main.findViewById(R.id.ce_nike_name_val)).getText().toString());
		assertTrue(main.findViewById(R.id.device_connect).isShown());
		main.findViewById(R.id.hp_title_bar_menu_btn).performClick();
		assertTrue(menu.isMainScreenShowing());
	}

	@Test
	public void morePopupOpensHistoryAndTrend() {
		main.findViewById(R.id.hp_title_bar_menu_more).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Each popup entry starts its screen; the popup is looked up again after the second click
		// on the more button.
		touch(popup.getContentView().findViewById(R.id.history_data));
		assertEquals(HistoryDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.hp_title_bar_menu_more).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		touch(popup.getContentView().findViewById(R.id.trend_data));
		assertEquals(TrendDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitAsksFirstAndBackGoesHome() {
		main.findViewById(R.id.exit_app).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(main.getString(R.string.exit_mistep), shadowOf(ask).getMessage().toString());

		// Back starts the home screen instead of finishing the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
		// other keys, such as the volume keys, are left to the system
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void aLongDistanceInImperialUnitsShowsInYards() {
		// The unit setting and today's row are written before a new main screen is built, because
		// the screen reads them when it is created.
		com.sh.xlshouhuan.localconfig.MyGlobalConfig.getUserDataAtApp(main).write(
				com.sh.xlshouhuan.localconfig.MyGlobalConfig.METRICORBRITISH, com.sh.xlshouhuan.localconfig.MyGlobalConfig.BRITISH);
		com.sh.xlshouhuan.db_entities.LocalDataBaseUtils.getInstance(main).updateBaitianData(
				com.sh.xlshouhuan.localutils.DateUtils.getTodayNYR2Str(null), 5000, 3500, 200, 3600);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// 3828 is the distance value 3500 shown in yards: 3500 / 0.9144 ≈ 3827.6, rounded to 3828,
		// and the unit label switches to ma_mileage.
		assertEquals("3828", ((TextView) main.findViewById(R.id.baitian_zlc_val)).getText().toString());
		assertEquals(main.getString(R.string.ma_mileage), ((TextView) main.findViewById(R.id.mileage)).getText().toString());
	}
}
