/*
 * Robolectric tests that run the real MainActivity and AboutActivity against a fresh BackendServer
 * and a paired SimulatedBand, moving time on with run and runUntil. One test marks a city on the
 * PhoneGeocoder map, feeds the phone a GPS fix nearby and waits for the weather lines the app
 * writes to the band. The others offer a firmware release from the backend, check the about item's
 * badge, also on a main screen built after an earlier one was destroyed, and follow the upgrade
 * from the about screen's popup until the band has installed the image and is connected again.
 */
package com.sh.xlshouhuan;

import static com.sh.xlshouhuan.AppTestSupport.run;
import static com.sh.xlshouhuan.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sh.xlshouhuan.ce_view.AboutActivity;
import com.sh.xlshouhuan.device.PhoneGeocoder;
import com.sh.xlshouhuan.device.SimulatedBand;
import com.sh.xlshouhuan.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class WeatherFirmwareTest {
	private BackendServer server;
	private SimulatedBand band;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		band = AppTestSupport.pairedBand();
	}

	@Test
	public void afterConnectingTheBandGetsTheWeatherOfThePhonesCity() throws Exception {
		server.setWeather("101010100", "2026-12-15 08:00", "晴", "-3℃~6℃", "弱", "3级", "北风");
		// The fix below, at 39.91 and 116.39, lies about 1.4 km from this place, well inside the
		// 50 km that PhoneGeocoder searches, so this is the address the app gets back.
		PhoneGeocoder.place(39.90, 116.40, "北京市", "北京市东城区东长安街");
		// Fine location permission and an enabled GPS provider are in place before MainActivity is
		// built, so it can listen for fixes from the start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildActivity(MainActivity.class).setup();
		run(5000);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.39);
		// The fix is sent only after the app has run, so its location listener must already be
		// registered by then.
		shadowOf(location).simulateLocation(fix);
		// SimulatedBand adds one string per 0x0F frame: the date line when the first payload byte
		// is 0, otherwise the UTF-8 text, so six means the date plus the five weather fields.
		runUntil(() -> band.weather.size() >= 6, 5);
		// The band prints payload bytes 4, 3, 2 and 1 as 20yy-mm-dd hh followed by h, so 08:00 on
		// 15 December must arrive as year 26, month 12, day 15 and hour 8, with the minutes
		// dropped.
		assertEquals("2026-12-15 08h", band.weather.get(0));
		assertTrue(band.weather.containsAll(Arrays.asList("晴", "-3℃~6℃", "弱", "3级", "北风")));
	}

	/** The backend offers firmware 1.04 for the band's MCU; the image's first byte is its version. */
	private byte[] offerFirmware() {
		// Each byte is i*7 cut to 8 bits, and byte 0 is then set to 0x14; SimulatedBand takes the
		// first byte of an installed MCU image as its firmwareVersion, which starts at 0x13.
		byte[] image = new byte[449];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7);
		}
		image[0] = 0x14;
		server.firmware = new BackendServer.Release();
		server.firmware.version = "1.04";
		server.firmware.type = "mcu";
		server.firmware.description = "Faster sync";
		server.firmware.file = image;
		return image;
	}

	/** The badge that the about item gets beside it. */
	private static View aboutBadge(MainActivity main) {
		// getChildAt(1) gives null when the parent has no second child, so a missing badge fails
		// the instanceof check rather than throwing.
		return ((ViewGroup) main.findViewById(R.id.abort).getParent()).getChildAt(1);
	}

	@Test
	public void aMainScreenOpenedAgainShowsTheFirmwareBadgeToo() throws Exception {
		offerFirmware();
		org.robolectric.android.controller.ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		run(5000);
		// The first main screen is fully destroyed before the second is built, so the badge must
		// appear on a new activity, not stay on the old one.
		first.pause().stop().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(5000);
		assertTrue(aboutBadge(main) instanceof TextView && aboutBadge(main).getVisibility() == View.VISIBLE);
	}

	@Test
	public void newerFirmwareIsBadgedDownloadedAndTakenByTheBandWhichRestartsWithIt() throws Exception {
		byte[] image = offerFirmware();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(5000);
		View aboutItem = main.findViewById(R.id.abort);
		TextView badge = (TextView) aboutBadge(main);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertTrue(badge.getText().toString().contains("mcu"));

		aboutItem.performClick();
		android.content.Intent open = shadowOf(main).getNextStartedActivity();
		// The intent carries the size of the downloaded image, 449 bytes here.
		assertEquals(image.length, open.getIntExtra("fileSize", 0));
		org.robolectric.android.controller.ActivityController<AboutActivity> aboutScreen = Robolectric.buildActivity(AboutActivity.class, open).setup();
		AboutActivity about = aboutScreen.get();
		TextView versions = (TextView) about.findViewById(R.id.shouhuan_hversion);
		// These are the band's starting versions: hardware 5, firmware 0x13 and BLE 0x11.
		assertTrue(versions.getText().toString().endsWith(": 05/13/11"));
		about.findViewById(R.id.check_update_hard).performClick();
		PopupWindow offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		offer.getContentView().findViewById(R.id.upgrade_hard).performClick();
		// The firmware pair turns to 14 only after the band installs on 00 00 00 FD and drops the
		// link 300 ms later, so this waits through the restart.
		runUntil(() -> versions.getText().toString().endsWith("05-14-11"), 20);
		assertEquals(0x14, band.firmwareVersion);
		// The band dropped the link after installing, so this holds only once the app has
		// connected again.
		assertTrue(band.isConnected());
		assertTrue(versions.getText().toString(), versions.getText().toString().endsWith("05-14-11"));
		// the screen keeps the display on while it is open, and no longer once it is closed
		aboutScreen.pause().resume().pause().stop().destroy();
		// The most recently created wake lock; null would mean the about screen never took one.
		android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock != null && !lock.isHeld());
	}
}
