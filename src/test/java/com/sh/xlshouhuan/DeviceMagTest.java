/*
 * Drives the device screen reached from the main screen, with two simulated bands powered on, only
 * one of which the app should list. Found bands are added by tapping them; a saved band's tap
 * opens a choice list whose items connect, disconnect, delete and rename it, picked by tapSaved's
 * which argument. Saved bands are kept in user data, so a band written there before adding shows
 * up as already saved.
 */
package com.sh.xlshouhuan;

import static com.sh.xlshouhuan.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.xlshouhuan.device.SimulatedBand;
import com.sh.xlshouhuan.hp_view.DeviceMagActivity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceMagTest {
	private SimulatedBand band;
	private DeviceMagActivity deviceMag;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshApp();
		AppTestSupport.phoneWithBle();
		// Bluetooth is on so the device screen's scan can find the bands.
		SimulatedBand.phoneBluetooth(true);
		band = new SimulatedBand("XLSH-B1", "C0:11:22:33:44:55").powerOn();
		// A second band with another name, which the found list must leave out.
		new SimulatedBand("OTHER-9", "C0:11:22:33:44:99").powerOn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(1000);
		main.findViewById(R.id.device_connect).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		deviceMag = Robolectric.buildActivity(DeviceMagActivity.class, open).setup().get();
		// 2000 gives the scan started by the device screen time to find the bands.
		run(2000);
	}

	private static String rowText(ListView list, int position, int id) {
		// Passing null as the recycled view builds a fresh row each time, so the text reflects the
		// adapter's current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * which is the choice index: 0 connects, 1 disconnects and 2 deletes, as the tests below use
	 * them; run(3000) lets the link change.
	 */
	private void tapSaved(int row, int which) throws InterruptedException {
		ListView saved = (ListView) deviceMag.findViewById(R.id.connected_device);
		saved.performItemClick(saved.getAdapter().getView(row, null, saved), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		run(3000);
	}

	/** Taps the first band found in range, as adding it does, and gives the list of saved bands. */
	private ListView addTheFoundBand() throws InterruptedException {
		ListView found = (ListView) deviceMag.findViewById(R.id.all_device_list);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		run(3000);
		return (ListView) deviceMag.findViewById(R.id.connected_device);
	}

	@Test
	public void scanListsTheBandAndTappingItAddsIt() throws Exception {
		ListView found = (ListView) deviceMag.findViewById(R.id.all_device_list);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("XLSH-B1", rowText(found, 0, R.id.device_item_name));

		ListView saved = addTheFoundBand();
		assertTrue(band.isConnected());
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals(deviceMag.getString(R.string.yes_connected), rowText(saved, 0, R.id.connecteStatus));
		// Once the band is saved and connected the add button has no click listener.
		assertFalse(deviceMag.findViewById(R.id.device_mag_add).hasOnClickListeners());
	}

	@Test
	public void savedBandDisconnectsConnectsAgainAndIsDeleted() throws Exception {
		ListView saved = addTheFoundBand();

		tapSaved(0, 1);
		assertFalse(band.isConnected());
		assertEquals(deviceMag.getString(R.string.no_connected), rowText(saved, 0, R.id.connecteStatus));

		tapSaved(0, 0);
		assertTrue(band.isConnected());

		// a connected band is not deleted: the user is asked to disconnect it first
		tapSaved(0, 2);
		// The delete choice on the connected band leaves its row in place.
		assertEquals(1, saved.getAdapter().getCount());
		// Disconnecting first lets the next delete remove the row.
		tapSaved(0, 1);
		tapSaved(0, 2);
		ListAdapter rows = saved.getAdapter();
		assertEquals(0, rows.getCount());
		assertFalse(band.isConnected());
	}

	@Test
	public void theConnectedBandIsRenamed() throws Exception {
		ListView saved = addTheFoundBand();
		saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
		android.app.AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 of the choices is rename.
		assertEquals(deviceMag.getString(R.string.rename_device_name), shadowOf(choices).getItems()[3].toString());
		shadowOf(choices).clickOnItem(3);
		android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) ask.findViewById(R.id.edit_name)).setText("XLSH-Amy");
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the row to show the new name before checking that user data kept it under
		// connected_device.
		AppTestSupport.runUntil(() -> rowText(saved, 0, R.id.saveDeviceName).equals("XLSH-Amy"), 10);
		assertEquals("XLSH-Amy", rowText(saved, 0, R.id.saveDeviceName));
		assertEquals("XLSH-Amy", MyGlobalConfig.getUserDataAtApp(deviceMag).read("connected_device"));
	}

	@Test
	public void aScanStartedByBluetoothComingOnEndsByItself() throws Exception {
		// 9000 lets the scan started with the screen finish first, so the next one is the scan
		// started by Bluetooth coming on.
		run(9000);
		SimulatedBand.phoneBluetooth(false);
		run(1000);
		SimulatedBand.phoneBluetooth(true);
		run(10000);
		// After 10000 the dialog shown for that scan must be closed with no tap.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deletingAnotherSavedBandKeepsTheConnectedOne() throws Exception {
		// a band that this phone added before
		MyGlobalConfig.getUserDataAtApp(deviceMag).write(MyGlobalConfig.sBLE.BLEConnectDevice,
				"[{\"name\":\"XLSH-B0\",\"addr\":\"C0:11:22:33:44:00\",\"rssi\":\"-70\",\"record\":\"\"}]");
		// The saved list then holds the earlier band at row 0 and the added band after it.
		ListView saved = addTheFoundBand();
		assertEquals(2, saved.getAdapter().getCount());

		// Row 0 is the earlier band, not connected, so it goes at once and the connected band
		// moves up.
		tapSaved(0, 2);
		assertEquals(1, saved.getAdapter().getCount());
		assertTrue(band.isConnected());
		assertEquals(deviceMag.getString(R.string.yes_connected), rowText(saved, 0, R.id.connecteStatus));
	}
}
