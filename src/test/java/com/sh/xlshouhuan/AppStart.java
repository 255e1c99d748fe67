/*
 * Runs the whole app for inspection rather than assertion. It resets the app, pairs a
 * SimulatedBand loaded with history, puts a profile photo in place, resolves which activity to
 * open and starts it. After the looper and the app's threads have run, it walks the visible view
 * tree for texts, reports any activity the screen asked to start, and draws the decor view into a
 * PNG. A screen that throws while starting ends the run with a message, not a failure.
 */
package com.sh.xlshouhuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sh.xlshouhuan.device.SimulatedBand;
import com.sh.xlshouhuan.localutils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, with the simulated band and a stored profile
 * photo: the launcher activity, or the one named by -Dstart=<class>, opened from the main screen
 * once that has synced with the band. It lets the main looper run for -Dseconds (default 3),
 * then prints what the screen shows and writes target/screens/<Activity>.png. Not part of the
 * plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		SimulatedBand band = startBand();
		// the profile photo that the user chose before
		File avatar = new File(com.sh.xlshouhuan.localconfig.MyGlobalConfig.getTempFilePath());
		avatar.getParentFile().mkdirs();
		java.nio.file.Files.write(avatar.toPath(), AppTestSupport.picture());
		String name = System.getProperty("start", "");
		if (name.isEmpty()) {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
			name = info.activityInfo.name;
		}
		// Only a screen named by -Dstart gets the main screen opened first. A resolved launcher
		// opens alone even if it is not MainActivity. The wait for the band to hand over its
		// records is capped at 20.
		if (!name.equals(MainActivity.class.getName()) && !System.getProperty("start", "").isEmpty()) {
			// other screens are opened from the main screen, which first syncs with the band
			Robolectric.buildActivity(MainActivity.class).setup();
			AppTestSupport.runUntil(() -> band.recordsToHandOver() == 0, 20);
		}
		System.out.println("== starting " + name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		ActivityController<? extends Activity> controller;
		try {
			controller = Robolectric.buildActivity(cls).setup();
		} catch (RuntimeException refused) {
			System.out.println("== " + name + " refused to start: " + refused);
			return;
		}
		Activity activity = controller.get();
		long seconds = Long.parseLong(System.getProperty("seconds", "3"));
		// Each step moves the looper 100 ms and gives the app's threads 20 ms of real time. The
		// default of 3 seconds makes 30 steps.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		printTexts(activity.getWindow().getDecorView());
		Intent next = shadowOf(activity).peekNextStartedActivity();
		if (next != null) {
			System.out.println("== it asked to start: " + next);
		}
		View root = activity.getWindow().getDecorView();
		// The decor view has its laid-out size here: 360×640 dp at xhdpi, so 720×1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("== screenshot: " + out.getAbsolutePath());
	}

	/**
	 * The simulated band, switched on and saved as the phone's last band, holding two past days,
	 * a sport session of this morning and last night's sleep.
	 */
	private static SimulatedBand startBand() {
		SimulatedBand band = AppTestSupport.pairedBand();
		band.addPastDay(1, 9120, 6400, 350, 4800);
		band.addPastDay(2, 7050, 4900, 270, 3600);
		long today = DateUtils.getTodayNYR(null).getTime();
		// The sport session starts 7 h after today's timestamp and lasts 5 minutes, with five
		// entries in each of its two sample arrays.
		band.addSportRecord(today + 7 * 3600_000L, today + 7 * 3600_000L + 5 * 60_000L, 45, 820,
				new byte[] { 95, 110, 124, 127, 120 }, new byte[] { 120, (byte) 150, (byte) 165, (byte) 160, (byte) 145 });
		// 420 entries cover the 7 hours of the record, from today − 60 minutes to today + 6 hours,
		// one per minute.
		byte[] night = new byte[7 * 60];
		byte[] nightRates = new byte[night.length];
		for (int i = 0; i < night.length; i++) {
			// Each 90-entry cycle holds 20 entries of 2, then 60 of 1, then 10 of 0. The rates
			// follow as 52, 58 and 66.
			night[i] = (byte) (i % 90 < 20 ? 2 : i % 90 < 80 ? 1 : 0);
			nightRates[i] = (byte) (night[i] == 2 ? 52 : night[i] == 1 ? 58 : 66);
		}
		band.addSleepRecord(today - 60 * 60_000L, today + 6 * 3600_000L, night, nightRates);
		return band;
	}

	private static void printTexts(View view) {
		// A hidden view ends the walk for its whole subtree, so texts of hidden children are never
		// printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
