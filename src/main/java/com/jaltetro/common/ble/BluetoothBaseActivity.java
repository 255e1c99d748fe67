/*
 * Abstract base activity for BLE screens. On create it checks for BLE support, and on the first
 * resume it asks the adapter to turn on. It offers three scan modes: a repeating loop, an
 * open-ended scan and a timed scan. These share mScanning and the single pending mScanTimer, and
 * each result reaches subclasses on the UI thread through onLeScanFoundDevice. connectService
 * binds BluetoothLeService; once that service initializes, the activity registers itself as its
 * callback and calls onServiceStarted. disconntService removes the callback, unbinds, stops
 * scanning and closes the progress dialog. Service callbacks are moved to the UI thread, where
 * they show toasts and call the onDeviceConnStateChanged hook.
 */
package com.jaltetro.common.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.jaltetro.common.R;
import com.jaltetro.common.ui.MyProgressDialog;
import com.jaltetro.common.vc.Log;
import com.jaltetro.common.util.TimeOutDetector;
import com.jaltetro.common.util.ToastUtil;
import com.jaltetro.common.vc.BaseActivity;

import java.util.List;

public abstract class BluetoothBaseActivity extends BaseActivity implements IServiceCallback,
        TimeOutDetector.ITimeOutListener {

    private static final long SCAN_PERIOD = 7000;
    private static final long SCAN_PERIOD_REPEAT = 5000;
    /**
     * Created in onCreate on the main thread; openBle and every scan timer post to it, so it is
     * null before onCreate runs.
     */
    public Handler mHandler;
    /**
     * Volatile because it is read from the background thread in scanLeDevice(boolean) and from
     * timer runnables. It records the requested scan state, not whether startLeScan succeeded.
     */
    private volatile boolean mScanning;
    /** The pending restart or stop of the running scan; a new scan replaces it. */
    private Runnable mScanTimer;
    /**
     * Non-null only while a binding exists: it is cleared when bindService fails and in
     * disconntService. Together with haveBinded it blocks a second bind.
     */
    private BLEServiceConnection mServiceConnection;
    TimeOutDetector mTimeOutDetector;
    /**
     * Only ACTION_STATE_CHANGED is registered. A missing EXTRA_STATE reads as STATE_OFF and so
     * calls onBluetoothClose, while the turning-on and turning-off states are only logged.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w("action:" + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int btState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                if (btState == BluetoothAdapter.STATE_ON) {
                    onBluetoothOpen();
                } else if (btState == BluetoothAdapter.STATE_OFF) {
                    onBluetoothClose();
                } else {
                    Log.i("btState:" + btState);
                }
            }
        }

    };

    /**
     * Must be paired with unregisterBluetoothReceiver; Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    protected void registerBluetoothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothReceiver, intentFilter);
    }

    protected void unregisterBluetoothReceiver() {
        unregisterReceiver(mBluetoothReceiver);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // Created before the support checks, so it exists even when the activity finishes below.
        mHandler = new Handler();

        // 如果当前设备不支持BLE蓝牙功能,finish
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else if (BluetoothAdapter.getDefaultAdapter() == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Limits openBle to the first resume, so returning to this screen does not prompt again.
     */
    boolean isFrist = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isFrist) {
            openBle();
            isFrist = false;
        }
    }

    /**
     * Posted to the handler, so the check runs after the current message. enable() only requests
     * the change, and its result is only logged. The warning toast appears whenever the adapter
     * was off, whatever the result, and the actual switch-on arrives later through
     * mBluetoothReceiver as onBluetoothOpen.
     */
    public void openBle() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (BluetoothAdapter.getDefaultAdapter() != null
                        && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    boolean result = BluetoothAdapter.getDefaultAdapter()
                            .enable();
                    Log.w("BT is disable, try enable : " + result);
                    ToastUtil.showShort(BluetoothBaseActivity.this,
                            R.string.bluetooth_enable_fail_warning);
                }
            }
        });
    }

    /**
     * False when the device has no adapter.
     */
    public boolean isBleOpened() {
        return BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Called on the UI thread, through mLeScanCallback, for each scan result.
     */
    protected abstract void onLeScanFoundDevice(BluetoothDevice device,
                                                int rssi, byte[] scanRecord);

    /**
     * Called after stopLeScan, and only while the activity is neither finishing nor destroyed.
     */
    protected void onStopScanDevice() {

    }

    /**
     * Called before startLeScan; in scanLeDevice(boolean) it runs before the background thread has
     * started the scan.
     */
    protected void onStartScanDevice() {

    }

    /**
     * Repeating scan: the first restart comes after SCAN_PERIOD, then every SCAN_PERIOD_REPEAT
     * while mScanning stays true. Each restart stops and restarts the scan, so onStopScanDevice
     * and onStartScanDevice fire every cycle. Clearing mScanning ends the loop at the next tick;
     * a new start replaces the pending tick, so only one loop runs.
     */
    protected void scanLeDeviceLoopBegin(final boolean enable,
                                         final boolean isInnerRepeat) {
        if (enable) {
            // Drops the pending tick or stop of any earlier scan, so it cannot fire alongside the
            // new loop.
            mHandler.removeCallbacks(mScanTimer);
            mHandler.postDelayed(mScanTimer = new Runnable() {
                @Override
                public void run() {
                    if (mScanning) {
                        Log.w("<<repeat start scan device>>");
                        // The stop, then the restart with isInnerRepeat true, so the next tick
                        // uses SCAN_PERIOD_REPEAT. Starting at 0 ms, restarts come at 7000, 12000
                        // and 17000 ms.
                        scanLeDeviceLoopBegin(false, true);
                        scanLeDeviceLoopBegin(true, true);
                    }
                }
            }, isInnerRepeat ? SCAN_PERIOD_REPEAT : SCAN_PERIOD);

            mScanning = true;
            if (BluetoothAdapter.getDefaultAdapter() != null) {

                onStartScanDevice();

                boolean result = BluetoothAdapter.getDefaultAdapter()
                        .startLeScan(mLeScanCallback);
                Log.i("<<start scan device>>" + result);

            }
        } else {
            // The pending tick is left in place; when it fires it sees mScanning false and does
            // nothing.
            mScanning = false;
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
                if (!isFinishing() && !isDestroyed()) {
                    onStopScanDevice();
                }
                Log.i("<<stop scan device>>");
            }
        }
    }

    /**
     * Open-ended scan that runs until a stop clears mScanning. It does not touch mScanTimer, so a
     * loop tick still pending from scanLeDeviceLoopBegin that fires during this scan finds
     * mScanning true and restarts the loop.
     */
    protected void scanLeDevice(final boolean enable) {
        if (enable) {
            mScanning = true;
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                onStartScanDevice();
                // startLeScan runs on a new thread, so the caller returns before the scan has
                // started.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A stop that came first leaves no scan running.
                        if (mScanning) {
                            boolean result = BluetoothAdapter.getDefaultAdapter()
                                    .startLeScan(mLeScanCallback);
                            Log.i("<<start scan device>>" + result);
                        }
                    }
                }).start();
            }
        } else {
            // Reached from the timed stop, from loop restarts and from disconntService, so
            // onStopScanDevice fires in each of those cases.
            mScanning = false;
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
                if (!isFinishing() && !isDestroyed()) {
                    onStopScanDevice();
                }
                Log.i("<<stop scan device>>");
            }
        }
    }

    /**
     * Single scan that stops after timer ms, unless it was already stopped in the meantime; a new
     * scan replaces the pending stop of the one before.
     */
    protected void scanLeDevice(final boolean enable, long timer) {
        if (enable) {
            // Stops scanning after the given period.
            mHandler.removeCallbacks(mScanTimer);
            mHandler.postDelayed(mScanTimer = new Runnable() {
                @Override
                public void run() {
                    // Uses the one-argument stop, so onStopScanDevice and the log run as for a
                    // manual stop.
                    if (mScanning) {
                        scanLeDevice(false);
                    }
                }
            }, timer);

            // Set after the timer is posted. The timer runs on the same handler, so when this is
            // called on the main thread the flag is set before the timer can read it.
            mScanning = true;
            if (BluetoothAdapter.getDefaultAdapter() != null) {

                onStartScanDevice();

                boolean result = BluetoothAdapter.getDefaultAdapter()
                        .startLeScan(mLeScanCallback);
                Log.i("<<start scan device>>" + result);

            }
        } else {
            mScanning = false;
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
                if (!isFinishing() && !isDestroyed()) {
                    onStopScanDevice();
                }
                Log.i("<<stop scan device>>");
            }
        }
    }

    /**
     * One shared callback for every start and stop; stopLeScan ends only a scan started with this
     * same object. The adapter may call onLeScan off the UI thread, so each result is posted to
     * the UI thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BluetoothBaseActivity.this.onLeScanFoundDevice(device, rssi,
                            scanRecord);
                }
            });
        }
    };

    /**
     * Final so subclasses see the same flag the scan methods use. True can mean startLeScan was
     * requested but returned false.
     */
    protected final boolean isScanning() {
        return mScanning;
    }

    /**
     * Called on the UI thread after a connection error, after services are found with the adapter
     * on, and after a disconnect while the activity is alive.
     */
    protected void onDeviceConnStateChanged() {

    }

    protected void onBluetoothOpen() {

    }

    protected void onBluetoothClose() {

    }

    protected void onServiceStarted() {

    }

    /**
     * Set to null on close, so the next showProgress builds a new dialog.
     */
    private MyProgressDialog progressDialog;

    /**
     * A new dialog is made only when none is showing. With check true a timeout listener is
     * registered on each call, including when a dialog is already up.
     */
    public void showProgress(boolean check) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new MyProgressDialog(this, null);
        }
        if (check) {
            registerTimeOutDetector();
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The timeout listener is removed only when a dialog was showing; with no dialog, check has no
     * effect.
     */
    public void closeProgress(boolean check) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            if (check) {
                unregisterTimeOutDetector();
            }
        }
    }

    @Override
    public void onTimeOut() {
        // Moves the toast to the UI thread whatever thread the detector calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(BluetoothBaseActivity.this,
                        R.string.timeout);
            }
        });

    }

    /**
     * One detector is created lazily and reused for later registrations.
     */
    protected void registerTimeOutDetector() {
        if (mTimeOutDetector == null)
            mTimeOutDetector = new TimeOutDetector();
        mTimeOutDetector.registerTimeOutListener(this);
    }

    protected void unregisterTimeOutDetector() {
        if (mTimeOutDetector != null) {
            mTimeOutDetector.unregisterTimeOutListener(this);
        }
    }

    /**
     * True only after bindService returned true; reset in disconntService.
     */
    boolean haveBinded = false;

    /**
     * Needs the adapter present and enabled, or it only shows a warning toast. BIND_AUTO_CREATE
     * starts the service if it is not running. The progress dialog appears only after a successful
     * bind, and a second call while bound just logs an error.
     */
    protected final void connectService(boolean showProgress, boolean checkDetector) {
        if (BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (!haveBinded && mServiceConnection == null) {
                Intent gattServiceIntent = new Intent(this,
                        BluetoothLeService.class);
                mServiceConnection = new BLEServiceConnection();
                haveBinded = bindService(gattServiceIntent, mServiceConnection,
                        BIND_AUTO_CREATE);
                if (!haveBinded) {
                    mServiceConnection = null;
                }
                if (haveBinded && showProgress) {
                    showProgress(checkDetector);
                }
                Log.w("bound service " + (haveBinded ? "success" : "fail"));
            } else {
                Log.e("service have binded, can't rebind again,"
                        + "mServiceConnection null:"
                        + (mServiceConnection == null));
            }
        } else {
            ToastUtil.showShort(this, R.string.bluetooth_enable_fail_warning);
        }
    }

    /**
     * Does nothing unless it is bound, the service instance exists and the connection is set. The
     * callback is removed before unbinding, so this activity gets no further service events. The
     * stop also ends any scan and fires onStopScanDevice.
     */
    protected final void disconntService(boolean checkDetector) {
        if (haveBinded && BluetoothLeService.getInstance() != null
                && mServiceConnection != null) {
            BluetoothLeService.getInstance().removeCallback(this);
            unbindService(mServiceConnection);
            mServiceConnection = null;
            haveBinded = false;
            scanLeDevice(false);
            closeProgress(checkDetector);
        } else {
            Log.e("service have unbinded[" + haveBinded
                    + "], can't reunbind again, mServiceConnection null : "
                    + (mServiceConnection == null));
        }
    }

    /**
     * Reaches the service through BluetoothLeService.getInstance(), not through the IBinder. If
     * initialize fails, the activity is not added as a callback and onServiceStarted is not
     * called. onServiceDisconnected leaves haveBinded and mServiceConnection unchanged.
     */
    private final class BLEServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            if (!BluetoothLeService.getInstance().initialize()) {
                Toast.makeText(BluetoothBaseActivity.this,
                        R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                Log.e("mBluetoothLeService initialize fail");
            } else {
                Log.w("mBluetoothLeService initialize success");
                BluetoothLeService.getInstance().addCallback(
                        BluetoothBaseActivity.this);
                onServiceStarted();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    }

    @Override
    public void onNoBLEServiceFound() {
        // The toast appears only while the activity is alive.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    ToastUtil.showShort(BluetoothBaseActivity.this,
                            R.string.no_service_found);
                } else {
                    Log.w("activity is finishing");
                }
            }
        });
    }

    @Override
    public void onBLEDeviceConnecError(final LocalDeviceEntity device,
                                       final boolean showToast, final boolean fronServer) {
        // The fail toast is shown only when fronServer is true and the activity is alive; any
        // other showToast case, including a finishing activity, shows the close toast.
        // onDeviceConnStateChanged runs in every case.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showToast) {
                    if (fronServer && !isFinishing() && !isDestroyed()) {
                        ToastUtil.showShort(BluetoothBaseActivity.this,
                                R.string.connect_device_fail);
                    } else {
                        ToastUtil.showShort(BluetoothBaseActivity.this,
                                R.string.connect_device_close);
                    }
                } else {
                    Log.w("onBLEDeviceConnecError, don't show toast");
                }
                onDeviceConnStateChanged();
            }
        });

    }

    /**
     * The read, change, write, descriptor, RSSI and reliable-write callbacks are no-ops here;
     * subclasses override the ones they need.
     */
    @Override
    public void onCharacteristicRead(LocalDeviceEntity device,
                                     BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                     boolean success) {

    }

    @Override
    public void onCharacteristicChanged(LocalDeviceEntity device,
                                        BluetoothGatt gatt, String characteristicUUID, byte[] value) {

    }

    @Override
    public void onCharacteristicWrite(LocalDeviceEntity device,
                                      BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                      boolean sucess) {

    }

    @Override
    public void onDescriptorRead(LocalDeviceEntity device, BluetoothGatt gatt,
                                 BluetoothGattDescriptor bd, boolean sucess) {

    }

    @Override
    public void onDescriptorWrite(LocalDeviceEntity device, BluetoothGatt gatt,
                                  BluetoothGattDescriptor bd, boolean sucess) {

    }

    @Override
    public void onReadRemoteRssi(LocalDeviceEntity device, BluetoothGatt gatt,
                                 final int rssi, boolean sucess) {

    }

    @Override
    public void onReliableWriteCompleted(LocalDeviceEntity device,
                                         BluetoothGatt gatt, boolean sucess) {

    }

    @Override
    public void onBLEServiceFound(LocalDeviceEntity device,
                                  BluetoothGatt gatt, final List<BluetoothGattService> gattServices) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    // A null list shows no_service_found; any non-null list, even an empty one,
                    // counts as success, but the hook fires only if the adapter is still enabled.
                    if (gattServices != null) {
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            ToastUtil.showShort(BluetoothBaseActivity.this,
                                    R.string.connect_device_success);
                            onDeviceConnStateChanged();
                        } else {
                            Log.e("have found service, but bt have disabled");
                        }
                    } else {
                        ToastUtil.showShort(BluetoothBaseActivity.this,
                                R.string.no_service_found);
                    }
                } else {
                    Log.w("activity is finishing");
                }
            }
        });
    }

    /**
     * No UI change on connect; success is reported once services are found, in onBLEServiceFound.
     */
    @Override
    public void onBLEDeviceConnected(LocalDeviceEntity device,
                                     BluetoothGatt gatt) {

    }

    @Override
    public void onBLEDeviceDisConnected(LocalDeviceEntity device,
                                        BluetoothGatt gatt) {
        // Only calls the hook while the activity is alive; a finishing activity just logs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    onDeviceConnStateChanged();
                } else {
                    Log.w("activity is finishing");
                }
            }
        });
    }
}
