/*
 * Runs the main screen against a simulated band that is already paired and checks what a
 * connection carries both ways: versions, battery, clock, day totals and stored records flowing
 * into the screen and the local database, and incoming calls flowing out to the band. Every test
 * starts the main screen through start(), which waits long enough for connecting and the first
 * sync before any check. The PhoneCalls shadow is installed so that ending a call can be counted.
 * Records seeded on the band before start() are what the sync must empty from it.
 */
package com.sh.xlshouhuan;

import static com.sh.xlshouhuan.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.device.PhoneCalls;
import com.sh.xlshouhuan.device.PhoneContacts;
import com.sh.xlshouhuan.device.SimulatedBand;
import com.sh.xlshouhuan.hp_view.HistoryDataActivity;
import com.sh.xlshouhuan.hp_view.sub_view.History_btSport_Activity;
import com.sh.xlshouhuan.hp_view.sub_view.History_ywSleep_Activity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.VersionConfig;
import com.sh.xlshouhuan.localutils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCalls.class)
public class BandSyncTest {
	/**
	 * The paired band from setUp; tests seed records on it and read back what the app sent it,
	 * such as commands, clock and ringing state.
	 */
	private SimulatedBand band;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		band = AppTestSupport.pairedBand();
	}

	private void start() throws InterruptedException {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The checks that follow assume the reconnect and the whole first sync are done within
		// these 6000.
		run(6000);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Counts commands whose second byte is 0x21 and which are nine bytes long; a frame of another
	 * length with that byte is not counted.
	 */
	private int dayRequests() {
		int n = 0;
		for (byte[] f : band.commands) {
			n += f[1] == 0x21 && f.length == 9 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void mainScreenReconnectsToTheLastBandWithoutScanning() throws Exception {
		start();
		assertTrue(band.isConnected());
		// No scan callback is registered: the app went straight to the saved band.
		assertTrue(shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void connectingSyncsVersionsBatteryTimeTotalsAndRecords() throws Exception {
		long now = System.currentTimeMillis();
		Date today = DateUtils.getTodayNYR(null);
		band.addPastDay(2, 8000, 6000, 320, 5400);
		// A three-minute session that ended three hours ago, with three values in each byte array,
		// one per minute.
		band.addSportRecord(now - 3 * 3600_000L, now - 3 * 3600_000L + 60_000L * 3, 150, 2400, new byte[] { 90, 100, 110 },
				new byte[] { 80, 96, 90 });
		// A night running from an hour before today's start to four minutes after it, with four
		// samples each; the checks below find it under today.
		band.addSleepRecord(today.getTime() - 3600_000L, today.getTime() + 60_000L * 4, new byte[] { 0, 1, 2, 2 },
				new byte[] { 60, 58, 55, 57 });
		start();

		assertEquals("5", MyGlobalConfig.getUserDataAtApp(main).read(VersionConfig.SH_HARDWARE_VERSION));
		assertEquals("85%", text(R.id.charge_value));
		// Local time in seconds is UTC seconds plus the zone offset, for example plus 28800 at
		// eight hours east; a minute of slack covers the run.
		long phoneLocal = System.currentTimeMillis() / 1000 + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		assertTrue(Math.abs(band.clockSetTo - phoneLocal) < 60);
		assertEquals("5000", text(R.id.baitian_zbs_val));
		assertEquals("200", text(R.id.baitian_kll_val));
		assertEquals("3.5", text(R.id.baitian_zlc_val));
		// Zero left means every seeded sport and sleep record was handed over.
		assertEquals(0, band.recordsToHandOver());
		LocalDataBaseUtils db = LocalDataBaseUtils.getInstance(main);
		// The past day added two days back is stored under the start of that day, with its 8000
		// steps.
		assertEquals(8000, db.getBaitianData(DateUtils.getThedayBeginDate(today, -2)).getStepCount());
		assertEquals(2400, db.getASPortEvent(new Date(now - 3 * 3600_000L)).getSportsData().get(0).getStep_count());
		// Intensity is the hex of the second array given to addSportRecord: 80, 96, 90 become 50,
		// 60, 5a.
		assertEquals("50605a", db.getASPortEvent(new Date(now - 3 * 3600_000L)).getSportsData().get(0).getSportIntensity());
		// Sleep states 0, 1, 2, 2 are kept as two hex digits each, 00 01 02 02.
		assertEquals("0001" + "0202", db.getSleepData(today).getSleepData().get(0).getSleepStatus());
		// Rates 60, 58, 55, 57 in hex are 3c, 3a, 37, 39.
		assertEquals("3c3a3739", db.getSleepData(today).getSleepData().get(0).getSleepHeartRate());

		// pulling page B down asks the band again
		int asked = dayRequests();
		View refresh = main.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 down to 400 in 20-pixel steps over half a second, then a release, is a
		// full pull on the refresh view.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 400; y += 20) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
		run(3000);
		// One pull must send exactly one more day request.
		assertEquals(asked + 1, dayRequests());
	}

	@Test
	public void theBandsSessionAndNightFillTheDayHistoryAndTheirDetails() throws Exception {
		// more minutes than one package holds: 70 of sport at 180 bpm, 7 hours of sleep
		long sportBegin = DateUtils.getTodayNYR(null).getTime() + 8 * 3600_000L;
		// 420 minutes is seven hours; the 70 sport slots are filled inside the same loop.
		byte[] rates = new byte[70], steps = new byte[70], night = new byte[420], nightRates = new byte[420];
		for (int i = 0; i < 420; i++) {
			if (i < 70) {
				rates[i] = (byte) 180;
				steps[i] = (byte) (80 + i);
			}
			// States cycle 0, 1, 2, so each appears 140 times over 420 minutes; the rates cycle
			// from 55 to 64.
			night[i] = (byte) (i % 3);
			nightRates[i] = (byte) (55 + i % 10);
		}
		band.addSportRecord(sportBegin, sportBegin + 70 * 60_000L, 300, 9000, rates, steps);
		band.addSleepRecord(sportBegin - 9 * 3600_000L, sportBegin - 2 * 3600_000L, night, nightRates);
		start();
		// Records this long take longer than the start() wait, so the test waits until the band
		// has none left.
		AppTestSupport.runUntil(() -> band.recordsToHandOver() == 0, 20);

		HistoryDataActivity history = Robolectric.buildActivity(HistoryDataActivity.class).setup().get();
		assertTrue(history.findViewById(R.id.bt_step_status_view).isShown());
		ListView sessions = (ListView) history.findViewById(R.id.bt_sport_event_list);
		// A session tap first opens a dialog of types; picking its row 1 starts the detail screen.
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_sprot_list);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		Intent details = shadowOf(history).getNextStartedActivity();
		// The step values reach the detail screen as a hex string, compared with the same
		// FormatUtils conversion.
		assertEquals(FormatUtils.bytesToHexString(steps), details.getStringExtra(History_btSport_Activity.SPORT_STEP_SPEED));
		History_btSport_Activity sport = Robolectric.buildActivity(History_btSport_Activity.class, details).setup().get();
		assertEquals("180", AppTestSupport.itemValue(sport, R.id.item_c));
		// Every minute at 180 gives 180 as the shown value and the gao string as the level.
		assertEquals(sport.getString(R.string.gao), AppTestSupport.itemValue(sport, R.id.item_d));

		history.findViewById(R.id.head_bar_fun_sleep).performClick();
		ListView nights = (ListView) history.findViewById(R.id.sleep_info_list);
		nights.performItemClick(nights.getAdapter().getView(0, null, nights), 0, 0);
		details = shadowOf(history).getNextStartedActivity();
		assertEquals(FormatUtils.bytesToHexString(nightRates), details.getStringExtra(History_ywSleep_Activity.SLEEP_RATE));
		History_ywSleep_Activity sleep = Robolectric.buildActivity(History_ywSleep_Activity.class, details).setup().get();
		// The rates 55 to 64 repeat evenly, with a mean of 59.5, and 59 is shown.
		assertEquals("59", AppTestSupport.itemValue(sleep, R.id.item_e));
		// Each cycled state covers 140 minutes, which is 2h20min.
		assertEquals("2h20min", AppTestSupport.itemValue(sleep, R.id.item_c));
	}

	@Test
	public void bluetoothOffDropsTheLinkAndOnConnectsAgain() throws Exception {
		start();
		assertEquals("85%", text(R.id.charge_value));
		SimulatedBand.phoneBluetooth(false);
		run(1000);
		assertFalse(band.isConnected());
		// The battery text is cleared once the link drops.
		assertEquals("", text(R.id.charge_value));
		SimulatedBand.phoneBluetooth(true);
		run(3000);
		// The app reconnects by itself when Bluetooth comes back, with no tap.
		assertTrue(band.isConnected());
	}

	@Test
	public void ringingCallsReachTheBandAndItsRejectEndsThem() throws Exception {
		// PhoneContacts is registered under the contacts authority so the name lookup for the
		// ringing number finds Mum.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		PhoneContacts.NAMES.put("13800138000", "Mum");
		start();
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		run(500);
		assertTrue(band.ringing);
		assertEquals("13800138000", band.ringingNumber);
		assertEquals("Mum", band.ringingName);
		// Going idle must stop the band's ringing alert.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		run(500);
		assertFalse(band.ringing);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		run(500);
		// The band's reject must end the call through PhoneCalls and leave the phone idle.
		band.rejectCall();
		run(500);
		assertEquals(1, PhoneCalls.callsEnded);
		assertEquals(TelephonyManager.CALL_STATE_IDLE, phone.getCallState());
		assertFalse(band.ringing);
	}

	@Test
	public void aClosedMainScreenNoLongerAlertsTheBand() throws Exception {
		// The controller is kept so the screen can be taken through pause, stop and destroy.
		org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		run(6000);
		screen.pause().stop().destroy();
		run(500);
		// The telephony service comes from the application because the main screen is already
		// destroyed.
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		run(500);
		// The band not ringing shows the call alert went away with the screen.
		assertFalse(band.ringing);
	}
}
