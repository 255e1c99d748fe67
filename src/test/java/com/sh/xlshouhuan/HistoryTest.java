/*
 * Checks the history, trend and target screens against rows written straight into the local
 * database before each test: two days of daytime totals, one band session of unknown type with
 * per-minute heart rates and step speeds, and last night's sleep with heart rates. Each test
 * builds a screen with Robolectric, drives it with clicks, pager changes or seek bars, and reads
 * back shown text, list counts, started intents or stored records. The sleep chart test draws the
 * view into a bitmap and scans its pixels. The target test hands the target screen's result back
 * into the main screen, then checks both the main and history screens.
 */
package com.sh.xlshouhuan;

import static com.sh.xlshouhuan.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnerix.common_view.hlistview.HorizontalListView;
import com.sh.xlshouhuan.ce_view.TargetSettingActivity;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.hp_view.HistoryDataActivity;
import com.sh.xlshouhuan.hp_view.TrendDataActivity;
import com.sh.xlshouhuan.hp_view.sub_view.History_btSport_Activity;
import com.sh.xlshouhuan.hp_view.sub_view.History_ywSleep_Activity;
import com.sh.xlshouhuan.jigsaw_view.SleepDetailsView;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private Context app;
	/**
	 * Midnight of the current day as returned by DateUtils.getTodayNYR; every stored time and day
	 * key is built from it, so screens that open on today find the rows.
	 */
	private Date today;
	/**
	 * Start of the stored session in epoch seconds, eight hours after today's midnight; the
	 * session lasts 240 seconds from here.
	 */
	private int sportBegin;

	@Before
	public void setUp() throws Exception {
		// The app is reset before any rows are written, so the rows below are the data every test
		// reads.
		AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		app = RuntimeEnvironment.getApplication();
		today = DateUtils.getTodayNYR(null);
		LocalDataBaseUtils db = LocalDataBaseUtils.getInstance(app);
		// The first, second and fourth values show up as steps, distance and activity time: 7000
		// steps against the 14000 target gives the 50 percent shown, and 5400 seconds is 90
		// minutes, shown as 01:30.
		db.updateBaitianData(DateUtils.getTodayNYR2Str(today), 7000, 4900, 260, 5400);
		// Yesterday's row gives the prev button a different day to show, with 3000 steps and no
		// session stored.
		db.updateBaitianData(DateUtils.getTodayNYR2Str(DateUtils.getThedayBeginDate(today, -1)), 3000, 2100, 110, 1800);
		// a session of the band (type unknown) with its heart rate and step speed per minute
		sportBegin = (int) (today.getTime() / 1000) + 8 * 3600;
		// The same start and end are written three times: first with heart rate and steps, then
		// with the heart-rate string, then with the step-speed string, each passing -1 or empty
		// values for the fields it leaves out. The list later shows one row, so the three writes
		// end up as one session.
		db.saveASPortEvent(-1, sportBegin, sportBegin + 4 * 60, 90, 1500, "", 0f, "", 0f, null);
		db.saveASPortEvent(-1, sportBegin, sportBegin + 4 * 60, -1, -1, "6e787882", 1f, "", 0f, null);
		db.saveASPortEvent(-1, sportBegin, sportBegin + 4 * 60, -1, -1, "", 0f, "10141614", 1f, null);
		// last night: 2 minutes deep, 1 light, 1 awake, with heart rates
		int nightEnd = (int) (today.getTime() / 1000) + 6 * 3600;
		// Sleep ends six hours after today's midnight and lasts 240 seconds; stages and heart
		// rates go in separate calls, and the night total later shows as 00:04.
		db.updateYewanData2Db(nightEnd - 4 * 60, nightEnd, "02020100", 1f, "", 0f);
		db.updateYewanData2Db(nightEnd - 4 * 60, nightEnd, "", 0f, "3c3a3b40", 1f);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void dayHistoryShowsTheDayAndStepsBackAndForward() {
		// setup() runs create, start and resume, so the screen has already loaded today's rows
		// when the asserts run.
		HistoryDataActivity history = Robolectric.buildActivity(HistoryDataActivity.class).setup().get();
		assertEquals("7000", text(history, R.id.baitian_zbs_val));
		assertEquals("14000", text(history, R.id.baitian_mb_val));
		assertEquals("50", text(history, R.id.baitian_wb_val_percent));
		assertEquals("01:30", text(history, R.id.baitian_hdsc_val));
		assertEquals("4900", text(history, R.id.baitian_zlc_val));
		// The merged session is the only one stored for today, so the list holds one row.
		assertEquals(1, ((ListView) history.findViewById(R.id.bt_sport_event_list)).getAdapter().getCount());

		// Next while on today leaves the date on today, so the screen never steps past the current
		// day.
		history.findViewById(R.id.btn_date_next1).performClick();
		assertEquals(DateUtils.getTodayNYR2Str(today), text(history, R.id.date_show1));
		// One step back shows yesterday, with 3000 steps and no session rows; next then returns to
		// today's 7000.
		history.findViewById(R.id.btn_date_prev1).performClick();
		assertEquals("3000", text(history, R.id.baitian_zbs_val));
		assertEquals(0, ((ListView) history.findViewById(R.id.bt_sport_event_list)).getAdapter().getCount());
		history.findViewById(R.id.btn_date_next1).performClick();
		assertEquals("7000", text(history, R.id.baitian_zbs_val));

		// swiping to the night page shows the night's date header
		((android.support.v4.view.ViewPager) history.findViewById(R.id.hp_history_data)).setCurrentItem(1);
		assertEquals(View.VISIBLE, history.findViewById(R.id.date_sleep).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.date_sport).getVisibility());
	}

	@Test
	public void anUnknownSessionAsksItsTypeAndOpensItsDetails() {
		HistoryDataActivity history = Robolectric.buildActivity(HistoryDataActivity.class).setup().get();
		ListView sessions = (ListView) history.findViewById(R.id.bt_sport_event_list);
		// Clicking the session row opens the type chooser dialog, since the stored session has no
		// known type.
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		ListView types = (ListView) ask.findViewById(R.id.choose_sprot_list);
		// Row 7 is picked and a custom name is typed into the same dialog; the asserts below show
		// that type 7 and the name are stored together.
		types.performItemClick(types.getAdapter().getView(7, null, types), 7, 7);
		((EditText) ask.findViewById(R.id.tv_customize_sport)).setText("Yoga");
		ask.findViewById(R.id.ok_custom).performClick();

		assertEquals("Yoga", LocalDataBaseUtils.getInstance(app).getASPortEvent(today).getSportsData().get(0).getSportCustom());
		assertEquals(7, LocalDataBaseUtils.getInstance(app).getASPortEvent(today).getSportsData().get(0).getSportType());
		// The adapter builds a fresh row view here, so the row reflects the stored name without
		// reopening the screen.
		TextView name = (TextView) sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.sport_name);
		assertEquals("Yoga", name.getText().toString());

		// Confirming the type also starts the detail screen; that intent is replayed into
		// History_btSport_Activity.
		Intent details = shadowOf(history).getNextStartedActivity();
		History_btSport_Activity sport = Robolectric.buildActivity(History_btSport_Activity.class, details).setup().get();
		// 4min0s is the 240-second session; item_b is the heart rate 90 from the first write, and
		// item_c must equal the integer average of the four bytes in the heart-rate string.
		assertEquals("4min0s", AppTestSupport.itemValue(sport, R.id.item_a));
		assertEquals("90", AppTestSupport.itemValue(sport, R.id.item_b));
		assertEquals("" + (0x6e + 0x78 + 0x78 + 0x82) / 4, AppTestSupport.itemValue(sport, R.id.item_c));
		assertTrue(AppTestSupport.itemValue(sport, R.id.item_d).length() > 0);
	}

	@Test
	public void nightHistoryAndSleepDetails() {
		HistoryDataActivity history = Robolectric.buildActivity(HistoryDataActivity.class).setup().get();
		// The sleep tab switches the page; 00:04 is the 4-minute night written in setUp.
		history.findViewById(R.id.head_bar_fun_sleep).performClick();
		assertEquals("00:04", text(history, R.id.yewan_smzsc_val));
		ListView nights = (ListView) history.findViewById(R.id.sleep_info_list);
		assertEquals(1, nights.getAdapter().getCount());
		nights.performItemClick(nights.getAdapter().getView(0, null, nights), 0, 0);
		Intent details = shadowOf(history).getNextStartedActivity();
		History_ywSleep_Activity sleep = Robolectric.buildActivity(History_ywSleep_Activity.class, details).setup().get();
		// isShown holds only when the chart and all its parents are visible.
		assertTrue(sleep.findViewById(R.id.sleep_draw_details).isShown());
		assertTrue(AppTestSupport.itemValue(sleep, R.id.item_a).length() > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSleepHeartRateOver127RisesOnTheCurve() {
		// NATIVE graphics mode makes draw produce real pixels that getPixel can read.
		SleepDetailsView chart = new SleepDetailsView(app);
		int end = (int) (today.getTime() / 1000);
		// The chart ends at today's midnight and uses the same 4-minute stage string as setUp,
		// with one heart-rate byte per minute.
		chart.setSleepData(end - 4 * 60, end, "02020100", "82828282");
		chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		// Measuring and laying out at 400 by 1200 fixes the height the curve is scaled into.
		chart.layout(0, 0, 400, 1200);
		Bitmap drawn = Bitmap.createBitmap(400, 1200, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(drawn));
		// 130 bpm lies in the upper part of the heart-rate band, which takes under half the height
		int curveAt = -1;
		// Scans column 200 from the top for the first opaque pixel with low red and high green,
		// taken as the curve colour; curveAt stays -1 when none is found.
		for (int y = 0; y < 1200 && curveAt < 0; y++) {
			int c = drawn.getPixel(200, y);
			if (Color.alpha(c) > 0 && Color.red(c) < 0x60 && Color.green(c) > 0xA0) {
				curveAt = y;
			}
		}
		// Below 400 means within the top third of the 1200-pixel view, where the test expects a
		// rate over 127 to draw.
		assertTrue("curve at " + curveAt, curveAt >= 0 && curveAt < 400);
	}

	@Test
	public void trendsShowDaysWeeksAndMonthsOfStepsAndSleep() {
		// The trend screen opens on its first pager child, whose daily list has seven items and
		// whose date header contains the localized year word.
		TrendDataActivity trend = Robolectric.buildActivity(TrendDataActivity.class).setup().get();
		ViewGroup page = (ViewGroup) ((android.support.v4.view.ViewPager) trend.findViewById(R.id.trend_image)).getChildAt(0);
		HorizontalListView days = (HorizontalListView) page.findViewById(R.id.baitian_image_list);
		assertEquals(7, days.getAdapter().getCount());
		assertTrue(((TextView) page.findViewById(R.id.date_show)).getText().toString().contains(trend.getString(R.string.year)));
		// Week, month and sleep are clicked in order; afterwards the sleep list on the same page
		// still has seven items.
		trend.findViewById(R.id.trend_as_week).performClick();
		trend.findViewById(R.id.trend_as_mouth).performClick();
		trend.findViewById(R.id.change_sleep).performClick();
		HorizontalListView nights = (HorizontalListView) page.findViewById(R.id.heiye_image_list);
		assertEquals(7, nights.getAdapter().getCount());
	}

	@Test
	public void chosenTargetsAreSavedAndUsed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The target screen is opened for a result, so its result must be delivered back to main
		// with receiveResult.
		main.findViewById(R.id.mubiao_shezhi).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		TargetSettingActivity targets = Robolectric.buildActivity(TargetSettingActivity.class, open).setup().get();
		SeekBar steps = (SeekBar) targets.findViewById(R.id.sport_seekBar);
		// The steps bar is moved between explicit start and stop tracking callbacks, while the
		// sleep bar is only given setProgress.
		shadowOf(steps).getOnSeekBarChangeListener().onStartTrackingTouch(steps);
		steps.setProgress(35);
		shadowOf(steps).getOnSeekBarChangeListener().onStopTrackingTouch(steps);
		((SeekBar) targets.findViewById(R.id.sleep_seekBar)).setProgress(60);
		targets.findViewById(R.id.head_bar_back_btn).performClick();
		shadowOf(main).receiveResult(open, shadowOf(targets).getResultCode(), shadowOf(targets).getResultIntent());
		// Progress 35 and 60 end up stored as 8000 under bt_target and 9 under yw_target.
		assertEquals("8000", MyGlobalConfig.getUserDataAtApp(app).read("bt_target"));
		assertEquals("9", MyGlobalConfig.getUserDataAtApp(app).read("yw_target"));
		// main is resumed between waits so its day panel picks up the new target; a newly built
		// history screen shows the same 8000.
		run(500);
		main.onResume();
		run(500);
		assertEquals("8000", text(main, R.id.baitian_mb_val));
		HistoryDataActivity history = Robolectric.buildActivity(HistoryDataActivity.class).setup().get();
		assertEquals("8000", text(history, R.id.baitian_mb_val));
	}
}
