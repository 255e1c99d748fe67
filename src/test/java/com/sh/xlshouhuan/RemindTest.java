/*
 * Tests the reminder screens against a simulated band that holds switch states, event reminders
 * and a call delay. setUp pairs a band that can drop its status reads on demand, gives it two
 * switches on and one reminder, and builds the main screen. Tests open the reminder screen from
 * main, follow sub-screens started for a result with opened, and hand results back with returnTo.
 * They then check both the shown values and the band's fields.
 */
package com.sh.xlshouhuan;

import static com.sh.xlshouhuan.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.xlshouhuan.ce_view.RemindMagActivity;
import com.sh.xlshouhuan.ce_view.sub_tixing.EditHourAndMin;
import com.sh.xlshouhuan.ce_view.sub_tixing.EditWeek;
import com.sh.xlshouhuan.ce_view.sub_tixing.TixingDelayActivity;
import com.sh.xlshouhuan.ce_view.sub_tixing.TixingEditActivity;
import com.sh.xlshouhuan.device.SimulatedBand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
	private SimulatedBand band;
	private MainActivity main;
	/**
	 * When true the band ignores command 0x05; the wait-dialog test sets it before the screen
	 * opens.
	 */
	private boolean statusReadsLost;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		// handle passes every command on to the band, except 0x05 while statusReadsLost is set.
		band = AppTestSupport.pairedBand(new SimulatedBand("XLSH-B1", "C0:11:22:33:44:55") {
			@Override
			protected void handle(int cmd, byte[] p) {
				if (cmd != 0x05 || !statusReadsLost) {
					super.handle(cmd, p);
				}
			}
		});
		band.lostSwitch = true;
		band.smsSwitch = true;
		// One reminder of type 3 with two times fills slot 0, so the list starts with one row and
		// a newly added one lands in slot 1.
		SimulatedBand.Reminder drink = new SimulatedBand.Reminder();
		drink.type = 3;
		drink.times = new int[][] { { 8, 30 }, { 12, 0 } };
		drink.weeks = 0x7F;
		drink.name = "";
		band.reminders[0] = drink;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(5000);
	}

	private ActivityController<RemindMagActivity> openReminders() throws InterruptedException {
		main.findViewById(R.id.tixing).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The 3000 ms wait after setup lets the screen read switches and reminders from the band
		// before the test looks at them.
		ActivityController<RemindMagActivity> screen = Robolectric.buildActivity(RemindMagActivity.class, open).setup();
		run(3000);
		return screen;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Starts the screen that the activity asked for with startActivityForResult, and hands its result back. */
	private static <T extends Activity> T opened(Activity from, Class<T> cls) {
		// Takes the intent of the latest start-for-result and fails if it targets another class.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void returnTo(Activity from, Activity screen, int requestCode) {
		// The screen is finished first, then its result code and data are delivered to from as
		// though it had returned.
		screen.finish();
		shadowOf(from).receiveResult(new Intent(screen, screen.getClass()), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	@Test
	public void switchesAreReadFromTheBandAndWrittenToIt() throws Exception {
		RemindMagActivity screen = openReminders().get();
		// Lost and sms reflect the band's switches set in setUp; the phone switch was off on the
		// band.
		assertTrue(((CheckBox) screen.findViewById(R.id.rd_lost_switch)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.rd_sms_switch)).isChecked());
		assertFalse(((CheckBox) screen.findViewById(R.id.rd_phone_switch)).isChecked());
		((CheckBox) screen.findViewById(R.id.rd_phone_switch)).setChecked(true);
		run(1000);
		assertTrue(band.callSwitch);
	}

	@Test
	public void theWaitDialogClosesOnceTheReadsEndEvenAfterItsFirstCheck() throws Exception {
		statusReadsLost = true;
		main.findViewById(R.id.tixing).performClick();
		// The screen is built without the 3000 ms wait of openReminders, so its wait dialog is
		// still up while the reads go unanswered.
		RemindMagActivity screen = Robolectric.buildActivity(RemindMagActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// the band misses the status reads, and the main thread is busy for a second
		android.os.SystemClock.sleep(1000);
		run(4000);
		// The dialog must close anyway, and the lost switch stays unchecked because no status was
		// read.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(((CheckBox) screen.findViewById(R.id.rd_lost_switch)).isChecked());
	}

	@Test
	public void aSwitchTouchedAfterTheBandWentAwayLeavesTheScreenWorking() throws Exception {
		RemindMagActivity screen = openReminders().get();
		// After power-off, a checked box must neither reach the band nor leave a wait dialog
		// showing.
		band.powerOff();
		run(1000);
		// with no band there is no version to wait for
		((CheckBox) screen.findViewById(R.id.rd_phone_switch)).setChecked(true);
		run(1000);
		assertFalse(band.callSwitch);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eventRemindersAreListedAddedAndSwipedAway() throws Exception {
		RemindMagActivity screen = openReminders().get();
		ListView reminders = list(screen, R.id.all_tixing);
		assertEquals(1, reminders.getAdapter().getCount());

		// The new reminder is built through three sub-screens: type row 3 from the chooser, one
		// time added and confirmed, and the first weekday row.
		screen.findViewById(R.id.add_tixing).performClick();
		TixingEditActivity edit = opened(screen, TixingEditActivity.class);
		edit.findViewById(R.id.tx_edit_a_4).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_sprot_list);
		types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
		edit.findViewById(R.id.tx_edit_b_layout).performClick();
		EditHourAndMin times = opened(edit, EditHourAndMin.class);
		ListView timeRows = list(times, R.id.hour_min_list);
		((ViewGroup) timeRows.getAdapter().getView(0, null, timeRows)).findViewById(R.id.tx_hour_min_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dg_date_confirm).performClick();
		returnTo(edit, times, 0);
		edit.findViewById(R.id.tx_edit_c_layout).performClick();
		EditWeek week = opened(edit, EditWeek.class);
		ListView days = list(week, R.id.hour_min_list);
		days.getAdapter().getView(0, null, days).findViewById(R.id.tx_hour_min_layout).performClick();
		returnTo(edit, week, 1);
		// The first weekday row shows as zhou_1 and is sent to the band as weeks 0x02.
		assertEquals(edit.getString(R.string.zhou_1), ((TextView) edit.findViewById(R.id.tx_edit_c_3)).getText().toString());
		edit.findViewById(R.id.tx_conform).performClick();
		run(1000);
		// Slot 1 holds the new reminder, with a single time.
		SimulatedBand.Reminder added = band.reminders[1];
		assertNotNull(added);
		assertEquals(1, added.times.length);
		assertEquals(0x02, added.weeks);

		// the list reads the band again when the screen comes back
		screen = openReminders().get();
		// The new screen has read both reminders from the band; swiping the first row away removes
		// it from the list and clears one band slot.
		reminders = list(screen, R.id.all_tixing);
		assertEquals(2, reminders.getAdapter().getCount());
		AppTestSupport.swipeAwayFirstRow(reminders);
		run(1000);
		assertEquals(1, reminders.getAdapter().getCount());
		assertTrue(band.reminders[0] == null || band.reminders[1] == null);
	}

	@Test
	public void callDelayIsShownAndSetOnTheBand() throws Exception {
		RemindMagActivity screen = openReminders().get();
		TextView delay = (TextView) screen.findViewById(R.id.phone_delay);
		// The default delay reads 10 s; row 2 of the delay list is 6 seconds, written to the band
		// when OK is pressed.
		assertEquals("10 s later", delay.getText().toString());
		delay.performClick();
		TixingDelayActivity choose = opened(screen, TixingDelayActivity.class);
		ListView seconds = list(choose, R.id.tixing_time);
		seconds.performItemClick(seconds.getAdapter().getView(2, null, seconds), 2, 2);
		choose.findViewById(R.id.btn_login_now).performClick();
		run(1000);
		assertEquals(6, band.callDelaySeconds);
		// Once the result is handed back, the label reads 6 s.
		returnTo(screen, choose, 100);
		assertEquals("6 s later", delay.getText().toString());
		// opened again, the delay screen shows the new delay, and OK keeps it
		delay.performClick();
		choose = opened(screen, TixingDelayActivity.class);
		choose.findViewById(R.id.btn_login_now).performClick();
		run(1000);
		assertEquals(6, band.callDelaySeconds);
	}

	@Test
	public void switchesGoBackToTheBandWhenItReconnects() throws Exception {
		RemindMagActivity screen = openReminders().get();
		((CheckBox) screen.findViewById(R.id.rd_phone_switch)).setChecked(true);
		run(1000);
		// the band forgets its switches, then the link drops and comes back
		band.lostSwitch = false;
		band.callSwitch = false;
		band.smsSwitch = false;
		// phoneBluetooth turns the phone's Bluetooth off and on; after the reconnect the screen's
		// last switch states, all on, must be written to the band again.
		SimulatedBand.phoneBluetooth(false);
		run(1000);
		SimulatedBand.phoneBluetooth(true);
		run(4000);
		assertTrue(band.isConnected());
		assertTrue(band.lostSwitch && band.callSwitch && band.smsSwitch);
	}
}
