/*
 * Shared setup for the app's Robolectric tests. freshApp resets the BackendServer and nulls the
 * app's static singletons, so their next use rebuilds them. phoneWithBle then makes the phone
 * Bluetooth-capable with a bound band service. The other helpers log in, pair a SimulatedBand,
 * move time forward, simulate gestures, and build pictures and band frames. Tests call freshApp
 * first, because the singletons would otherwise carry an earlier test's state.
 */
package com.sh.xlshouhuan;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.ixreno.cmd_message.BaseBleMessage;
import com.jaltetro.common.ble.BluetoothLeService;
import com.sh.xlshouhuan.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * Test helpers: the app's singletons outlive a Robolectric test, so each test starts from a
 * fresh app, with the backend replacement running and empty; band frames are built with the
 * app's own framing.
 */
public class AppTestSupport {
	/**
	 * Each entry pairs a class name with a static field name, and freshApp sets that field to
	 * null. A renamed field makes every reset throw NoSuchFieldException.
	 */
	private static final String[][] SINGLETONS = {
			{ "com.sh.xlshouhuan.localconfig.MyGlobalConfig", "UserDataAtApp" },
			{ "com.sh.xlshouhuan.localconfig.MyGlobalConfig", "UserDataAtSdcard" },
			{ "com.sh.xlshouhuan.db_entities.LocalDataBaseUtils", "sInstance" },
			{ "com.ixreno.cmd_message.BleNotifyParse", "mBleNotifyParse" },
			{ "com.evnerix.common_util.mag_activity.ActivityStack", "sInstance" },
			{ "com.sh.xlshouhuan.localutils.HardwareVersion", "hardwareVersion" },
	};

	public static BackendServer freshApp() throws Exception {
		BackendServer server = BackendServer.get();
		server.reset();
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		return server;
	}

	/**
	 * The phone as the screens expect it: Bluetooth LE present, binding the band service creates
	 * it first, as Android does (Robolectric's bindService only connects), and the settings that
	 * the launcher seeds before its trial check are there.
	 */
	public static BluetoothLeService phoneWithBle() {
		Application app = RuntimeEnvironment.getApplication();
		com.sh.xlshouhuan.localconfig.MyGlobalConfig.globalInit(app);
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		// Binding to BluetoothLeService then hands back this service's binder, so the app talks to
		// the same instance returned here.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		return service;
	}

	/**
	 * Lets the app run for that long: the main looper's clock moves on in steps, while the app's
	 * own threads get real time.
	 */
	public static void run(long millis) throws InterruptedException {
		// run(1000) makes ten 100 ms looper steps with 5 ms of real sleep each. The final idle
		// then runs whatever is due at the end.
		for (long t = 0; t < millis; t += 100) {
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(5);
		}
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the app's own threads work in real time, at most that many seconds, while the main
	 * looper keeps turning.
	 */
	public static void runUntil(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
		// The condition is checked before every step, and the loop gives up quietly when the
		// budget runs out. Each step sleeps about 25 ms and moves the looper 100 ms, so 40 steps
		// are roughly one second of real time and four of looper time.
		for (int i = 0; i < seconds * 40 && !done.getAsBoolean(); i++) {
			run(100);
			Thread.sleep(20);
		}
	}

	/** The simulated band, switched on and saved as the phone's last band, as adding it does. */
	public static com.sh.xlshouhuan.device.SimulatedBand pairedBand() {
		return pairedBand(new com.sh.xlshouhuan.device.SimulatedBand("XLSH-B1", "C0:11:22:33:44:55"));
	}

	public static com.sh.xlshouhuan.device.SimulatedBand pairedBand(com.sh.xlshouhuan.device.SimulatedBand band) {
		com.sh.xlshouhuan.device.SimulatedBand.phoneBluetooth(true);
		band.powerOn();
		Application app = RuntimeEnvironment.getApplication();
		// These two settings are what the app reads as the last band; the band is already switched
		// on before they are written.
		com.sh.xlshouhuan.localconfig.MyGlobalConfig.getUserDataAtApp(app).write("connected_device", band.name);
		com.sh.xlshouhuan.localconfig.MyGlobalConfig.getUserDataAtApp(app).write("connected_device_address", band.address);
		return band;
	}

	/** Swipes the list's first row to the left and taps the button that it uncovers. */
	public static void swipeAwayFirstRow(android.widget.ListView list) {
		android.view.View row = list.getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 600, y, 0));
		// Makes twenty moves from x 580 down to 200 in 20 px steps, timed 20 ms to 400 ms after a
		// down at x 600, and ends with an up at 500 ms. The row must reach x 600 for the down to
		// hit it.
		for (int x = 580; x >= 200; x -= 20) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600 - x, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 200, y, 0));
		((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
	}

	/** Stores the account as logging in does and logs it in silently, as the main screen does. */
	public static void logIn(String account, String password) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		com.sh.xlshouhuan.localconfig.MyGlobalConfig.getUserDataAtApp(app).write("account", account);
		com.sh.xlshouhuan.localconfig.MyGlobalConfig.getUserDataAtApp(app).write("pwd", com.lantaza.WebGlobalConfig.get32MD5Str(password));
		// Stays null until the callback runs, so runUntil can tell "not yet" from a failed login.
		// Both a timeout and false end in the exception.
		final Boolean[] done = new Boolean[1];
		com.sh.xlshouhuan.user_mag.LoginActivity.loginAtBackend(app,
				new com.sh.xlshouhuan.user_mag.LoginActivity.LoginAtBackendCB() {
					@Override
					public void callBack(boolean isOK) {
						done[0] = isOK;
					}
				});
		runUntil(() -> done[0] != null, 10);
		if (!Boolean.TRUE.equals(done[0])) {
			throw new IllegalStateException("log in failed");
		}
	}

	/** The value shown by the details item that the screen put into that container. */
	public static String itemValue(android.app.Activity a, int container) {
		return ((android.widget.TextView) ((android.view.ViewGroup) a.findViewById(container)).getChildAt(0)
				.findViewById(R.id.item_val)).getText().toString();
	}

	/** A small picture, as a camera or an avatar upload gives one. */
	public static byte[] picture() {
		// An 8×8 solid blue PNG, encoded anew on each call. Tests compare uploads against a fresh
		// call.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.BLUE);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The frame 68 cmd len payload chk 16, as BaseBleMessage builds it. */
	public static byte[] frame(int cmd, byte... payload) {
		BaseBleMessage msg = new BaseBleMessage() {
		};
		// The length is passed separately and always equals the whole payload, so every byte goes
		// into the frame.
		msg.setMessageByteData((byte) cmd, payload, payload.length, false);
		return msg.getSendByteArray();
	}
}
