/*
 * Checks BluetoothLeService against Robolectric's Bluetooth shadows. setUp starts the service and
 * registers a recording callback. It makes the shadow device answer a GATT connection with one
 * primary service, which holds a notify characteristic with its configuration descriptor and a
 * write characteristic. Connecting and then idling the main looper drives the connection and the
 * discovery, so every test begins connected, with the gatt kept in a field. The tests read the
 * recorded callback names in order, and the shadow gatt's last written bytes, to see what reached
 * the device.
 */
package com.jaltetro.common.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
	private static final String ADDRESS = "11:22:33:44:55:66";
	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothLeService service;
	private BluetoothGatt gatt;
	/**
	 * Filled by the proxy in the order the service calls it. Tests compare exact strings, so the
	 * format built below is part of every assertion.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		service = Robolectric.setupService(BluetoothLeService.class);
		assertTrue(service.initialize());
		// every callback is written down as "method arg..." with the uuid and value of a notification
		service.addCallback((IServiceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IServiceCallback.class }, (proxy, method, args) -> {
					StringBuilder sb = new StringBuilder(method.getName());
					if (method.getName().equals("onCharacteristicChanged")) {
						sb.append(' ').append(args[2]).append(' ').append(com.jaltetro.common.util.FormatUtils.bytesToHexString((byte[]) args[3]));
					} else if (method.getName().equals("onBLEDeviceConnecError")) {
						sb.append(" fromServer=").append(args[2]);
					}
					events.add(sb.toString());
					return null;
				}));
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		// Runs whenever the service opens a GATT connection to this device, including the
		// reconnect in the close test. Each connection sees the same services and replaces the
		// gatt field.
		shadowOf(device).setGattConnectionInterceptor(newGatt -> {
			BluetoothGattService main = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
			main.addCharacteristic(notify);
			main.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
			shadowOf(newGatt).addDiscoverableService(main);
			gatt = newGatt;
			// Posting instead of reporting at once keeps the connection pending until the looper
			// is idled. That is why isConnectingDevice still holds right after connect returns.
			new android.os.Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).notifyConnection(ADDRESS));
		});
		assertTrue(service.connect(new LocalDeviceEntity("band", ADDRESS, -60, new byte[0])));
		assertTrue(service.isConnectingDevice());
		// Runs the posted connection report and whatever the service queues after it. The first
		// test expects this to give the connected and service-found callbacks, in that order.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectsDiscoversAndReportsNotifications() {
		assertTrue(service.isConnectedDevice());
		// An entity with only the address set still counts as this device, though its name, signal
		// and record differ from the connected one.
		assertTrue(service.isDeviceConnected(new LocalDeviceEntity(null, ADDRESS, 0, null)));
		assertEquals("onBLEDeviceConnected", events.get(0));
		assertEquals("onBLEServiceFound", events.get(1));

		BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
		service.setCharacteristicNotification(notify, true);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		// Enabling notifications ends in a descriptor write of the enable value. Only the written
		// bytes are checked, not which descriptor received them.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowGatt.getLatestWrittenBytes());

		notify.setValue(new byte[] { 0x68, (byte) 0x83, 0x01 });
		// Calls the gatt callback directly, as the stack would on a notification. The bytes 0x68,
		// 0x83, 0x01 reach the recorder hex-formatted as 688301.
		shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notify);
		assertTrue(events.contains("onCharacteristicChanged " + NOTIFY + " 688301"));
	}

	@Test
	public void writesGoOutOneAtATimeAndAnswerTheirCallback() {
		BluetoothGattCharacteristic write = gatt.getService(SERVICE).getCharacteristic(WRITE);
		final List<Boolean> results = new ArrayList<Boolean>();
		service.writeDelayValue(new byte[] { 1 }, write, results::add);
		service.writeDelayValue(new byte[] { 2 }, write, results::add);
		// Neither write is answered on return, so results come from the looper and not from inside
		// writeDelayValue.
		assertTrue(results.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, results.size());
		assertTrue(results.get(0) && results.get(1));
		// The last bytes to reach the device are the second value, so the queue keeps submission
		// order.
		assertArrayEquals(new byte[] { 2 }, shadowOf(gatt).getLatestWrittenBytes());

		// a write the device refuses counts as failed
		shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
		service.writeDelayValue(new byte[] { 3 }, write, results::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(results.get(2));
	}

	@Test
	public void closeOnPurposeAndLinkLossAreToldApart() {
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		assertFalse(service.isConnectedDevice());
		assertTrue(events.contains("onBLEDeviceConnecError fromServer=true"));

		events.clear();
		service.connect(new LocalDeviceEntity("band", ADDRESS, -60, new byte[0]));
		shadowOf(Looper.getMainLooper()).idle();
		// Closing on purpose reports the same error callback as a link loss, with
		// fromServer=false, as its last event.
		service.close(false);
		assertEquals("onBLEDeviceConnecError fromServer=false", events.get(events.size() - 1));
		assertFalse(service.isConnectedDevice());
	}
}
