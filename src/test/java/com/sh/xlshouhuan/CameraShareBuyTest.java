/*
 * Covers the main screen's camera, share and buy paths with a paired simulated band and the
 * PhoneCamera shadow. The camera path goes from the main menu to an asking screen whose button
 * puts the band in camera mode, then to the camera screen, whose preview surface callbacks the
 * tests call themselves. Photos are checked as files in external storage under DCIM. Sharing
 * checks a screenshot file and the intent built for a target app, and buying checks the shop web
 * view's URL and its back and forward buttons.
 */
package com.sh.xlshouhuan;

import static com.sh.xlshouhuan.AppTestSupport.run;
import static com.sh.xlshouhuan.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.sh.xlshouhuan.ce_view.TakePhotoActivity;
import com.sh.xlshouhuan.device.PhoneCamera;
import com.sh.xlshouhuan.device.SimulatedBand;
import com.sh.xlshouhuan.hp_view.DeviceMagActivity;
import com.sh.xlshouhuan.hp_view.ShareActivity;
import com.sh.xlshouhuan.hp_view.sub_view.BuyDeviceActivity;
import com.sh.xlshouhuan.localutils.ShotScreenForShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class CameraShareBuyTest {
	private SimulatedBand band;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		band = AppTestSupport.pairedBand();
		// Every test begins on the main screen after run(5000), with the band connected before any
		// camera command.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(5000);
	}

	private File[] photos(File dcim) {
		// Only names ending in .JPG count as photos; listFiles returns null if the folder is
		// missing.
		return dcim.listFiles((dir, name) -> name.endsWith(".JPG"));
	}

	/** Opens the camera screen from the main screen's menu, as the band's camera mode does, with its preview surface made. */
	private ActivityController<TakePhotoActivity> openCamera() throws InterruptedException {
		main.findViewById(R.id.paizhao).performClick();
		TakePhotosimpleActivity ask = Robolectric.buildActivity(TakePhotosimpleActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ask.findViewById(R.id.take_photo).performClick();
		// Peeks at the started activity without taking it, so the band's camera state and the
		// toast are checked before the intent is read below.
		runUntil(() -> shadowOf(ask).peekNextStartedActivity() != null, 5);
		run(100);
		assertTrue(band.cameraOpen);
		assertEquals(ask.getString(R.string.start_camera), ShadowToast.getTextOfLatestToast());
		Intent open = shadowOf(ask).getNextStartedActivity();
		assertEquals(TakePhotoActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<TakePhotoActivity> camera = Robolectric.buildActivity(TakePhotoActivity.class, open).setup();
		SurfaceView preview = (SurfaceView) camera.get().findViewById(R.id.mSurfaceView);
		// Each registered holder callback is told the surface now exists, which is when the screen
		// can start its preview.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		return camera;
	}

	@Test
	public void bandOpensTheCameraItsShutterAndTheButtonSavePhotosAndLeavingClosesIt() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// mkdirs makes the folder the photos are written to and listed from.
		dcim.mkdirs();
		ActivityController<TakePhotoActivity> camera = openCamera();
		camera.get().findViewById(R.id.take_one_photo).performClick();
		run(1000);
		// The screen's own shutter button also counts on the band's counter, so both paths are
		// checked with one number.
		assertEquals(1, band.photosTaken);
		Thread.sleep(1000); // photos are named by the second
		band.pressShutter();
		run(1000);
		assertEquals(2, band.photosTaken);
		// Both shots exist as separate files.
		assertEquals(2, photos(dcim).length);

		camera.get().findViewById(R.id.look_photo).performClick();
		ViewPager pager = (ViewPager) Robolectric.buildActivity(ShowPhotoActivity.class,
				shadowOf(camera.get()).getNextStartedActivity()).setup().get().findViewById(R.id.show_photo_pager);
		assertEquals(2, pager.getAdapter().getCount());

		// leaving stops the screen before its preview surface goes, and the camera is let go
		android.hardware.Camera held = (android.hardware.Camera) ReflectionHelpers.getField(camera.get(), "mCamera");
		// Stop comes before the surface callbacks; the camera must already be released when the
		// surface goes.
		camera.pause().stop();
		SurfaceView preview = (SurfaceView) camera.get().findViewById(R.id.mSurfaceView);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceDestroyed(preview.getHolder());
		}
		assertTrue(shadowOf(held).isReleased());
		camera.destroy();
		run(500);
		// Destroying the screen must take the band out of camera mode.
		assertFalse(band.cameraOpen);
	}

	@Test
	public void aShotThatFailsLeavesTheShutterReadyAndShowsNoPhoto() throws Exception {
		ActivityController<TakePhotoActivity> camera = openCamera();
		View shutter = camera.get().findViewById(R.id.take_one_photo);
		// focusFails is static, so it is reset in finally; left on, it would make later tests fail
		// to focus too.
		PhoneCamera.focusFails = true;
		try {
			shutter.performClick();
			run(1000);
		} finally {
			PhoneCamera.focusFails = false;
		}
		// A failed shot must give the shutter back and hide kuaimen_ic.
		assertTrue(shutter.isClickable());
		assertEquals(View.GONE, camera.get().findViewById(R.id.kuaimen_ic).getVisibility());

		// the band's shutter pressed again while its shot is taken takes no second one; with
		// nowhere to save the shot, no thumbnail suggests a photo
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		for (File f : dcim.listFiles() == null ? new File[0] : dcim.listFiles()) {
			f.delete();
		}
		// With DCIM gone there is nowhere to save the shot.
		dcim.delete();
		band.pressShutter();
		band.pressShutter();
		run(1000);
		// Two presses give one photo: the second came while the first shot was under way.
		assertEquals(1, band.photosTaken);
		android.graphics.drawable.Drawable thumbnail = ((android.widget.ImageView) camera.get().findViewById(R.id.look_photo)).getDrawable();
		// Either no drawable or a drawable without a bitmap counts as no thumbnail.
		assertTrue(thumbnail == null || ((android.graphics.drawable.BitmapDrawable) thumbnail).getBitmap() == null);
	}

	@Test
	public void shareTakesAScreenshotAndHandsItToThePlatformAppOrAsksToInstallIt() throws Exception {
		// The old shot is deleted so the length check proves this click wrote a new one.
		new File(ShotScreenForShare.SHOT_FILE).delete();
		// With checkActivities on, starting an activity that nothing resolves throws instead of
		// being recorded, which the share screen must turn into an install prompt.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.share_icon).performClick();
		assertTrue(new File(ShotScreenForShare.SHOT_FILE).length() > 0);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) share.findViewById(R.id.edit_the_share_content)).setText("5000 steps");

		share.findViewById(R.id.weibo).performClick();
		// Nothing handles the first target, so the toast asks to install it.
		assertEquals(share.getString(R.string.install_sina), ShadowToast.getTextOfLatestToast());

		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareImgUI");
		// The package manager gets an activity with a SEND filter for images, so the next share
		// has somewhere to go.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weChat);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weChat, send);
		share.findViewById(R.id.wechart).performClick();
		Intent sent = shadowOf(share).getNextStartedActivity();
		// The intent names the target package and carries the typed text and the screenshot as a
		// file Uri.
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("5000 steps", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File(ShotScreenForShare.SHOT_FILE)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void buyOpensTheShopPageWithBackAndForward() throws Exception {
		main.findViewById(R.id.device_connect).performClick();
		DeviceMagActivity devices = Robolectric.buildActivity(DeviceMagActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		devices.findViewById(R.id.device_mag_buy).performClick();
		BuyDeviceActivity shop = Robolectric.buildActivity(BuyDeviceActivity.class,
				shadowOf(devices).getNextStartedActivity()).setup().get();
		ShadowWebView web = shadowOf((WebView) shop.findViewById(R.id.webView));
		assertEquals(BuyDeviceActivity.SHOP_URL, web.getLastLoadedUrl());
		// The shop URL is fetched over the network to check that the page it serves mentions
		// shop/band.
		HttpURLConnection page = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
		try (InputStream in = page.getInputStream()) {
			// The \A delimiter makes Scanner return the whole body as one token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("shop/band"));
		}

		web.pushEntryToHistory(BuyDeviceActivity.SHOP_URL);
		// Two entries give the web view history to move back and forward through.
		web.pushEntryToHistory(BuyDeviceActivity.SHOP_URL + "/band"); // the link is followed
		shop.findViewById(R.id.web_back).performClick();
		// One goBack and one goForward call show each button is wired to the web view.
		assertEquals(1, web.getGoBackInvocations());
		shop.findViewById(R.id.web_forward).performClick();
		assertEquals(1, web.getGoForwardInvocations());
	}
}
