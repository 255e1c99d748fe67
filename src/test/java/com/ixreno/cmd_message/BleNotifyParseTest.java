/*
 * Robolectric tests that feed raw band notifications to BleNotifyParse and read the results back
 * through LocalDataBaseUtils. They also check the DateUtils day rules and which band versions
 * BaseBleMessage.isOldProtocol treats as old. Every test starts from AppTestSupport.freshApp, and
 * notifications go through parse one byte array at a time, as whole frames or as pieces. Tests
 * that depend on summer time run inside inBerlin, which swaps the JVM default zone for their
 * lines.
 */
package com.ixreno.cmd_message;

import static com.sh.xlshouhuan.AppTestSupport.frame;
import static com.sh.xlshouhuan.device.SimulatedBand.bandTime;
import static com.sh.xlshouhuan.device.SimulatedBand.join;
import static com.sh.xlshouhuan.device.SimulatedBand.le;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sh.xlshouhuan.AppTestSupport;
import com.sh.xlshouhuan.db_entities.DayActivtyData;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.db_entities.SleepDataBase;
import com.sh.xlshouhuan.db_entities.TriedDataBase;
import com.sh.xlshouhuan.db_entities.serializ.stSleep;
import com.sh.xlshouhuan.db_entities.serializ.stSport;
import com.sh.xlshouhuan.localconfig.VersionConfig;
import com.sh.xlshouhuan.localutils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BleNotifyParseTest {
	private Application app;
	private LocalDataBaseUtils db;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		app = RuntimeEnvironment.getApplication();
		db = LocalDataBaseUtils.getInstance(app);
	}

	private void parse(byte[] notification) {
		// The split-frame test relies on the parser keeping an unfinished frame between calls.
		BleNotifyParse.getInstance().doParse(app, notification);
	}

	/** Day totals 0xA1 of the day: DD MM YY, steps, distance, kcal, active seconds. */
	private static byte[] dayTotals(Date day, int steps, int metres, int kcal, int seconds) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		// The date leads as day, month (1 to 12) and year minus 2000, one byte each: 5 March 2016
		// gives 5, 3, 16.
		return frame(0xA1, join(new byte[] { (byte) c.get(Calendar.DAY_OF_MONTH), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) (c.get(Calendar.YEAR) - 2000) }, le(steps), le(metres), le(kcal), le(seconds)));
	}

	/** Runs the test's lines with Berlin as the phone's zone, and gives the zone back after. */
	private static void inBerlin(Runnable lines) {
		TimeZone zone = TimeZone.getDefault();
		try {
			// Berlin has summer time, so July instants and the 23-hour 29 March 2015 exercise the
			// zone handling; finally restores the zone even after a failed assertion.
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
			lines.run();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void bandDataIsStoredAndReadBack() {
		Date today = DateUtils.getTodayNYR(null);
		// Three days before today, so the range query below spans four days, of which only two get
		// totals.
		Date pastDay = DateUtils.getThedayBeginDate(today, -3);
		parse(dayTotals(today, 5000, 3500, 200, 3600));
		parse(dayTotals(pastDay, 8000, 6000, 320, 5400));

		// a sport record of the past day (type 1: kcal, steps) and its heart rates (type 2, one packet)
		Date sportBegin = new Date(pastDay.getTime() + 9 * 3600 * 1000L);
		// Band times are built from phone instants with bandTime, and the read-back below expects
		// the phone's own seconds again.
		Date sportEnd = new Date(sportBegin.getTime() + 30 * 60 * 1000L);
		byte[] times = join(le(bandTime(sportBegin.getTime())), le(bandTime(sportEnd.getTime())));
		parse(frame(0xA2, join(times, new byte[] { 1 }, le(150), le(2400))));
		// The read-back expects only "5d5b59", so the 0xff and 0x00 after the three rate bytes are
		// not part of the stored rates.
		parse(frame(0xA2, join(times, new byte[] { 2, 1, 1, 0x5d, 0x5b, 0x59, (byte) 0xff, 0x00 })));

		// a night that ends this morning, in two packets of sleep states; the last one carries a pad byte
		Date sleepEnd = new Date(today.getTime() + 6 * 3600 * 1000L);
		// The night is the five minutes ending six hours after today's start, so it is filed under
		// today.
		Date sleepBegin = new Date(sleepEnd.getTime() - 5 * 60 * 1000L);
		byte[] night = join(le(bandTime(sleepBegin.getTime())), le(bandTime(sleepEnd.getTime())));
		parse(frame(0xA3, join(night, new byte[] { 1, 2, 1, 0, 1, 2 })));
		// The expected status joins "000102" from the first packet and "0201" from the second, in
		// arrival order.
		parse(frame(0xA3, join(night, new byte[] { 1, 2, 2, 2, 1, 0 })));

		// A null day means today; the cast picks the single-Date overload.
		DayActivtyData totals = db.getBaitianData((Date) null);
		assertEquals(5000, totals.getStepCount());
		assertEquals(3600, totals.getActivityTimeMim());
		assertEquals(8000, db.getBaitianData(pastDay).getStepCount());
		// Only the two days that got totals come back from the range, not the days between.
		assertEquals(2, db.getBaitianData(pastDay, today).size());

		List<stSport> sports = db.getASPortEvent(pastDay).getSportsData();
		assertEquals(1, sports.size());
		assertEquals(2400, sports.get(0).getStep_count());
		assertEquals(150, sports.get(0).getKll_cost());
		assertEquals("5d5b59", sports.get(0).getHeartRate());
		assertEquals((int) (sportBegin.getTime() / 1000), sports.get(0).getSportTimeBegin());

		SleepDataBase sleep = db.getSleepData((Date) null);
		stSleep nightRead = sleep.getSleepData().get(0);
		assertEquals("000102" + "0201", nightRead.getSleepStatus());
		assertEquals((int) (sleepEnd.getTime() / 1000), nightRead.getSleepTimeEnd());

		// the fatigue frame is handed on to the test screen, which stores it through parseBleNotify
		int now = bandTime(System.currentTimeMillis());
		parse(frame(0xA5, join(le(now), new byte[] { 40 })));
		// The last broadcast sent is the one the 0xA5 frame triggered.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(BleNotify46_syncTiredData.TIRED_DATA_BCAST, sent.getAction());
		byte[] fatigue = sent.getByteArrayExtra(BleNotify46_syncTiredData.TIRED_DATA_BYTE_ARRAY);
		BleNotify46_syncTiredData.parseBleNotify(app, fatigue, 5);
		// Unlike the sport and sleep times, the stored seconds equal the band value now exactly as
		// it was sent.
		List<TriedDataBase> tired = db.getTiredDataArray(pastDay, today);
		assertEquals(1, tired.size());
		assertEquals(40, tired.get(0).getTriedVal());
		assertEquals(now, tired.get(0).getKeepSeconds());
	}

	@Test
	public void summerTimeIsTakenOffTheBandsRecordTimes() {
		// On 11 July Berlin is on summer time. The stored begin and end must equal the phone's
		// Unix seconds, so the parser takes the extra hour off the band's times.
		inBerlin(() -> {
			Date morning = DateUtils.parseDayString("2015-07-11");
			Date sleepEnd = new Date(morning.getTime() + 6 * 3600 * 1000L);
			Date sleepBegin = new Date(sleepEnd.getTime() - 5 * 60 * 1000L);
			parse(frame(0xA3, join(le(bandTime(sleepBegin.getTime())), le(bandTime(sleepEnd.getTime())), new byte[] { 1, 1, 1, 0, 1, 2, 0 })));
			stSleep night = db.getSleepData(morning).getSleepData().get(0);
			assertEquals((int) (sleepBegin.getTime() / 1000), night.getSleepTimeBegin());
			assertEquals((int) (sleepEnd.getTime() / 1000), night.getSleepTimeEnd());
			Date sportBegin = new Date(morning.getTime() + 9 * 3600 * 1000L);
			// The sport's end is its band begin plus 600 seconds.
			parse(frame(0xA2, join(le(bandTime(sportBegin.getTime())), le(bandTime(sportBegin.getTime()) + 600), new byte[] { 1 }, le(50), le(800))));
			assertEquals((int) (sportBegin.getTime() / 1000), db.getASPortEvent(morning).getSportsData().get(0).getSportTimeBegin());
		});
	}

	@Test
	public void theBandsVersionsChooseTheOldProtocol() {
		// Each row gives hardware, software and BLE version, then the expected answer, and the row
		// is printed when its assertion fails. Hardware 4 with software 0.03 counts as old at BLE
		// 1.05 but not at 1.07.
		String[][] versions = { { "2", "1.10", "1.00", "true" }, { "3", "1.05", "1.00", "true" },
				{ "4", "0.03", "1.05", "true" }, { "4", "0.03", "1.07", "false" }, { "5", "1.03", "1.01", "false" } };
		for (String[] v : versions) {
			com.sh.xlshouhuan.localconfig.MyGlobalConfig.getUserDataAtApp(app).write(VersionConfig.SH_HARDWARE_VERSION, v[0]);
			com.sh.xlshouhuan.localconfig.MyGlobalConfig.getUserDataAtApp(app).write(VersionConfig.SH_SOFTWARE_VERSION, v[1]);
			com.sh.xlshouhuan.localconfig.MyGlobalConfig.getUserDataAtApp(app).write(VersionConfig.SH_BLE_VERSION, v[2]);
			assertEquals(java.util.Arrays.toString(v), Boolean.parseBoolean(v[3]), BaseBleMessage.isOldProtocol(app));
		}
	}

	@Test
	public void framesSplitOverNotificationsAreJoined() {
		Date today = DateUtils.getTodayNYR(null);
		byte[] first = dayTotals(today, 1234, 900, 50, 600);
		byte[] second = dayTotals(DateUtils.getThedayBeginDate(today, -1), 4321, 3000, 120, 1800);
		// garbage, the first frame in three pieces, and the second frame whole in the last piece
		parse(join(new byte[] { 0x01, 0x16 }, Arrays.copyOfRange(first, 0, 5)));
		// No row for today yet: a frame cut after its first bytes, behind two bytes of garbage,
		// stores nothing.
		assertNull(db.getBaitianData(today));
		parse(Arrays.copyOfRange(first, 5, 20));
		// The last piece finishes the first frame and carries the whole second frame, and both are
		// stored.
		parse(join(Arrays.copyOfRange(first, 20, first.length), second));
		assertEquals(1234, db.getBaitianData(today).getStepCount());
		assertEquals(4321, db.getBaitianData(DateUtils.getThedayBeginDate(today, -1)).getStepCount());
	}

	@Test
	public void everyFrameIsReadAfterTheBufferWrapsAround() {
		Date today = DateUtils.getTodayNYR(null);
		// more than the parser's 8192-byte ring, one notification a frame
		for (int steps = 1; steps <= 400; steps++) {
			// Every frame is for the same day and each read expects the latest steps, so a later
			// total replaces the earlier one.
			parse(dayTotals(today, steps, 0, 0, 0));
			assertEquals(steps, db.getBaitianData(today).getStepCount());
		}
	}

	@Test
	public void dayBoundariesMatchTheStoredDays() {
		inBerlin(() -> {
			// 29 March 2015 has 23 hours in Berlin: a day later is still a day start
			Date before = DateUtils.parseDayString("2015-3-28");
			// Also shows that parseDayString accepts a one-digit month and day.
			assertEquals(DateUtils.parseDayString("2015-03-30"), DateUtils.getThedayBeginDate(before, 2));
			assertEquals("2015-03-29", DateUtils.getTodayNYR2Str(DateUtils.getThedayBeginDate(before, 1)));
			assertNull(DateUtils.parseDayString(""));
			// Empty text is no date, and no birthday gives age 0.
			assertEquals(0, DateUtils.getAge(""));
			// a week belongs to the year of its Sunday: 31 December 2015 and 2 January 2016 share
			// 2015's last week, 3 January 2016 (a Sunday) begins week 1
			Date lastDay = DateUtils.parseDayString("2015-12-31");
			// 31 December 2015 is a Thursday, so getWeekOfYear goes back four days to 27 December,
			// day 361, which is week 52.
			assertEquals(52, DateUtils.getWeekOfYear(lastDay));
			assertEquals(52, DateUtils.getWeekOfYear(DateUtils.parseDayString("2016-01-02")));
			assertEquals(1, DateUtils.getWeekOfYear(DateUtils.parseDayString("2016-01-03")));
			assertEquals(2, DateUtils.getWeekOfYear(DateUtils.parseDayString("2016-01-10")));
			assertEquals(1, DateUtils.getDayOfWeek(DateUtils.parseDayString("2016-01-03")));
		});
	}
}
