/*
 * Keeps a single GATT link, its state and a queue of pending characteristic and descriptor writes.
 * connect() opens the link, and the GATT callback later marks it connected, starts service
 * discovery and passes every event on to the registered IServiceCallbacks. Writes may be queued
 * from any thread but are sent one at a time on the main looper. The next write starts only when
 * the current one is answered, fails to start or times out. A close, a disconnect or a failed
 * status releases the link and empties the queue, and connect() refuses to run until initialize()
 * has found an adapter.
 */
package com.jaltetro.common.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jaltetro.common.vc.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GATT client for one band at a time. It connects by address, discovers the services, turns
 * notifications on, writes one value at a time from a queue and reports every GATT event to the
 * registered callbacks. The running service is reachable through getInstance().
 */
public class BluetoothLeService extends Service {
	/**
	 * Told once per write: false when the write could not be queued, could not start or timed out,
	 * and otherwise the answer's GATT_SUCCESS.
	 */
	public interface WriteCallBack {
		void onWrite(boolean result);
	}

	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** A write that gets no answer in this time counts as failed, and the queue moves on. */
	private static final long WRITE_TIMEOUT = 1000;
	/**
	 * mState becomes CONNECTED only in the GATT callback. It returns to DISCONNECTED in
	 * releaseGatt or after a failed connectGatt.
	 */
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance() returns null while the service is
	 * not running.
	 */
	private static BluetoothLeService sInstance;

	/**
	 * Copy-on-write, so the event loops below can run while callbacks are added or removed on
	 * another thread.
	 */
	private final List<IServiceCallback> mCallbacks = new CopyOnWriteArrayList<IServiceCallback>();
	/**
	 * Writes waiting to go out, oldest first. Its monitor also guards mCurrentWrite.
	 */
	private final LinkedList<PendingWrite> mWrites = new LinkedList<PendingWrite>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private LocalDeviceEntity mDevice;
	private int mState = STATE_DISCONNECTED;
	/**
	 * The write that has been sent but not yet answered. While it is set, mNextWrite sends nothing
	 * else.
	 */
	private PendingWrite mCurrentWrite;

	/**
	 * When descriptor is set, mNextWrite writes the descriptor and ignores characteristic.
	 * Descriptor writes from setCharacteristicNotification carry no callback.
	 */
	private static class PendingWrite {
		BluetoothGattCharacteristic characteristic;
		BluetoothGattDescriptor descriptor;
		byte[] value;
		WriteCallBack callBack;
	}

