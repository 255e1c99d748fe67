/*
 * Drives the follow screen and a followed person's detail screen against an in-process backend,
 * with Amy logged in and Bob as the person she follows. Each test seeds server state through the
 * shared user objects, opens a screen, lets the queued work and replies run, then checks both the
 * views and the server's maps. The list is loaded when the screen is built, so a test that changes
 * follows afterwards opens the screen again to see the change. The last test checks the other
 * direction: a band sync uploading Amy's own days.
 */
package com.sh.xlshouhuan;

import static com.sh.xlshouhuan.AppTestSupport.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnerix.common_view.hlistview.HorizontalListView;
import com.sh.xlshouhuan.ce_view.AttentionMagActivity;
import com.sh.xlshouhuan.ce_view.sub_attention.AttentionPersionActivity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.sh.xlshouhuan.server.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AttentionTest {
	/**
	 * Backend returned by freshApp; addUser registers accounts on it, and the user objects it
	 * hands back are the ones the tests both change and read back.
	 */
	private BackendServer server;
	private BackendServer.User me, dad;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		me = server.addUser("amy", "pass1", "amy@example.com", "Amy", "1990-05-01");
		dad = server.addUser("bob", "pass2", "bob@example.com", "Bob", "1960-02-03");
		// Bob gets avatar bytes so the first test can compare the cached file with them byte for
		// byte.
		dad.avatar = AppTestSupport.picture();
		dad.fatigue = 35;
		AppTestSupport.logIn("amy", "pass1");
	}

	private AttentionMagActivity open() throws InterruptedException {
		// setup() takes the screen through create, start and resume, so its load request goes out
		// here; run(1500) gives the reply time to fill the list before the screen is returned.
		AttentionMagActivity screen = Robolectric.buildActivity(AttentionMagActivity.class).setup().get();
		run(1500);
		return screen;
	}

	private static ListView list(AttentionMagActivity screen) {
		return (ListView) screen.findViewById(R.id.all_attention);
	}

	@Test
	public void listShowsFollowedPeopleOrTheEmptyHint() throws Exception {
		AttentionMagActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.attention_opt_helper).getVisibility());
		// Changing the server's map does not touch the screen already open, so the screen is built
		// again below.
		me.follows.put(dad.id, "Dad");
		screen = open();
		assertEquals(View.GONE, screen.findViewById(R.id.attention_opt_helper).getVisibility());
		// The row is built straight from the adapter rather than taken from the list's children;
		// the run after it gives the avatar download time to finish.
		View row = list(screen).getAdapter().getView(0, null, list(screen));
		run(1500);
		// The row shows the nickname stored with the follow, "Dad", not Bob's own name "Bob".
		assertEquals("Dad", ((TextView) row.findViewById(R.id.attention_name)).getText().toString());
		// the avatar is downloaded and kept under its name
		File cached = new File(MyGlobalConfig.getTempFilePath(dad.header()));
		assertArrayEquals(dad.avatar, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void followNeedsTheRightAccountAndBirthday() throws Exception {
		AttentionMagActivity screen = open();
		// With fewer than five follows the add button opens a dialog, which is then the latest
		// dialog.
		screen.findViewById(R.id.head_bar_fun_btn).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		TextView error = (TextView) dialog.findViewById(R.id.add_conform_errored);
		// Confirming with every field empty must show the fill-in error.
		dialog.findViewById(R.id.add_conform).performClick();
		assertEquals(screen.getString(R.string.please_fill_vaild_info), error.getText().toString());

		((EditText) dialog.findViewById(R.id.add_account)).setText("nobody");
		((TextView) dialog.findViewById(R.id.add_brithday)).setText("1960-02-03");
		((EditText) dialog.findViewById(R.id.add_name)).setText("Dad");
		dialog.findViewById(R.id.add_conform).performClick();
		run(1000);
		assertEquals(screen.getString(R.string.add_attention_failed_unexsit), error.getText().toString());
		((EditText) dialog.findViewById(R.id.add_account)).setText("bob");
		((TextView) dialog.findViewById(R.id.add_brithday)).setText("1960-02-04");
		dialog.findViewById(R.id.add_conform).performClick();
		run(1000);
		assertEquals(screen.getString(R.string.add_attention_failed_birthday), error.getText().toString());
		((TextView) dialog.findViewById(R.id.add_brithday)).setText("1960-02-03");
		dialog.findViewById(R.id.add_conform).performClick();
		run(1500);
		// Success stores the typed nickname under Bob's id, and the open list grows to one row
		// without being reopened.
		assertEquals("Dad", me.follows.get(dad.id));
		assertEquals(1, list(screen).getAdapter().getCount());

		// five people are the most: then the add button only says so
		for (int i = 0; i < 4; i++) {
			// Four more follows make five in all; the rebuilt screen then meets the limit.
			me.follows.put(server.addUser("kid" + i, "p", "k@example.com", "Kid", "2000-01-01").id, "Kid" + i);
		}
		screen = open();
		screen.findViewById(R.id.head_bar_fun_btn).performClick();
		assertEquals(screen.getString(R.string.attaion_about), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipingARowAwayUnfollows() throws Exception {
		me.follows.put(dad.id, "Dad");
		AttentionMagActivity screen = open();
		ListView list = list(screen);
		// The follow must leave the server and the adapter alike.
		AppTestSupport.swipeAwayFirstRow(list);
		run(1500);
		assertTrue(me.follows.isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aFollowedPersonsDaysComeFromTheServer() throws Exception {
		me.follows.put(dad.id, "Dad");
		// Two stored days, so each of the person screen's lists should hold one entry per day.
		dad.days.put("2015-06-02", new JSONObject("{\"day\":\"2015-06-02\",\"step\":6400,\"sleepDept\":110,\"sleepLight\":230,\"sleepAweek\":40}"));
		dad.days.put("2015-06-03", new JSONObject("{\"day\":\"2015-06-03\",\"step\":8200,\"sleepDept\":130,\"sleepLight\":250,\"sleepAweek\":25}"));
		AttentionMagActivity screen = open();
		// Clicking the first row starts the person screen; that recorded intent is then used to
		// build it.
		list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		AttentionPersionActivity person = Robolectric.buildActivity(AttentionPersionActivity.class, open).setup().get();
		run(1500);
		assertEquals("Dad", ((TextView) person.findViewById(R.id.persion_name)).getText().toString());
		HorizontalListView steps = (HorizontalListView) person.findViewById(R.id.baitian_image_list);
		HorizontalListView nights = (HorizontalListView) person.findViewById(R.id.heiye_image_list);
		assertEquals(2, steps.getAdapter().getCount());
		// The night list is checked after btn_heiye is pressed, the switch from the day list to
		// the night list.
		person.findViewById(R.id.btn_heiye).performClick();
		assertEquals(2, nights.getAdapter().getCount());
	}

	@Test
	public void syncedDaysReachTheServer() throws Exception {
		AppTestSupport.pairedBand();
		// Starting the main screen with a paired band connects and syncs; run(6000) covers
		// connecting, reading and uploading.
		Robolectric.buildActivity(MainActivity.class).setup();
		run(6000);
		// Today's entry is looked up by the key DateUtils gives for today; the band's 5000 steps
		// for today must arrive as its step count.
		JSONObject today = me.days.get(DateUtils.getTodayNYR2Str(new Date()));
		assertEquals(5000, today.getInt("step"));
		assertTrue(me.weeksUploaded.size() > 0);
	}
}
