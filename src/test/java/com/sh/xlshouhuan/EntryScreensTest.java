/*
 * Checks the app's first screens: the launcher, which refuses to start once its trial check fails,
 * and the entry screen leading to logging in, registering or entering at once. The launcher cannot
 * be shown, so its layouts are inflated directly to prove its pages still hold the expected view
 * types.
 */
package com.sh.xlshouhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evnerix.common_view.welcome.WelcomePageView;
import com.sh.xlshouhuan.ce_view.PersionInfoActivity;
import com.sh.xlshouhuan.user_mag.LoginActivity;
import com.sh.xlshouhuan.user_mag.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void launcherRefusesOnceTheTrialHasEndedButItsPagesAreComplete() {
		// Building the launcher must throw IllegalStateException; reaching fail means it started
		// instead.
		try {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			fail("the trial check let the app start");
		} catch (IllegalStateException refused) {
			// The refusal must carry a message.
			assertTrue(refused.getMessage().length() > 0);
		}
		LayoutInflater inflater = LayoutInflater.from(app);
		View welcome = inflater.inflate(R.layout.welcome, null);
		assertTrue(welcome.findViewById(R.id.whatsnew_viewpager) instanceof WelcomePageView);
		for (int id : new int[] { R.id.page0, R.id.page1, R.id.page2, R.id.page3, R.id.page4 }) {
			assertTrue(welcome.findViewById(id) instanceof ImageView);
		}
		View firstPage = inflater.inflate(R.layout.welcome_p0, null);
		assertTrue(firstPage.findViewById(R.id.background) instanceof ImageView);
		assertTrue(firstPage.findViewById(R.id.welcome_next_step) instanceof ImageView);
		// Inflating splash_pager must simply not throw.
		inflater.inflate(R.layout.splash_pager, null);
	}

	@Test
	public void entryScreenOpensLogInRegisterAndEnterNow() {
		NextEnterActivity entry = Robolectric.buildActivity(NextEnterActivity.class).setup().get();
		entry.findViewById(R.id.login_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		entry.findViewById(R.id.regist_button).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		entry.findViewById(R.id.enter_button).performClick();
		// Enter now goes to the personal info screen with an extra naming where the user came
		// from.
		Intent enter = shadowOf(entry).getNextStartedActivity();
		assertEquals(PersionInfoActivity.class.getName(), enter.getComponent().getClassName());
		assertEquals("from enter now", enter.getStringExtra("where are you from"));
	}
}