	public static BluetoothLeService getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The returned Binder has no methods of its own, so the service is used through
		// getInstance().
		return new Binder();
	}

	@Override
	public void onDestroy() {
		// close(false) reports a deliberate close to the callbacks before they are cleared.
		close(false);
		mCallbacks.clear();
		sInstance = null;
		super.onDestroy();
	}

	/**
	 * Looks up the adapter only once. Returns false when the device has no Bluetooth manager or
	 * adapter.
	 */
	public boolean initialize() {
		if (mBluetoothAdapter == null) {
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager != null) {
				mBluetoothAdapter = manager.getAdapter();
			}
		}
		return mBluetoothAdapter != null;
	}

	public void addCallback(IServiceCallback callback) {
		// A callback added twice is kept once, so it hears each event once.
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(IServiceCallback callback) {
		mCallbacks.remove(callback);
	}

	/** Connects to the device's address; any other link is closed first. */
	public synchronized boolean connect(LocalDeviceEntity device) {
		// Refuses before initialize() has found an adapter, and for a missing or malformed
		// address.
		if (mBluetoothAdapter == null || device == null || device.getAddress() == null
				|| !BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {
			return false;
		}
		if (mBluetoothGatt != null) {
			// Same address and not disconnected: the link that is up or still connecting is kept,
			// and true is returned without a new connect.
			if (device.getAddress().equals(mDevice.getAddress()) && mState != STATE_DISCONNECTED) {
				return true;
			}
			// A different address, or a link already marked disconnected, is released first, which
			// also empties the write queue.
			releaseGatt();
		}
		BluetoothDevice remote = mBluetoothAdapter.getRemoteDevice(device.getAddress());
		mDevice = device;
		mState = STATE_CONNECTING;
		// Direct connect (autoConnect false). The result arrives later in mGattCallback, so true
		// here only means the attempt has started.
		mBluetoothGatt = remote.connectGatt(this, false, mGattCallback);
		if (mBluetoothGatt == null) {
			mState = STATE_DISCONNECTED;
			return false;
		}
		Log.i("connecting " + device.getAddress());
		return true;
	}

	public boolean isConnectedDevice() {
		return mState == STATE_CONNECTED;
	}

	public boolean isConnectingDevice() {
		return mState == STATE_CONNECTING;
	}

	public boolean isDeviceConnected(LocalDeviceEntity device) {
		return mState == STATE_CONNECTED && device != null && mDevice != null
				&& mDevice.getAddress().equals(device.getAddress());
	}

	public BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt;
	}

	/**
	 * Drops the link. The callbacks hear of it as a connect error whose fromServer is the given
	 * flag.
	 */
	public void close(boolean fromServer) {
		LocalDeviceEntity device;
		// Only the release runs under the lock, and the callbacks are told outside it. When there
		// is no link, nothing is reported.
		synchronized (this) {
			if (mBluetoothGatt == null) {
				return;
			}
			device = mDevice;
			releaseGatt();
		}
		for (IServiceCallback cb : mCallbacks) {
			cb.onBLEDeviceConnecError(device, true, fromServer);
		}
	}

	/**
	 * Callers hold the service lock and a non-null mBluetoothGatt. Clearing the field first makes
	 * later events from the old object fail the gatt != mBluetoothGatt checks. Queued writes are
	 * dropped without their callbacks being told, and a pending timeout then finds mCurrentWrite
	 * null and does nothing.
	 */
	private void releaseGatt() {
		BluetoothGatt gatt = mBluetoothGatt;
		mBluetoothGatt = null;
		mState = STATE_DISCONNECTED;
		gatt.disconnect();
		gatt.close();
		synchronized (mWrites) {
			mWrites.clear();
			mCurrentWrite = null;
		}
	}

	/**
	 * Logs the UUID and the property bits in hex; a null characteristic logs nothing.
	 */
	public static void printCharacteristicProperty(BluetoothGattCharacteristic characteristic) {
		if (characteristic != null) {
			Log.i("characteristic " + characteristic.getUuid() + " properties 0x"
					+ Integer.toHexString(characteristic.getProperties()));
		}
	}

	/** Turns the characteristic's notifications on or off, on the device too (its 0x2902 descriptor). */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || characteristic == null) {
			return;
		}
		// Enables delivery to onCharacteristicChanged on this side. The descriptor write that
		// follows goes through the same queue as data writes, so it waits its turn.
		gatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			PendingWrite write = new PendingWrite();
			write.descriptor = descriptor;
			write.value = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
			enqueue(write);
		}
	}

	/**
	 * Same as writeDelayValue with no callback.
	 */
	public void writePendingValue(byte[] value, BluetoothGattCharacteristic characteristic) {
		writeDelayValue(value, characteristic, null);
	}

	/**
	 * Queues the write; it goes out after the ones before it have been answered. The callback,
	 * when given, hears once whether the write succeeded.
	 */
	public void writeDelayValue(byte[] value, BluetoothGattCharacteristic characteristic, WriteCallBack callBack) {
		PendingWrite write = new PendingWrite();
		write.characteristic = characteristic;
		write.value = value;
		write.callBack = callBack;
		// Without a link or a characteristic the write is never queued. The callback then hears
		// false at once, on the caller's thread.
		if (mBluetoothGatt == null || characteristic == null) {
			if (callBack != null) {
				callBack.onWrite(false);
			}
			return;
		}
		enqueue(write);
	}

	/**
	 * Callable from any thread. Sending is serialized because mNextWrite always runs on the main
	 * looper.
	 */
	private void enqueue(PendingWrite write) {
		synchronized (mWrites) {
			mWrites.add(write);
		}
		// Posting while a write is in flight is harmless, because mNextWrite returns while
		// mCurrentWrite is set.
		mHandler.post(mNextWrite);
	}

	private final Runnable mNextWrite = new Runnable() {
		@Override
		public void run() {
			PendingWrite write;
			synchronized (mWrites) {
				// The slot is claimed under the lock, so two posted runs cannot both send.
				if (mCurrentWrite != null || mWrites.isEmpty()) {
					return;
				}
				write = mWrites.removeFirst();
				mCurrentWrite = write;
			}
			BluetoothGatt gatt = mBluetoothGatt;
			boolean started = false;
			// The timeout is armed before the write starts. A write whose answer never arrives
			// still frees the slot after WRITE_TIMEOUT ms.
			mHandler.postDelayed(mWriteTimeout, WRITE_TIMEOUT);
			if (gatt != null) {
				// The value is set on the descriptor or characteristic object first, because
				// writeDescriptor and writeCharacteristic send what that object holds.
				if (write.descriptor != null) {
					write.descriptor.setValue(write.value);
					started = gatt.writeDescriptor(write.descriptor);
				} else {
					write.characteristic.setValue(write.value);
					started = gatt.writeCharacteristic(write.characteristic);
				}
			}
			// A write the stack refused, or one with no link, is finished as failed at once, and
			// finishWrite then posts the next write.
			if (!started) {
				finishWrite(write, false);
			}
		}
	};

	/**
	 * Runs on the main looper WRITE_TIMEOUT ms after a write started, unless finishWrite has
	 * already removed it.
	 */
	private final Runnable mWriteTimeout = new Runnable() {
		@Override
		public void run() {
			PendingWrite write = mCurrentWrite;
			if (write != null) {
				finishWrite(write, false);
			}
		}
	};

	/**
	 * Ends the write only while it is still current. This turns a late answer after a timeout, or
	 * a timeout after an answer, into a no-op. It then removes the timeout, tells the callback and
	 * posts the next write.
	 */
	private void finishWrite(PendingWrite write, boolean success) {
		synchronized (mWrites) {
			if (mCurrentWrite != write) {
				return;
			}
			mCurrentWrite = null;
		}
		mHandler.removeCallbacks(mWriteTimeout);
		if (write.callBack != null) {
			write.callBack.onWrite(success);
		}
		mHandler.post(mNextWrite);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Events from a link that has already been released are ignored.
			if (gatt != mBluetoothGatt) {
				return;
			}
			LocalDeviceEntity device = mDevice;
			// On a successful connect the callbacks are told first, then discovery starts; its
			// result arrives in onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				mState = STATE_CONNECTED;
				Log.i("connected " + device.getAddress());
				for (IServiceCallback cb : mCallbacks) {
					cb.onBLEDeviceConnected(device, gatt);
				}
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED
					|| status != BluetoothGatt.GATT_SUCCESS) {
				synchronized (BluetoothLeService.this) {
					releaseGatt();
				}
				Log.i("disconnected " + device.getAddress());
				for (IServiceCallback cb : mCallbacks) {
					cb.onBLEDeviceDisConnected(device, gatt);
					cb.onBLEDeviceConnecError(device, true, true);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			List<BluetoothGattService> services = gatt.getServices();
			// found needs a successful status and at least one service. Otherwise each callback
			// hears onNoBLEServiceFound and then onBLEServiceFound with null.
			boolean found = status == BluetoothGatt.GATT_SUCCESS && services != null && !services.isEmpty();
			for (IServiceCallback cb : mCallbacks) {
				if (!found) {
					cb.onNoBLEServiceFound();
				}
				cb.onBLEServiceFound(mDevice, gatt, found ? services : null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The value is read once, and the same array goes to every callback.
			byte[] value = characteristic.getValue();
			for (IServiceCallback cb : mCallbacks) {
				cb.onCharacteristicChanged(mDevice, gatt, characteristic.getUuid().toString(), value);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			for (IServiceCallback cb : mCallbacks) {
				cb.onCharacteristicRead(mDevice, gatt, characteristic, status == BluetoothGatt.GATT_SUCCESS);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			boolean success = status == BluetoothGatt.GATT_SUCCESS;
			for (IServiceCallback cb : mCallbacks) {
				cb.onCharacteristicWrite(mDevice, gatt, characteristic, success);
			}
			// Only the answer for the current write moves the queue, matched by identity of the
			// characteristic object. Other answers are only reported.
			PendingWrite write = mCurrentWrite;
			if (write != null && write.characteristic == characteristic) {
				finishWrite(write, success);
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			for (IServiceCallback cb : mCallbacks) {
				cb.onDescriptorRead(mDevice, gatt, descriptor, status == BluetoothGatt.GATT_SUCCESS);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			boolean success = status == BluetoothGatt.GATT_SUCCESS;
			for (IServiceCallback cb : mCallbacks) {
				cb.onDescriptorWrite(mDevice, gatt, descriptor, success);
			}
			// Same matching as for characteristic writes, here by identity of the descriptor
			// object.
			PendingWrite write = mCurrentWrite;
			if (write != null && write.descriptor == descriptor) {
				finishWrite(write, success);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			for (IServiceCallback cb : mCallbacks) {
				cb.onReadRemoteRssi(mDevice, gatt, rssi, status == BluetoothGatt.GATT_SUCCESS);
			}
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			for (IServiceCallback cb : mCallbacks) {
				cb.onReliableWriteCompleted(mDevice, gatt, status == BluetoothGatt.GATT_SUCCESS);
			}
		}
	};
}
