/*
 * Drives the account screens end to end against BackendServer. Each test starts from a fresh app
 * and an empty server, fills in screens through their views, then lets the app's threads and the
 * main looper run with run(). It then checks the server's user record, the settings stored on the
 * phone, toasts, and which activity was started next. Registration runs through RegisterActivity
 * into PersionInfoActivity. The tests also cover logging in, the main screen's silent re-login,
 * password recovery and change, profile editing in both unit systems with gallery and camera
 * photos, log-out, and the update offer.
 */
package com.sh.xlshouhuan;

import static com.sh.xlshouhuan.AppTestSupport.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.lantaza.WebGlobalConfig;
import com.sh.xlshouhuan.ce_view.AttentionMagActivity;
import com.sh.xlshouhuan.ce_view.PersionInfoActivity;
import com.sh.xlshouhuan.device.PhoneMediaStore;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.server.BackendServer;
import com.sh.xlshouhuan.user_mag.FindPwdActivity;
import com.sh.xlshouhuan.user_mag.LoginActivity;
import com.sh.xlshouhuan.user_mag.ModifiyPwdActivity;
import com.sh.xlshouhuan.user_mag.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private BackendServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// freshApp comes first, so singletons left by an earlier test are cleared before
		// phoneWithBle sets the phone up again.
		server = AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		app = RuntimeEnvironment.getApplication();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads the app's own settings store, so a check here sees what the screens saved on the
	 * phone, not what the server holds.
	 */
	private String stored(String key) {
		return MyGlobalConfig.getUserDataAtApp(app).read(key);
	}

	/**
	 * Takes the next started activity off the shadow's queue, so each call consumes one. null
	 * means the screen did not move on.
	 */
	private static String next(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Fills the profile screen: units (0 metric, 1 imperial), nickname, birthday from the date dialog, sex, height, weight. */
	private static void fillProfile(PersionInfoActivity info, int units, String height, String weight) {
		// The units dialog must already be the latest alert dialog when the screen opens, so its
		// item is clicked before any field is typed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(units);
		type(info, R.id.persion_nickName, "Tom");
		type(info, R.id.persion_email, "tom@example.com");
		info.findViewById(R.id.persion_birthday_choose).performClick();
		// Confirms the date dialog with whatever date it offers; no date is picked.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dg_date_confirm).performClick();
		info.findViewById(R.id.persion_sex_man).performClick();
		type(info, R.id.persion_height, height);
		type(info, R.id.persion_weight, weight);
	}

	@Test
	public void registeringCreatesTheAccountLogsInAndOpensTheMainScreen() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.login_account_val, "to");
		register.findViewById(R.id.btn_next_step).performClick();
		// A two-letter account does not move on to the profile screen.
		assertNull(next(register));
		type(register, R.id.login_account_val, "tom1");
		type(register, R.id.login_pwd_val, "secret");
		type(register, R.id.login_email_val, "tom@example.com");
		register.findViewById(R.id.btn_next_step).performClick();
		// The intent is kept and used twice: once to register, once to try the same account again.
		Intent profile = shadowOf(register).getNextStartedActivity();

		PersionInfoActivity info = Robolectric.buildActivity(PersionInfoActivity.class, profile).setup().get();
		fillProfile(info, 0, "175", "70.5");
		info.findViewById(R.id.btn_conform).performClick();
		// The upload runs on the app's threads. 2000 ms gives them twenty 100 ms looper steps.
		run(2000);
		BackendServer.User tom = server.user("tom1");
		assertEquals("Tom", tom.nick);
		assertEquals(175, tom.height);
		// 70.5 typed as the weight is expected as 70 on the server, so the fraction is lost on the
		// way.
		assertEquals(70, tom.weight, 0);
		assertEquals(MainActivity.class.getName(), next(info));
		assertEquals("Tom", stored(UserInfoConfig.nickName));

		// the same account again is refused
		info = Robolectric.buildActivity(PersionInfoActivity.class, profile).setup().get();
		fillProfile(info, 0, "175", "70.5");
		info.findViewById(R.id.btn_conform).performClick();
		run(2000);
		assertEquals(info.getString(R.string.already_regist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logInWithTheRightPasswordOnly() throws Exception {
		server.addUser("amy", "pass1", "amy@example.com", "Amy", "1990-05-01");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account_val, "amy");
		type(login, R.id.login_pwd_val, "wrong");
		login.findViewById(R.id.btn_login_now).performClick();
		run(1000);
		// A wrong password gives this toast and no next activity. The same screen is then reused
		// with the right password.
		assertEquals(login.getString(R.string.wrong_pwd_or_account), ShadowToast.getTextOfLatestToast());
		assertNull(next(login));

		type(login, R.id.login_pwd_val, "pass1");
		login.findViewById(R.id.btn_login_now).performClick();
		run(1000);
		assertEquals(MainActivity.class.getName(), next(login));
		assertEquals("Amy", stored(UserInfoConfig.nickName));
		assertEquals("1990-05-01", stored(UserInfoConfig.birthday));
		// the phone keeps only the hash that the server takes, never the password itself
		assertEquals(BackendServer.md5("pass1"), stored(UserInfoConfig.pwd));
	}

	@Test
	public void aReplyThatIsNoJsonIsNoSuccess() {
		// such as a proxy's error page
		assertEquals(-1, new com.lantaza.seriaWebResponse("<html>Bad gateway</html>").getCode());
		// A JSON reply whose code is the string "1" is read as success, even with empty data.
		assertEquals(WebGlobalConfig.WEB_OPT_SUCESS, new com.lantaza.seriaWebResponse("{\"code\":\"1\",\"data\":\"\"}").getCode());
	}

	@Test
	public void mainScreenLogsTheStoredAccountInAgain() throws Exception {
		server.addUser("amy", "pass1", "amy@example.com", "Amy", "1990-05-01");
		// The main screen logs in with these two settings: the account and the hash of its
		// password.
		MyGlobalConfig.getUserDataAtApp(app).write(UserInfoConfig.account, "amy");
		MyGlobalConfig.getUserDataAtApp(app).write(UserInfoConfig.pwd, BackendServer.md5("pass1"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(1500);
		// After the silent login, is_login reads "yes" and the login entry shows the log-out text.
		assertEquals("yes", stored("is_login"));
		assertEquals(main.getString(R.string.login_out_off), ((TextView) main.findViewById(R.id.login_in)).getText().toString());
		main.findViewById(R.id.qinqing_guanzhu).performClick();
		assertEquals(AttentionMagActivity.class.getName(), next(main));
	}

	@Test
	public void enteringWithoutAnAccountKeepsTheProfileOnThePhone() throws Exception {
		// Only this extra and value mark entering without an account. The screen then saves
		// locally and shows the confirm label.
		Intent enter = new Intent(app, PersionInfoActivity.class).putExtra("where are you from", "from enter now");
		PersionInfoActivity info = Robolectric.buildActivity(PersionInfoActivity.class, enter).setup().get();
		fillProfile(info, 0, "175", "70.5");
		assertEquals(info.getString(R.string.conform), ((TextView) info.findViewById(R.id.btn_conform)).getText().toString());
		info.findViewById(R.id.btn_conform).performClick();
		assertEquals(MainActivity.class.getName(), next(info));
		assertEquals("Tom", stored(UserInfoConfig.nickName));
		// The account stays empty because nothing was registered.
		assertEquals("", stored(UserInfoConfig.account));
		assertEquals("175", stored(UserInfoConfig.height));
	}

	@Test
	public void aProfileEnteredInImperialUnitsShowsThemAgain() throws Exception {
		Intent enter = new Intent(app, PersionInfoActivity.class).putExtra("where are you from", "from enter now");
		PersionInfoActivity info = Robolectric.buildActivity(PersionInfoActivity.class, enter).setup().get();
		fillProfile(info, 1, "70", "150");
		info.findViewById(R.id.btn_conform).performClick();
		// Height is stored metric: 70 inches × 2.54 = 177.8, kept as "178". The show screen below
		// turns it back into 70, and the weight of 150 returns unchanged.
		assertEquals("178", stored(UserInfoConfig.height));
		Intent show = new Intent(app, PersionInfoActivity.class).putExtra("where are you from", "from show info");
		info = Robolectric.buildActivity(PersionInfoActivity.class, show).setup().get();
		assertEquals("70", ((EditText) info.findViewById(R.id.persion_height)).getText().toString());
		assertEquals("150", ((EditText) info.findViewById(R.id.persion_weight)).getText().toString());
	}

	@Test
	public void findPasswordMailsANewOneForAKnownAccount() throws Exception {
		BackendServer.User amy = server.addUser("amy", "pass1", "amy@example.com", "Amy", "1990-05-01");
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(find, R.id.find_account_val, "nobody");
		find.findViewById(R.id.btn_findpwd_now).performClick();
		run(1000);
		assertEquals(find.getString(R.string.findpwd_fail), ShadowToast.getTextOfLatestToast());
		type(find, R.id.find_account_val, "amy");
		find.findViewById(R.id.btn_findpwd_now).performClick();
		run(1000);
		assertEquals(find.getString(R.string.new_pwd_send_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(BackendServer.md5(amy.mails.get(0)), amy.passwordMd5);
	}

	@Test
	public void changingThePasswordNeedsTheOldOne() throws Exception {
		BackendServer.User amy = server.addUser("amy", "pass1", "amy@example.com", "Amy", "1990-05-01");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account_val, "amy");
		type(login, R.id.login_pwd_val, "pass1");
		login.findViewById(R.id.btn_login_now).performClick();
		run(1000);

		Intent show = new Intent(app, PersionInfoActivity.class).putExtra("where are you from", "from show info");
		PersionInfoActivity info = Robolectric.buildActivity(PersionInfoActivity.class, show).setup().get();
		info.findViewById(R.id.head_bar_fun_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.modified_pwd).performClick();
		Intent modify = shadowOf(info).getNextStartedActivity();
		assertEquals(ModifiyPwdActivity.class.getName(), modify.getComponent().getClassName());

		ModifiyPwdActivity change = Robolectric.buildActivity(ModifiyPwdActivity.class, modify).setup().get();
		type(change, R.id.old_pwd, "wrong1");
		type(change, R.id.new_pwd, "pass2");
		type(change, R.id.new_pwd_conform, "pass2");
		change.findViewById(R.id.conform_modified).performClick();
		run(1000);
		assertEquals(BackendServer.md5("pass1"), amy.passwordMd5);
		type(change, R.id.old_pwd, "pass1");
		change.findViewById(R.id.conform_modified).performClick();
		run(1000);
		assertEquals(BackendServer.md5("pass2"), amy.passwordMd5);
		assertEquals(BackendServer.md5("pass2"), stored(UserInfoConfig.pwd));
		assertTrue(change.isFinishing());
	}

	@Test
	public void profileShowsTheServersAvatarAndSavesEditsThere() throws Exception {
		BackendServer.User amy = server.addUser("amy", "pass1", "amy@example.com", "Amy", "1990-05-01");
		amy.avatar = AppTestSupport.picture();
		amy.height = 175;
		// logIn stores the session before the main screen opens, so the screen finds a logged-in
		// account.
		AppTestSupport.logIn("amy", "pass1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(1500);
		main.findViewById(R.id.user_head_icon).performClick();
		PersionInfoActivity info = Robolectric.buildActivity(PersionInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		run(1500);
		assertEquals("Amy", ((EditText) info.findViewById(R.id.persion_nickName)).getText().toString());
		assertTrue(info.findViewById(R.id.persion_weight).isShown());
		// The server's avatar is downloaded byte for byte to the temp file path.
		assertArrayEquals(amy.avatar, Files.readAllBytes(new File(MyGlobalConfig.getTempFilePath()).toPath()));

		// imperial units show the height in inches
		info.findViewById(R.id.head_bar_fun_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.change_mertic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// 175 cm in inches is 175 / 2.54 = 68.9, displayed as 69.
		assertEquals("69", ((EditText) info.findViewById(R.id.persion_height)).getText().toString());

		// a new name, a weight in pounds and a photo from the gallery
		info.findViewById(R.id.head_bar_fun_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.persion_info_modify).performClick();
		type(info, R.id.persion_nickName, "Amy2");
		type(info, R.id.persion_weight, "135.5");
		info.findViewById(R.id.persion_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pick_new_photo).performClick();
		// The gallery pick is answered by hand. The content resolver shadow serves the picture for
		// this uri, and the result carries the uri back.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		android.net.Uri photo = android.net.Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(AppTestSupport.picture()));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		info.findViewById(R.id.head_bar_right_text2).performClick();
		run(1500);
		assertEquals("Amy2", amy.nick);
		assertEquals("Amy2", stored(UserInfoConfig.nickName));
		// 135.5 pounds arrive as 61 kg (135.5 × 0.4536 ≈ 61.5). The height stays 175 even though
		// the screen showed inches.
		assertEquals(61, amy.weight, 0);
		assertEquals(175, amy.height);
		assertEquals("175", stored(UserInfoConfig.height));
		// The uploaded avatar is non-empty but not byte-equal to the picture given, so the picked
		// bytes are not sent as they are.
		assertTrue(!java.util.Arrays.equals(AppTestSupport.picture(), amy.avatar) && amy.avatar.length > 0);
	}

	@Test
	public void aProfilePhotoFromTheCameraIsKeptAndUploaded() throws Exception {
		BackendServer.User amy = server.addUser("amy", "pass1", "amy@example.com", "Amy", "1990-05-01");
		amy.avatar = AppTestSupport.picture();
		AppTestSupport.logIn("amy", "pass1");
		// Makes uris under the media store authority resolve to PhoneMediaStore, so the camera
		// output uri the screen hands out can be opened for writing below.
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		PersionInfoActivity info = Robolectric.buildActivity(PersionInfoActivity.class,
				new Intent().putExtra("where are you from", "from show info")).setup().get();
		run(1500);
		info.findViewById(R.id.head_bar_fun_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.persion_info_modify).performClick();
		info.findViewById(R.id.persion_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_new_photo).performClick();
		Intent take = shadowOf(info).getNextStartedActivityForResult().intent;
		// the camera app writes its picture where it is asked to
		java.io.OutputStream out = app.getContentResolver().openOutputStream((android.net.Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(AppTestSupport.picture());
		out.close();
		// The camera returns no data intent, so the screen has to read the picture from the uri it
		// passed in EXTRA_OUTPUT.
		shadowOf(info).receiveResult(take, Activity.RESULT_OK, null);
		info.findViewById(R.id.head_bar_right_text2).performClick();
		run(1500);
		assertTrue(!java.util.Arrays.equals(AppTestSupport.picture(), amy.avatar) && amy.avatar.length > 0);
		// the phone keeps the server's copy, as the main screen loads it
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits on the app's own threads until the temp file has the server avatar's length,
		// within a budget of 10.
		AppTestSupport.runUntil(() -> new File(MyGlobalConfig.getTempFilePath()).length() == amy.avatar.length, 10);
		assertArrayEquals(amy.avatar, Files.readAllBytes(new File(MyGlobalConfig.getTempFilePath()).toPath()));
	}

	@Test
	public void logOutEndsTheSessionAndClearsTheProfile() throws Exception {
		server.addUser("amy", "pass1", "amy@example.com", "Amy", "1990-05-01");
		AppTestSupport.logIn("amy", "pass1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(1500);
		main.findViewById(R.id.login_in).performClick();
		// Confirms the log-out dialog. The screen then starts NextEnterActivity and clears the
		// stored account, the nickname and the login flag.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run(1500);
		assertEquals(NextEnterActivity.class.getName(), next(main));
		assertEquals("", stored(UserInfoConfig.account));
		assertEquals("", stored(UserInfoConfig.nickName));
		assertEquals("no", stored("is_login"));
	}

	@Test
	public void aNewerAppIsOfferedAndDownloadedButOnlyThisPackageWouldInstall() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(1500);
		// With no release on the server, the main screen shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Offers a release above the app's version with a lower minimum version. The main screen
		// shows its description as the dialog message.
		server.app = new BackendServer.Release();
		server.app.version = "1.2.0";
		server.app.minVersion = "1.0.0";
		server.app.description = "Faster sync";
		server.app.file = new byte[] { 'P', 'K', 3, 4, 1, 2, 3 };
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(1500);
		android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster sync", shadowOf(offer).getMessage().toString());
		offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run(2000);
		// Accepting the offer downloads the file byte for byte to SDCARD_APP.
		assertArrayEquals(server.app.file, Files.readAllBytes(new File(MyGlobalConfig.SDCARD_APP).toPath()));
		// the file is no package of this app, so no installer starts
		Intent started;
		// Drains every started activity and requires that none is a view intent.
		while ((started = shadowOf(main).getNextStartedActivity()) != null) {
			assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
		}

		com.sh.xlshouhuan.ce_view.AboutActivity about = Robolectric.buildActivity(com.sh.xlshouhuan.ce_view.AboutActivity.class).setup().get();
		run(1500);
		// AboutActivity afterwards labels its update entry as a newer version found.
		assertEquals(about.getString(R.string.find_newVersion), ((TextView) about.findViewById(R.id.check_update_app)).getText().toString());
	}
}
