package com.quavidex.blelib.ble.bleapi;

import android.app.Service;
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
import android.util.Log;

import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;
import com.quavidex.blelib.ble.blesdk.callback.ConnectStateCallback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The BLE side of the app as a bound Service to extend. It scans, connects devices once or keeps
 * them in an auto-connect set that is reconnected after a drop, keeps one write queue per device
 * that sends a frame every setCmdSendIntervalMs, and hands notifications to prasedata. The
 * subclass sets up the communication channel through the hooks below.
 * <p>
 * All connection work runs on the main looper; the query methods may be called from any thread.
 */
public abstract class BlePublicApi extends Service {
    private static final String TAG = "BlePublicApi";

    /** Sent, when setNeedConnectStatusBroadcast(true), on every state change of a device. */
    public static final String ACTION_CONNECT_STATUS = "com.quavidex.blelib.ACTION_CONNECT_STATUS";
    public static final String EXTRA_MAC = "mac";
    public static final String EXTRA_STATUS = "status";

    /** Device states of ConnectStateCallback and getDeviceConnectState. */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;
    public static final int STATE_DISCONNECTED = 4;

    /** Link states of getConnectState; only LINK_READY means commands can be sent. */
    public static final int LINK_IDLE = 0;
    public static final int LINK_CONNECTING = 1;
    public static final int LINK_DISCOVERING = 2;
    public static final int LINK_DISCONNECTING = 3;
    public static final int LINK_READY = 8;

    /** Results of startScan. */
    public static final int SCAN_STARTED = 0;
    public static final int SCAN_FAILED = 1;
    public static final int SCAN_RUNNING = 4;

    /** Results of getBleAdapterState. */
    public static final int ADAPTER_ON = 0;
    public static final int ADAPTER_OFF = 1;
    public static final int ADAPTER_NONE = 2;

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private volatile boolean mNeedAutoReConnect;
    private volatile boolean mNeedConnectStatusBroadcast;
    private volatile boolean mNeedClearReConnectSetAfterBleOff;
    private volatile int mScanTimeBeforeConnect = 10 * 1000;
    private volatile int mCmdSendIntervalMs = 200;

    private Handler mHandler;
    private BluetoothAdapter mAdapter;
    private volatile ConnectStateCallback mConnectStateCallback;
    private final Map<String, Link> mLinks = new ConcurrentHashMap<>();
    private final Set<String> mAutoConnectSet = Collections.synchronizedSet(new LinkedHashSet<String>());

    private final Object mScanLock = new Object();
    private volatile BleScanCallback mScanCallback;
    private volatile boolean mAutoConnectScanning;
    private boolean mLeScanning;

    /**
     * One device: its GATT link, its state and its write queue. Changed only on the main looper.
     */
    private static class Link {
        final String mac;
        BluetoothGatt gatt;
        volatile int state = STATE_DISCONNECTED;
        volatile boolean gattConnected;
        volatile boolean ready;
        // Set when the app asked for the disconnect, so the drop is not reconnected.
        boolean closing;
        // Set by disconnect: auto-connect leaves the device alone until it is connected again on
        // request (a connect call or autoreallyConnect).
        volatile boolean held;
        final ArrayDeque<Object> queue = new ArrayDeque<>();
        boolean sending;
        Runnable sendNext;

        Link(String mac) {
            this.mac = mac;
        }
    }

    /** A frame waiting in a write queue. */
    private static class Frame {
        final BluetoothGattCharacteristic characteristic;
        final byte[] data;

        Frame(BluetoothGattCharacteristic characteristic, byte[] data) {
            this.characteristic = characteristic;
            this.data = data;
        }
    }

    // ---------------------------------------------------------------- hooks for the subclass

    /** The link of macAddr is ready (services found, channel set up). */
    public abstract void sendCmdAfterConnected(String macAddr);

    /** A notification arrived from macAddr. */
    public abstract void prasedata(String macAddr, byte[] data);

