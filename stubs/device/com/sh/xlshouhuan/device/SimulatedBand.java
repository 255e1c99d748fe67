/*
 * The simulated wristband: a stand-in for the real band, which can't be had here. It runs on
 * Robolectric's Bluetooth shadows: it advertises its name to the app's LE scans, accepts the GATT
 * connection, offers the band's services under the UUIDs of DeviceConfig, reads the command
 * frames the app writes (in pieces of at most 20 bytes) and answers each from its own state, in
 * notifications of at most 20 bytes: battery, versions, clock, today's totals and live values,
 * the stored days, sport and sleep records it hands over one by one, the reminder slots and
 * switches, the call alert, the fatigue test and the camera. Switched off, it accepts nothing.
 */
package com.sh.xlshouhuan.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.ixreno.bracelet.DeviceConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class SimulatedBand {
	private static final java.util.UUID CCCD = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final long ADVERTISE_EVERY_MS = 300;
	private static final int GATT_ERROR = 133;
	private static final long CONNECT_TIMEOUT_MS = 30_000;
	/** The most that one notification carries at the default MTU. */
	private static final int NOTIFY_MAX = 20;
	/** The most data bytes of one record package. */
	private static final int PACKAGE_MAX = 60;

	/** A reminder slot as the band keeps it. */
	public static class Reminder {
		public int type;
		public int[][] times;
		public int weeks;
		public String name;
	}

	public final String name;
	public final String address;

	// ---------------------------------------------------------------- the band's own state
	public int battery = 85;
	public int hardwareVersion = 5, bleVersion = 0x11, firmwareVersion = 0x13;
	public int steps = 5000, metres = 3500, kcal = 200, activeSeconds = 3600;
	public int heartRate = 72, stepLength = 70, speed = 3;
	public int fatigue = 40;
	/** The band's clock, seconds in the phone's local time; -1 until the app sets it. */
	public long clockSetTo = -1;
	public boolean lostSwitch, callSwitch, smsSwitch;
	public int callDelaySeconds = 10;
	public final Reminder[] reminders = new Reminder[8];
	public String ringingNumber, ringingName;
	public boolean ringing;
	public boolean liveOn, fatigueTestOn, cameraOpen;
	public int photosTaken;
	public int heightCm = -1, weightKg = -1;
	public final List<String> weather = new ArrayList<String>();
	public final List<byte[]> commands = new ArrayList<byte[]>();

	/** Records waiting to be handed over: whole frames, each answered by the app's echo. */
	private final LinkedList<byte[]> history = new LinkedList<byte[]>();
	private boolean handingOver;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattService mainService, hrService, oadService;
	private boolean connected;
	private boolean poweredOn;
	private int fatigueSamples;
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private int blockLength, blockReceived;
	private boolean imageForBle;

	public SimulatedBand(String name, String address) {
		this.name = name;
		this.address = address;
	}

	/** Switches the band on: it advertises until a phone connects. */
	public SimulatedBand powerOn() {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
		poweredOn = true;
		main.post(advertise);
		RuntimeEnvironment.getApplication().registerReceiver(radio, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		return this;
	}

	public void powerOff() {
		poweredOn = false;
		// The phone hears of the loss at once here, where over the air a peripheral that vanishes
		// is noticed only after the link supervision timeout.
		dropLink();
	}

	public boolean isConnected() {
		return connected;
	}

	/** The phone's Bluetooth radio: switching it off drops every link, as the phone does. */
	public static void phoneBluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		// Android sends STATE_TURNING_ON or STATE_TURNING_OFF before the final state and adds
		// EXTRA_PREVIOUS_STATE; here only the final state is sent, with no previous state.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
	}

	private final BroadcastReceiver radio = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
				dropLink();
			}
		}
	};

	private void dropLink() {
		if (connected && gatt != null) {
			shadowOf(gatt).notifyDisconnection(address);
		}
		connected = false;
	}

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (!poweredOn) {
				return;
			}
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (!connected && adapter.isEnabled()) {
				for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(
						shadowOf(adapter).getLeScanCallbacks())) {
					// Every scan result has a fixed RSSI of -60, where a real radio's varies, and
					// a scan record holding only the complete local name entry (AD type 0x09).
					cb.onLeScan(device, -60, advertisement());
				}
			}
			main.postDelayed(this, ADVERTISE_EVERY_MS);
		}
	};

	private byte[] advertisement() {
		byte[] n = name.getBytes(Charset.forName("US-ASCII"));
		byte[] record = new byte[n.length + 2];
		record[0] = (byte) (n.length + 1);
		record[1] = 0x09;
		System.arraycopy(n, 0, record, 2, n.length);
		return record;
	}

	// ---------------------------------------------------------------- GATT

	private void accept(final BluetoothGatt newGatt) {
		if (!poweredOn || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			// the phone's radio is off: the attempt fails at once; a band that is off never
			// answers, and the phone gives up after its connection timeout
			final BluetoothGattCallback refused = shadowOf(newGatt).getGattCallback();
			main.postDelayed(new Runnable() {
				@Override
				public void run() {
					refused.onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
				}
			}, BluetoothAdapter.getDefaultAdapter().isEnabled() ? CONNECT_TIMEOUT_MS : 0);
			return;
		}
		gatt = newGatt;
		mainService = new BluetoothGattService(DeviceConfig.MAIN_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		mainService.addCharacteristic(writable(DeviceConfig.UUID_CHARACTERISTIC_WR));
		mainService.addCharacteristic(notifying(DeviceConfig.UUID_CHARACTERISTIC_NOTIFY));
		hrService = new BluetoothGattService(DeviceConfig.HEARTRATE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		hrService.addCharacteristic(notifying(DeviceConfig.HEARTRATE_FOR_TIRED_NOTIFY));
		oadService = new BluetoothGattService(DeviceConfig.OAD_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		oadService.addCharacteristic(writable(DeviceConfig.OAD_Charatic_UUID1));
		oadService.addCharacteristic(writable(DeviceConfig.OAD_Charatic_UUID4));
		oadService.addCharacteristic(writable(DeviceConfig.OAD_Charatic_UUID5));
		oadService.addCharacteristic(notifying(DeviceConfig.OAD_Charatic_UUID6));
		shadowOf(gatt).addDiscoverableService(mainService);
		shadowOf(gatt).addDiscoverableService(hrService);
		shadowOf(gatt).addDiscoverableService(oadService);
		app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new BandSide());
		received.reset();
		main.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				shadowOf(gatt).notifyConnection(address);
			}
		});
	}

	private static BluetoothGattCharacteristic writable(java.util.UUID uuid) {
		return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
	}

	private static BluetoothGattCharacteristic notifying(java.util.UUID uuid) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		return c;
	}

	/** Sees what the phone writes, then tells the app as the phone would. */
	private class BandSide extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				connected = false;
				liveOn = false;
				fatigueTestOn = false;
			}
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] value = c.getValue();
			app.onCharacteristicWrite(g, c, status);
			if (DeviceConfig.UUID_CHARACTERISTIC_WR.equals(c.getUuid())) {
				receive(value);
			} else {
				oadWrite(c.getUuid(), value);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			// The CCCD write is only passed on to the app; it never decides whether notifyApp
			// sends anything.
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			app.onCharacteristicChanged(g, c);
		}
	}

	/**
	 * The firmware upgrade service: 00 00 00 13 (MCU) or 01 00 00 13 (BLE) starts an image, a
	 * 2-byte length (high byte first) opens a block, the data fills it, 00 00 00 FE checks the
	 * last byte against the sum of the others and 00 00 00 FD installs the image, whose first
	 * byte is its version, and restarts the band. Each step is answered with status 2 on
	 * OAD6, a wrong length or image with 5.
	 */
	private void oadWrite(java.util.UUID uuid, byte[] value) {
		if (DeviceConfig.OAD_Charatic_UUID1.equals(uuid) && value.length == 4) {
			int flag = value[3] & 0xFF;
			if (flag == 0x13) {
				image.reset();
				imageForBle = value[0] == 1;
				oadStatus(2);
			} else if (flag == 0xFE || flag == 0xFD) {
				byte[] img = image.toByteArray();
				int sum = 0;
				for (int i = 0; i < img.length - 1; i++) {
					sum += img[i] & 0xFF;
				}
				boolean valid = img.length > 1 && (byte) sum == img[img.length - 1];
				oadStatus(valid ? 2 : 5);
				if (valid && flag == 0xFD) {
					if (imageForBle) {
						bleVersion = img[0] & 0xFF;
					} else {
						firmwareVersion = img[0] & 0xFF;
					}
					main.postDelayed(new Runnable() {
						@Override
						public void run() {
							dropLink(); // restarts with the new image and advertises again
						}
					}, 300);
				}
			}
		} else if (DeviceConfig.OAD_Charatic_UUID4.equals(uuid) && value.length == 2) {
			blockLength = ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
			blockReceived = 0;
			oadStatus(blockLength > 0 ? 2 : 5);
		} else if (DeviceConfig.OAD_Charatic_UUID5.equals(uuid)) {
			image.write(value, 0, value.length);
			blockReceived += value.length;
			if (blockReceived == blockLength) {
				blockReceived = 0;
				oadStatus(2);
			}
		}
	}

	/** Writing flash takes the band a moment before it reports. */
	private void oadStatus(final int status) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(60);
				} catch (InterruptedException e) {
					return;
				}
				notifyApp(DeviceConfig.OAD_Charatic_UUID6, new byte[] { (byte) status });
			}
		}).start();
	}

	/** Tells the app a value on one of the band's notify characteristics, in notifications of at most 20 bytes. */
	protected void notifyApp(final java.util.UUID uuid, byte[] value) {
		for (int from = 0; from < value.length; from += NOTIFY_MAX) {
			final byte[] piece = Arrays.copyOfRange(value, from, Math.min(value.length, from + NOTIFY_MAX));
			main.post(new Runnable() {
				@Override
				public void run() {
					if (!connected) {
						return;
					}
					BluetoothGattService s = uuid.equals(DeviceConfig.HEARTRATE_FOR_TIRED_NOTIFY) ? hrService
							: uuid.equals(DeviceConfig.OAD_Charatic_UUID6) ? oadService : mainService;
					BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
					c.setValue(piece);
					// Notifications reach the app whether or not it enabled them with
					// setCharacteristicNotification and the CCCD, unlike Android, which delivers
					// only notifications it was asked for. They also come on the main looper,
					// where Android's default is a binder thread.
					app.onCharacteristicChanged(gatt, c);
				}
			});
		}
	}

	// ---------------------------------------------------------------- frames

	/** 68 cmd len(2, low first) payload chk 16; chk is the low byte of the sum before it. */
	public static byte[] frame(int cmd, byte... payload) {
		byte[] f = new byte[payload.length + 6];
		f[0] = 0x68;
		f[1] = (byte) cmd;
		f[2] = (byte) payload.length;
		f[3] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, f, 4, payload.length);
		int sum = 0;
		for (int i = 0; i < payload.length + 4; i++) {
			sum += f[i];
		}
		f[payload.length + 4] = (byte) sum;
		f[payload.length + 5] = 0x16;
		return f;
	}

	private void send(int cmd, byte... payload) {
		notifyApp(DeviceConfig.UUID_CHARACTERISTIC_NOTIFY, frame(cmd, payload));
	}

	/** Joins the written pieces into frames; a frame whose check byte is wrong is dropped. */
	private void receive(byte[] piece) {
		received.write(piece, 0, piece.length);
		byte[] buf = received.toByteArray();
		int start = 0;
		while (true) {
			while (start < buf.length && buf[start] != 0x68) {
				start++;
			}
			if (buf.length - start < 6) {
				break;
			}
			int len = (buf[start + 2] & 0xFF) | (buf[start + 3] & 0xFF) << 8;
			if (buf.length - start < len + 6) {
				break;
			}
			byte[] f = Arrays.copyOfRange(buf, start, start + len + 6);
			start += len + 6;
			int sum = 0;
			for (int i = 0; i < len + 4; i++) {
				sum += f[i];
			}
			if ((byte) sum == f[len + 4] && f[len + 5] == 0x16) {
				commands.add(f);
				handle(f[1] & 0xFF, Arrays.copyOfRange(f, 4, 4 + len));
			}
		}
		received.reset();
		received.write(buf, start, buf.length - start);
	}

	/** Four bytes, low byte first. */
	public static byte[] le(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/** Seconds in the band's local time, summer time included, for a time of the phone. */
	public static int bandTime(long millis) {
		return (int) (millis / 1000) + TimeZone.getDefault().getOffset(millis) / 1000;
	}

	private static byte[] dayBytes(Calendar day) {
		return new byte[] { (byte) day.get(Calendar.DAY_OF_MONTH), (byte) (day.get(Calendar.MONTH) + 1),
				(byte) (day.get(Calendar.YEAR) - 2000) };
	}

	private byte[] dayTotals(Calendar day, int s, int m, int k, int secs) {
		return join(dayBytes(day), le(s), le(m), le(k), le(secs));
	}

	// ---------------------------------------------------------------- what the band keeps

	/** A past day's totals, handed over after today's. */
	public void addPastDay(int daysAgo, int daySteps, int dayMetres, int dayKcal, int daySeconds) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		history.add(frame(0xA1, dayTotals(day, daySteps, dayMetres, dayKcal, daySeconds)));
	}

	/**
	 * A sport record (begin and end as phone times) with its heart rate and its intensity (steps)
	 * per minute.
	 */
	public void addSportRecord(long beginMillis, long endMillis, int recordKcal, int recordSteps, byte[] heartRates,
			byte[] intensities) {
		byte[] times = join(le(bandTime(beginMillis)), le(bandTime(endMillis)));
		history.add(frame(0xA2, join(times, new byte[] { 1 }, le(recordKcal), le(recordSteps))));
		// the app keeps the data bytes but the last two of each package
		addPackages(0xA2, times, 2, heartRates, new byte[] { 0, 0 }, new byte[] { 0, 0 });
		addPackages(0xA2, times, 3, intensities, new byte[] { 0, 0 }, new byte[] { 0, 0 });
	}

	/**
	 * A night (begin and end as phone times), one sleep state a minute (0 awake, 1 light, 2 deep)
	 * and its heart rate a minute.
	 */
	public void addSleepRecord(long beginMillis, long endMillis, byte[] states, byte[] heartRates) {
		byte[] times = join(le(bandTime(beginMillis)), le(bandTime(endMillis)));
		// the last package carries one byte more, which the app leaves out
		addPackages(0xA3, times, 1, states, new byte[0], new byte[] { 0 });
		addPackages(0xA3, times, 2, heartRates, new byte[0], new byte[] { 0 });
	}

	/** The data in packages of begin, end, type, count and index (from 1), each followed by its tail. */
	private void addPackages(int cmd, byte[] times, int type, byte[] data, byte[] tail, byte[] lastTail) {
		int count = Math.max(1, (data.length + PACKAGE_MAX - 1) / PACKAGE_MAX);
		for (int i = 1; i <= count; i++) {
			byte[] part = Arrays.copyOfRange(data, (i - 1) * PACKAGE_MAX, Math.min(data.length, i * PACKAGE_MAX));
			history.add(frame(cmd, join(times, new byte[] { (byte) type, (byte) count, (byte) i }, part,
					i == count ? lastTail : tail)));
		}
	}

	public int recordsToHandOver() {
		return history.size();
	}

	/** The band's button rejects the ringing call. */
	public void rejectCall() {
		send(0xA4, new byte[] { 1 });
	}

	/** The band's button takes a photo. */
	public void pressShutter() {
		send(0x8E);
	}

	private void handOverNext() {
		if (history.isEmpty()) {
			handingOver = false;
			return;
		}
		handingOver = true;
		notifyApp(DeviceConfig.UUID_CHARACTERISTIC_NOTIFY, history.removeFirst());
	}

	/** The fatigue test streams one heart rate a second until the app stops live data. */
	private final Runnable heartBeat = new Runnable() {
		@Override
		public void run() {
			if (!connected || !fatigueTestOn) {
				return;
			}
			fatigueSamples++;
			notifyApp(DeviceConfig.HEARTRATE_FOR_TIRED_NOTIFY, new byte[] { 0, (byte) (heartRate + fatigueSamples % 5) });
			main.postDelayed(this, 1000);
		}
	};

	// ---------------------------------------------------------------- commands

	protected void handle(int cmd, byte[] p) {
		int first = p.length > 0 ? p[0] & 0xFF : -1;
		switch (cmd) {
		case 0x01:
			if (first == 0) {
				ringing = true;
				ringingNumber = new String(p, 1, Math.min(15, p.length - 1), Charset.forName("US-ASCII")).trim();
				ringingName = p.length > 16 ? new String(p, 16, p.length - 16, Charset.forName("UTF-8")) : "";
			} else {
				ringing = false;
			}
			send(0x81);
			break;
		case 0x03:
			send(0x83, (byte) battery);
			break;
		case 0x04:
			heightCm = p[0] & 0xFF;
			weightKg = p[1] & 0xFF;
			send(0x84);
			break;
		case 0x05:
			if (first == 0 && p.length >= 3) {
				boolean on = p[2] != 0;
				if (p[1] == 1) lostSwitch = on;
				if (p[1] == 2) smsSwitch = on;
				if (p[1] == 3) callSwitch = on;
				send(0x85, (byte) 0);
			} else if (first == 1 && p.length >= 2) {
				boolean on = p[1] == 1 ? lostSwitch : p[1] == 2 ? smsSwitch : callSwitch;
				send(0x85, (byte) 1, p[1], (byte) (on ? 1 : 0));
			}
			break;
		case 0x06:
			if (first == 1) {
				liveOn = true;
			} else if (first == 0) {
				send(0x86, join(new byte[] { (byte) heartRate }, le(steps), le(stepLength), le(kcal),
						new byte[] { (byte) speed }));
			} else if (first == 2) {
				liveOn = false;
				if (fatigueTestOn) {
					send(0xA5, join(le(bandTime(System.currentTimeMillis())), new byte[] { (byte) fatigue }));
				}
			}
			break;
		case 0x07:
			send(0x87, (byte) hardwareVersion, (byte) bleVersion, (byte) firmwareVersion);
			break;
		case 0x09:
			remind(p);
			break;
		case 0x0A:
			fatigueTestOn = first == 1;
			fatigueSamples = 0;
			if (fatigueTestOn) {
				main.postDelayed(heartBeat, 1000);
			}
			send(0x8A);
			break;
		case 0x0C:
			send(0x8C);
			break;
		case 0x0D:
			cameraOpen = first == 0;
			if (cameraOpen) {
				send(0x8D, (byte) 0);
			}
			break;
		case 0x0E:
			photosTaken++;
			break;
		case 0x0F:
			weather.add(first == 0 ? String.format("20%02d-%02d-%02d %02dh", p[4], p[3], p[2], p[1])
					: new String(p, 1, p.length - 1, Charset.forName("UTF-8")));
			send(0x8F, (byte) first);
			break;
		case 0x12:
			if (first == 1 && p.length >= 2) {
				callDelaySeconds = p[1] & 0xFF;
				send(0x92, (byte) 1);
			} else if (first == 2) {
				send(0x92, (byte) 2, (byte) callDelaySeconds);
			}
			break;
		case 0x20:
			clockSetTo = (p[0] & 0xFFL) | (p[1] & 0xFFL) << 8 | (p[2] & 0xFFL) << 16 | (p[3] & 0xFFL) << 24;
			break;
		case 0x21:
			Calendar today = Calendar.getInstance();
			if (Arrays.equals(Arrays.copyOf(p, 3), dayBytes(today))) {
				send(0xA1, dayTotals(today, steps, metres, kcal, activeSeconds));
				if (!handingOver) {
					handOverNext();
				}
			} else {
				handOverNext();
			}
			break;
		case 0x22:
		case 0x23:
			handOverNext();
			break;
		default:
			break;
		}
	}

	private void remind(byte[] p) {
		int op = p[0];
		if (op == 0 && p.length >= 2) {
			int id = p[1];
			Reminder r = id >= 0 && id < 8 ? reminders[id] : null;
			if (r != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(0);
				out.write(id);
				out.write(r.type);
				out.write(r.times.length);
				for (int[] t : r.times) {
					out.write(t[0]);
					out.write(t[1]);
				}
				out.write(r.weeks);
				byte[] n = r.name.getBytes(Charset.forName("GB2312"));
				out.write(n, 0, n.length);
				send(0x89, out.toByteArray());
			}
		} else if (op == 1 && p.length >= 4) {
			Reminder r = new Reminder();
			int id = p[1];
			r.type = p[2];
			int n = p[3];
			r.times = new int[n][2];
			for (int i = 0; i < n; i++) {
				r.times[i][0] = p[4 + 2 * i];
				r.times[i][1] = p[5 + 2 * i];
			}
			r.weeks = p[4 + 2 * n] & 0xFF;
			r.name = new String(p, 5 + 2 * n, p.length - 5 - 2 * n, Charset.forName("GB2312")).trim();
			reminders[id] = r;
			send(0x89, (byte) 1);
		} else if (op == 2 && p.length >= 2) {
			reminders[p[1]] = null;
			send(0x89, (byte) 2);
		}
	}
}
