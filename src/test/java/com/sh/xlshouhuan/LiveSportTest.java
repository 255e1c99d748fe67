/*
 * Drives live sport sessions and the fatigue test against a simulated band paired before each
 * test. Each test builds the main screen through start(), then clicks controls, changes the band's
 * step, calorie and heart-rate fields, and checks the shown values, the band's command log, the
 * intents started and what was stored locally and on the test backend. The hold helper sends a
 * touch down and a touch up separated by a given wait, which the lock button needs for its long
 * press.
 */
package com.sh.xlshouhuan;

import static com.sh.xlshouhuan.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.db_entities.serializ.stSport;
import com.sh.xlshouhuan.device.SimulatedBand;
import com.sh.xlshouhuan.hp_view.TiredTestActivity;
import com.sh.xlshouhuan.hp_view.sub_view.History_btSport_Activity;
import com.sh.xlshouhuan.hp_view.sub_view.TiredTestResultActivity;
import com.sh.xlshouhuan.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LiveSportTest {
	/**
	 * Test backend returned by freshApp; the fatigue test adds a user to it and reads back the
	 * stored value.
	 */
	private BackendServer server;
	/**
	 * Shared with the app; tests set its fields and read its command log and liveOn flag.
	 */
	private SimulatedBand band;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		band = AppTestSupport.pairedBand();
	}

	private void start() throws InterruptedException {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait follows setup directly, and tests that need the band connected rely on it being
		// done before their first click.
		run(5000);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The up event carries an event time millis after the down event, with run(millis) in between,
	 * so both the event times and the wait match a press of that length; the extra 500 ms lets the
	 * release be handled.
	 */
	private void hold(View view, long millis) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		run(millis);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
		run(500);
	}

	@Test
	public void startingWithTheBandSwitchedOffSaysItIsNotConnected() throws Exception {
		// The band is off before the main screen is built, so starting a session and the fatigue
		// test both only show a toast, and the band never connects.
		band.powerOff();
		start();
		main.findViewById(R.id.yd_start).performClick();
		assertEquals(main.getString(R.string.no_connected), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.tired_test).performClick();
		assertEquals(main.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
		assertFalse(band.isConnected());
	}

	@Test
	public void liveSessionShowsTheBandsValuesPausesLocksAndIsStored() throws Exception {
		start();
		main.findViewById(R.id.yd_start).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ListView types = (ListView) ask.findViewById(R.id.choose_sprot_list);
		// Row 2 of the type list starts a session of type 2, checked against the stored record at
		// the end.
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		run(1500);
		// The band's counts are raised after the session has started, so the screen must show only
		// the increase of 120 steps and 9 kcal.
		band.steps += 120;
		band.kcal += 9;
		band.heartRate = 110;
		// A real 2100 ms sleep comes before run, so at least two wall-clock seconds pass and the
		// elapsed time reads 00:00:02 or more.
		Thread.sleep(2100);
		run(2000);
		assertEquals("110", text(R.id.bmp_value));
		assertEquals("120", text(R.id.zongbushu_value));
		assertEquals("9", text(R.id.kll_value));
		assertTrue(text(R.id.aaaazsc_value).compareTo("00:00:02") >= 0);

		main.findViewById(R.id.yd_pause).performClick();
		assertEquals(main.getString(R.string.goon), text(R.id.yd_pause_val));
		// While paused the command log must not grow over 3000 ms, and after resuming it must
		// grow, so polling stops and restarts with pause.
		int polls = band.commands.size();
		run(3000);
		assertEquals(polls, band.commands.size());
		main.findViewById(R.id.yd_pause).performClick();
		run(2000);
		assertTrue(band.commands.size() > polls);

		// a long press locks the screen: stop and pause then do nothing; another one unlocks it
		hold(main.findViewById(R.id.yd_lock), 3500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.locked_line).getVisibility());
		// While locked the stop button has no click listener.
		assertFalse(main.findViewById(R.id.yd_stop).hasOnClickListeners());
		hold(main.findViewById(R.id.yd_lock), 3500);
		assertEquals(View.GONE, main.findViewById(R.id.locked_line).getVisibility());
		// a press let go early and made again at once still locks, and a long press unlocks
		View lock = main.findViewById(R.id.yd_lock);
		// A release after 1000 ms is short of a long press; the hold that follows at once must
		// still lock.
		long t = SystemClock.uptimeMillis();
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		run(1000);
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		hold(lock, 3500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.locked_line).getVisibility());
		hold(lock, 3500);
		assertEquals(View.GONE, main.findViewById(R.id.locked_line).getVisibility());

		main.findViewById(R.id.yd_stop).performClick();
		run(500);
		// Stop turns the band's live mode off and starts more than one activity; the loop skips
		// ahead to the session detail intent, whose calorie extra is the 9 kcal counted.
		assertFalse(band.liveOn);
		Intent details = shadowOf(main).getNextStartedActivity();
		while (details != null && !details.getComponent().getClassName().equals(History_btSport_Activity.class.getName())) {
			details = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(9, details.getIntExtra(History_btSport_Activity.SPORT_KLL_COST, 0));
		// new Date() selects today's stored sessions, and the first one is this session, with type
		// 2 and 120 steps.
		stSport stored = LocalDataBaseUtils.getInstance(main).getASPortEvent(new Date()).getSportsData().get(0);
		assertEquals(2, stored.getSportType());
		assertEquals(120, stored.getStep_count());

		// the next session starts from nothing, even when the band's own count has gone back to 0
		band.steps = 0;
		band.kcal = 0;
		main.findViewById(R.id.yd_start).performClick();
		types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_sprot_list);
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		Thread.sleep(2100);
		run(3000);
		// Both read 0 after three seconds with the band's counts at zero, so the new session's
		// starting point is taken fresh rather than from the last session's totals.
		assertEquals("0", text(R.id.zongbushu_value));
		assertEquals("0", text(R.id.kll_value));
	}

	@Test
	public void leavingTheFatigueTestStopsItsPolling() throws Exception {
		start();
		main.findViewById(R.id.tired_test).performClick();
		org.robolectric.android.controller.ActivityController<TiredTestActivity> screen =
				Robolectric.buildActivity(TiredTestActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		screen.get().findViewById(R.id.test_begin).performClick();
		run(3000);
		// The controller runs the full teardown; two seconds later no MSG_GET_LIVE_DATA message
		// may remain queued on mLocalHandler.
		screen.pause().stop().destroy();
		run(2000);
		assertFalse(screen.get().mLocalHandler.hasMessages(TiredTestActivity.MSG_GET_LIVE_DATA));
	}

	@Test
	public void fatigueTestCountsHeartRatesThenShowsAndKeepsTheBandsValue() throws Exception {
		// A user is created and logged in so that the result can also be sent to the backend.
		server.addUser("amy", "pass1", "amy@example.com", "Amy", "1990-05-01");
		AppTestSupport.logIn("amy", "pass1");
		start();
		main.findViewById(R.id.tired_test).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		TiredTestActivity test = Robolectric.buildActivity(TiredTestActivity.class, open).setup().get();
		test.findViewById(R.id.test_begin).performClick();
		// After 60 s of counting the progress ring is still visible, and after a further 65 s the
		// result screen has been started.
		run(60_000);
		assertTrue(((com.sh.xlshouhuan.localutils.RoundProgressBar) test.findViewById(R.id.test_value_show)).isShown());
		run(65_000);
		Intent result = shadowOf(test).getNextStartedActivity();
		assertEquals(TiredTestResultActivity.class.getName(), result.getComponent().getClassName());
		// 40 is the band's fatigue value, passed on unchanged in tiredVal, stored in today's local
		// fatigue records and in the backend user record; the average heart rate must be 72 or
		// more.
		assertEquals(40, result.getIntExtra("tiredVal", 0));
		assertTrue(result.getFloatExtra("pj_xinlv", 0) >= 72);
		TiredTestResultActivity shown = Robolectric.buildActivity(TiredTestResultActivity.class, result).setup().get();
		assertTrue(Integer.parseInt(((TextView) shown.findViewById(R.id.pj_xinlv_val)).getText().toString()) >= 72);
		assertEquals(40, LocalDataBaseUtils.getInstance(main).getTiredDataArray(new Date(), new Date()).get(0).getTriedVal());
		assertEquals(40, server.user("amy").fatigue);
	}
}