    /** A reliable write to macAddr ended with this GATT status (this library makes none, so it is not called). */
    public abstract void reliableWriteDataCallback(String macAddr, byte[] data, int status);

    /** The device acknowledged a frame written to it. */
    public abstract void writeDataCallback(String macAddr, byte[] data);

    /** macAddr disconnected: drop its channel. */
    public abstract void commucateInit(String macAddr);

    /** Bluetooth turned off: drop every channel. */
    public abstract void commucateInitAall();

    /**
     * Services of macAddr are discovered: set up its channel (getWriteCharateristic,
     * setCharateristicNotification). Returning false drops the connection.
     */
    public abstract boolean getCommunication(String macAddr);

    public abstract boolean isCommunicte(String macAddr);

    // ---------------------------------------------------------------- service life

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        mAdapter = BleUtils.getBleAdapter(this);
        registerReceiver(mAdapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mAdapterStateReceiver);
        synchronized (mScanLock) {
            mScanCallback = null;
            mAutoConnectScanning = false;
            updateLeScan();
        }
        mHandler.removeCallbacksAndMessages(null);
        for (Link link : mLinks.values()) {
            if (link.gatt != null) {
                link.gatt.close();
                link.gatt = null;
            }
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- settings

    /** Reconnect the devices of the auto-connect set when they drop or Bluetooth comes back. */
    public void setNeedAutoReConnect(boolean need) {
        mNeedAutoReConnect = need;
    }

    /** Also broadcast every state change as ACTION_CONNECT_STATUS. */
    public void setNeedConnectStatusBroadcast(boolean need) {
        mNeedConnectStatusBroadcast = need;
    }

    /** How long to scan for the devices of the auto-connect set before giving up, in ms. */
    public void setScanTimeBeforConnect(int ms) {
        mScanTimeBeforeConnect = ms;
    }

    /** Empty the auto-connect set when Bluetooth turns off. */
    public void setNeedClearReConnectSetAfterBleOff(boolean need) {
        mNeedClearReConnectSetAfterBleOff = need;
    }

    /** The gap between two queued frames to the same device, in ms. */
    public void setCmdSendIntervalMs(int ms) {
        mCmdSendIntervalMs = ms;
    }

    public void setConnectCallbackToUI(ConnectStateCallback callback) {
        mConnectStateCallback = callback;
    }

    // ---------------------------------------------------------------- adapter and scan

    public int getBleAdapterState() {
        if (mAdapter == null) {
            return ADAPTER_NONE;
        }
        return mAdapter.isEnabled() ? ADAPTER_ON : ADAPTER_OFF;
    }

    /**
     * Starts a scan that reports every advertisement to callback until stopScan. Returns
     * SCAN_STARTED, SCAN_RUNNING when a scan already runs (it keeps its callback), or SCAN_FAILED.
     */
    public int startScan(BleScanCallback callback) {
        synchronized (mScanLock) {
            if (getBleAdapterState() != ADAPTER_ON) {
                return SCAN_FAILED;
            }
            if (mScanCallback != null) {
                return SCAN_RUNNING;
            }
            mScanCallback = callback;
            if (!updateLeScan()) {
                mScanCallback = null;
                return SCAN_FAILED;
            }
            return SCAN_STARTED;
        }
    }

    /**
     * Stops the scan started with callback, or any scan when callback is null. Returns 0 when a
     * scan was stopped, 1 when there was none.
     */
    public int stopScan(BleScanCallback callback) {
        synchronized (mScanLock) {
            if (mScanCallback == null || (callback != null && callback != mScanCallback)) {
                return 1;
            }
            mScanCallback = null;
            updateLeScan();
            return 0;
        }
    }

    /**
     * Runs the radio scan while the app scans or the auto-connect set is being looked for. Called
     * with mScanLock held; returns false when the scan could not start.
     */
    private boolean updateLeScan() {
        boolean want = mScanCallback != null || mAutoConnectScanning;
        if (mAdapter == null) {
            return !want;
        }
        if (want && !mLeScanning) {
            mLeScanning = mAdapter.startLeScan(mLeScanCallback);
            return mLeScanning;
        }
        if (!want && mLeScanning) {
            mAdapter.stopLeScan(mLeScanCallback);
            mLeScanning = false;
        }
        return true;
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            BleScanCallback callback = mScanCallback;
            if (callback != null) {
                callback.onScanCallback(device, rssi, scanRecord);
            }
            if (mAutoConnectScanning && mAutoConnectSet.contains(device.getAddress())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Link link = mLinks.get(device.getAddress());
                        if (link == null || !link.held) {
                            connect(device.getAddress());
                        }
                    }
                });
            }
        }
    };

    // ---------------------------------------------------------------- auto-connect set

    public void addAutoConnectSet(String macAddr) {
        mAutoConnectSet.add(macAddr);
    }

    public void removeAutoConnectSet(String macAddr) {
        mAutoConnectSet.remove(macAddr);
    }

    /** Empties the whole auto-connect set. */
    public void removeAutoConnectset() {
        mAutoConnectSet.clear();
    }

    /**
     * Connects every device of the auto-connect set that is not connected: it scans for them for
     * setScanTimeBeforConnect ms and connects each one as it is seen.
     */
    public void autoreallyConnect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getBleAdapterState() != ADAPTER_ON) {
                    return;
                }
                List<String> macs;
                synchronized (mAutoConnectSet) {
                    macs = new ArrayList<>(mAutoConnectSet);
                }
                boolean missing = false;
                for (String mac : macs) {
                    Link link = mLinks.get(mac);
                    if (link != null) {
                        link.held = false;
                    }
                    if (link == null || link.state == STATE_DISCONNECTED) {
                        missing = true;
                    }
                }
                if (missing) {
                    startAutoConnectScan();
                }
            }
        });
    }

    private void startAutoConnectScan() {
        synchronized (mScanLock) {
            mAutoConnectScanning = true;
            updateLeScan();
        }
        mHandler.removeCallbacks(mStopAutoConnectScan);
        mHandler.postDelayed(mStopAutoConnectScan, mScanTimeBeforeConnect);
    }

    private final Runnable mStopAutoConnectScan = new Runnable() {
        @Override
        public void run() {
            synchronized (mScanLock) {
                mAutoConnectScanning = false;
                updateLeScan();
            }
        }
    };

    // ---------------------------------------------------------------- connect and disconnect

    /** Connects macAddr once; the result goes to the callback set with setConnectCallbackToUI. */
    public void connectDirectlyNotSetCallback(final String macAddr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Link link = mLinks.get(macAddr);
                if (link != null) {
                    link.held = false;
                }
                connect(macAddr);
            }
        });
    }

    /** Adds macAddr to the auto-connect set and connects it. */
    public void autoConnectDirectlyNotSetCallback(String macAddr) {
        addAutoConnectSet(macAddr);
        connectDirectlyNotSetCallback(macAddr);
    }

    /**
     * Disconnects macAddr. The drop is not reconnected, and auto-connect leaves the device alone
     * until a connect call or autoreallyConnect asks for it again.
     */
    public void disconnect(final String macAddr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Link link = mLinks.get(macAddr);
                if (link == null) {
                    return;
                }
                link.held = true;
                if (link.gatt == null) {
                    return;
                }
                link.closing = true;
                if (link.gattConnected) {
                    report(link, STATE_DISCONNECTING);
                    // The link is dropped when the stack reports the disconnection.
                    link.gatt.disconnect();
                } else {
                    link.gatt.disconnect();
                    dropLink(link);
                }
            }
        });
    }

    /** STATE_CONNECTING, STATE_CONNECTED, STATE_DISCONNECTING or STATE_DISCONNECTED. */
    public int getDeviceConnectState(String macAddr) {
        Link link = mLinks.get(macAddr);
        return link == null ? STATE_DISCONNECTED : link.state;
    }

    /** A LINK_* state; LINK_READY (8) once services are found and the channel is set up. */
    public int getConnectState(String macAddr) {
        Link link = macAddr == null ? null : mLinks.get(macAddr);
        if (link == null) {
            return LINK_IDLE;
        }
        if (link.ready) {
            return LINK_READY;
        }
        switch (link.state) {
            case STATE_CONNECTING:
                return link.gattConnected ? LINK_DISCOVERING : LINK_CONNECTING;
            case STATE_DISCONNECTING:
                return LINK_DISCONNECTING;
            default:
                return LINK_IDLE;
        }
    }

    /** Runs on the main looper. */
    private void connect(String macAddr) {
        Link link = mLinks.get(macAddr);
        if (link == null) {
            link = new Link(macAddr);
            mLinks.put(macAddr, link);
        }
        if (link.state == STATE_CONNECTING || link.state == STATE_CONNECTED || link.gatt != null) {
            return;
        }
        link.closing = false;
        if (getBleAdapterState() != ADAPTER_ON) {
            report(link, STATE_DISCONNECTED);
            return;
        }
        report(link, STATE_CONNECTING);
        BluetoothDevice device = mAdapter.getRemoteDevice(macAddr);
        BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback);
        if (gatt == null) {
            report(link, STATE_DISCONNECTED);
            return;
        }
        link.gatt = gatt;
    }

    /** Closes the link of a device that disconnected or failed, and reports it. */
    private void dropLink(Link link) {
        boolean wasClosing = link.closing;
        if (link.gatt != null) {
            link.gatt.close();
            link.gatt = null;
        }
        if (link.sendNext != null) {
            mHandler.removeCallbacks(link.sendNext);
        }
        link.gattConnected = false;
        link.ready = false;
        link.queue.clear();
        link.sending = false;
        link.closing = false;
        commucateInit(link.mac);
        report(link, STATE_DISCONNECTED);
        if (!wasClosing && mNeedAutoReConnect && mAutoConnectSet.contains(link.mac)
                && getBleAdapterState() == ADAPTER_ON) {
            startAutoConnectScan();
        }
    }

    private void report(Link link, int status) {
        link.state = status;
        ConnectStateCallback callback = mConnectStateCallback;
        if (callback != null) {
            callback.onConnectStateCallback(link.mac, status);
        }
        if (mNeedConnectStatusBroadcast) {
            Intent intent = new Intent(ACTION_CONNECT_STATUS);
            intent.setPackage(getPackageName());
            intent.putExtra(EXTRA_MAC, link.mac);
            intent.putExtra(EXTRA_STATUS, status);
            sendBroadcast(intent);
        }
    }

    /** The link of gatt, or null when gatt is not the current link of its device. */
    private Link linkOf(BluetoothGatt gatt) {
        Link link = mLinks.get(gatt.getDevice().getAddress());
        return link != null && link.gatt == gatt ? link : null;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Link link = linkOf(gatt);
                    if (link == null) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        link.gattConnected = true;
                        if (!gatt.discoverServices()) {
                            link.closing = true;
                            gatt.disconnect();
                            dropLink(link);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        dropLink(link);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Link link = linkOf(gatt);
                    if (link == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && getCommunication(link.mac)) {
                        link.ready = true;
                        report(link, STATE_CONNECTED);
                        sendCmdAfterConnected(link.mac);
                    } else {
                        // A device without the channel is of no use: it is dropped and not
                        // reconnected.
                        Log.e(TAG, "no communication channel on " + link.mac);
                        link.closing = true;
                        gatt.disconnect();
                        dropLink(link);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          final int status) {
            final byte[] value = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Link link = linkOf(gatt);
                    if (link != null && status == BluetoothGatt.GATT_SUCCESS) {
                        writeDataCallback(link.mac, value);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Android before 13 reports notifications here, with the value in the characteristic.
            received(gatt, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            received(gatt, value);
        }

        private void received(final BluetoothGatt gatt, byte[] value) {
            if (value == null) {
                return;
            }
            final byte[] data = value.clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Link link = linkOf(gatt);
                    if (link != null) {
                        prasedata(link.mac, data);
                    }
                }
            });
        }
    };

    // ---------------------------------------------------------------- channel and writes

    public BluetoothGattCharacteristic getWriteCharateristic(String macAddr, UUID serviceUuid, UUID characteristicUuid) {
        Link link = mLinks.get(macAddr);
        BluetoothGatt gatt = link == null ? null : link.gatt;
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    /**
     * Turns on notifications of a characteristic: locally, and on the device through its client
     * configuration descriptor, which is written first in the device's queue.
     */
    public boolean setCharateristicNotification(String macAddr, UUID serviceUuid, UUID characteristicUuid) {
        final Link link = mLinks.get(macAddr);
        BluetoothGattCharacteristic characteristic = getWriteCharateristic(macAddr, serviceUuid, characteristicUuid);
        if (characteristic == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            boolean notify = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    link.queue.addFirst(descriptor);
                    sendQueued(link);
                }
            });
        }
        return true;
    }

    /**
     * Queues frames for macAddr on characteristic. Returns false, and queues nothing, when the
     * characteristic is null or the device is not ready.
     */
    public boolean writeData(String macAddr, final BluetoothGattCharacteristic characteristic, ArrayList<byte[]> cmds) {
        final Link link = macAddr == null ? null : mLinks.get(macAddr);
        if (characteristic == null || cmds == null || link == null || !link.ready) {
            return false;
        }
        final List<byte[]> frames = new ArrayList<>(cmds);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (byte[] frame : frames) {
                    link.queue.add(new Frame(characteristic, frame));
                }
                sendQueued(link);
            }
        });
        return true;
    }

    /** Starts sending the queue of link unless it is already being sent. */
    private void sendQueued(Link link) {
        if (!link.sending) {
            sendNext(link);
        }
    }

    /** Writes the head of the queue and schedules the next one mCmdSendIntervalMs later. */
    private void sendNext(final Link link) {
        Object item = link.queue.poll();
        if (item == null || link.gatt == null) {
            link.sending = false;
            return;
        }
        link.sending = true;
        boolean written;
        if (item instanceof BluetoothGattDescriptor) {
            written = link.gatt.writeDescriptor((BluetoothGattDescriptor) item);
        } else {
            Frame frame = (Frame) item;
            frame.characteristic.setValue(frame.data);
            written = link.gatt.writeCharacteristic(frame.characteristic);
        }
        if (!written) {
            Log.e(TAG, "write refused by " + link.mac);
        }
        link.sendNext = new Runnable() {
            @Override
            public void run() {
                sendNext(link);
            }
        };
        mHandler.postDelayed(link.sendNext, mCmdSendIntervalMs);
    }

    // ---------------------------------------------------------------- Bluetooth on and off

    private final BroadcastReceiver mAdapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                onBluetoothOff();
            } else if (state == BluetoothAdapter.STATE_ON && mNeedAutoReConnect) {
                autoreallyConnect();
            }
        }
    };

    private void onBluetoothOff() {
        synchronized (mScanLock) {
            mScanCallback = null;
            mAutoConnectScanning = false;
            mLeScanning = false;
        }
        mHandler.removeCallbacks(mStopAutoConnectScan);
        for (Link link : mLinks.values()) {
            if (link.gatt != null || link.state != STATE_DISCONNECTED) {
                link.closing = true;
                dropLink(link);
            }
        }
        commucateInitAall();
        if (mNeedClearReConnectSetAfterBleOff) {
            removeAutoConnectset();
        }
    }
}
