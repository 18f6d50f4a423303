package ro.gallabex.accessbox.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import ro.gallabex.accessbox.sdk.utils.HexStringUtils;

/**
 * Finds access boxes with a Bluetooth LE scan and sends them commands over GATT: the command's
 * bytes are written to the box's serial characteristic and the box answers with a notification on
 * the same characteristic. A scan and a command each end after a timeout; the GATT connection is
 * closed after every command.
 */
public class AccessBoxManager {

    /**
     * Both values are in milliseconds, as postDelayed expects, so each is 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final long COMMAND_TIMEOUT = 10000;

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIGURATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Activity mActivity;
    private final AccessBoxesListener mListener;
    private final boolean mAutoConnect;
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * The main looper runs both timeouts and the posted onScanStopped on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothLeScanner mScanner;
    private boolean mScanning = false;
    private BluetoothGatt mGatt;
    /**
     * Holds the command in flight. The GATT callbacks read it, so only one command runs at a time.
     */
    private String mCommand;

    /**
     * @param autoConnect passed to connectGatt: false connects directly to a box in range
     */
    public AccessBoxManager(Activity activity, AccessBoxesListener listener, boolean autoConnect) {
        mActivity = activity;
        mListener = listener;
        mAutoConnect = autoConnect;
        // The adapter is null on a device without Bluetooth. isBluetoothAvailable checks for that.
        mBluetoothAdapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isScanning() {
        return mScanning;
    }

    public boolean isBluetoothAvailable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on; nothing waits for the answer.
     */
    public void enableBluetooth() {
        mActivity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /**
     * Every scan result is reported, so a box can be reported more than once; the scan stops
     * after SCAN_PERIOD.
     */
    public void startScan() {
        // Call only when isBluetoothAvailable() is true. The timeout is posted before the scan
        // starts.
        mScanning = true;
        mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
        mScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mScanner.startScan(mScanCallback);
    }

    /**
     * Safe to call when no scan runs. onScanStopped follows later, never from inside this call.
     */
    public void stopScan() {
        // A second call, or a call after the timeout, does nothing because mScanning is already
        // false.
        if (mScanning) {
            endScan();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onScanStopped();
                }
            });
        }
    }

    private void endScan() {
        mScanning = false;
        // Removing the timeout keeps it from firing a second onScanStopped after a manual stop.
        mHandler.removeCallbacks(mScanTimeout);
        mScanner.stopScan(mScanCallback);
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            endScan();
            mListener.onScanStopped();
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // No deduplication, so the same box arrives once per advertisement seen.
            mListener.onAccessBoxFound(result.getDevice());
        }
    };

    /**
     * Connects, writes the command (hex text) and reports the box's reply as hex text; without a
     * reply within COMMAND_TIMEOUT the command times out and the connection is closed.
     */
    public void sendCommand(BluetoothDevice device, String command) {
        mCommand = command;
        // The timeout is posted before connecting, so a connection that never answers still ends.
        mHandler.postDelayed(mCommandTimeout, COMMAND_TIMEOUT);
        mGatt = device.connectGatt(mActivity, mAutoConnect, mGattCallback);
    }

    private final Runnable mCommandTimeout = new Runnable() {
        @Override
        public void run() {
            // The listener hears of the timeout before the connection is torn down.
            mListener.onCommandTimedOut();
            mGatt.disconnect();
            mGatt.close();
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Each GATT step starts only in the callback of the one before: connect, discover
            // services, write the descriptor, write the command. Android runs one GATT operation
            // at a time.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Every disconnect, including the ones after a reply or a missing service, cancels
                // the timeout, closes the GATT and reports onCommandDisconnect.
                mHandler.removeCallbacks(mCommandTimeout);
                gatt.close();
                mListener.onCommandDisconnect(mCommand);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A device without the service is disconnected. The caller then gets only
            // onCommandDisconnect, with no response.
            if (service == null) {
                gatt.disconnect();
                return;
            }
            // The reply comes as a notification, so notifications are turned on before writing.
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            // For example, "A1FF" is written as the two bytes 0xA1 and 0xFF.
            characteristic.setValue(HexStringUtils.hexStringToBytes(mCommand));
            gatt.writeCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The first notification is taken as the whole reply. Disconnecting leads on to
            // onConnectionStateChange, which closes the GATT.
            mHandler.removeCallbacks(mCommandTimeout);
            mListener.onCommandResponse(mCommand, HexStringUtils.bytesToHexString(characteristic.getValue()));
            gatt.disconnect();
        }
    };
}
