/*
 * Stands in for the dual-mode Bluetooth speaker the app controls, which the Robolectric host cannot
 * have. Built on Robolectric's Bluetooth shadows, it is the speaker connected over Bluetooth audio
 * (A2DP), it advertises by name to BLE scans, it accepts a GATT connection with service fff0 and
 * characteristic fff4, and it answers each A0 05 command frame written to fff4 with the reply
 * frame the app's protocol parser expects, from the state it keeps.
 */
package com.quavidex.stub;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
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

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * A speaker for the Robolectric host. {@link #install(Application)} sets it up before the app
 * starts; its state can be read and set at any time. Everything it does runs on the main looper, so
 * a test idles the looper for its answers.
 * <p>
 * Commands it keeps or answers (CMD, reply): B0 set channel (1 left, 2 right, 3 stereo); B1 get
 * channel, 0x20 with 5 left, 6 right, 7 stereo; B2 second speaker paired?, 0x21 with 2 yes, 3 no;
 * B6 get volume, 0x24; B7 set volume; BC set EQ offset (mode becomes 5, custom); BD restore EQ
 * (mode becomes 0, normal); BE set EQ mode 1-4; BF get EQ mode, 0x25; C4 set box mode 1-3; C5 get
 * box mode, 0x29; C6 get version, 0x2A with its ASCII text; C8 pair a second speaker, 0x2C with the
 * outcome set by {@link #setPairOutcome(int)}. Other frames are only recorded.
 */
public class SpeakerStandIn {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String DEFAULT_MAC = "00:11:22:33:44:55";
    public static final String DEFAULT_NAME = "Test Speaker";

    public static final int CHANNEL_LEFT = 1;
    public static final int CHANNEL_RIGHT = 2;
    public static final int CHANNEL_STEREO = 3;

    public static final int PAIR_SUCCESS = 1;
    public static final int PAIR_FAIL = 2;
    public static final int PAIR_NO_RESPONSE = 3;
    /** Pairing outcome: the speaker does not answer at all. */
    public static final int PAIR_SILENT = 0;

    /** Advertising period while no GATT client is connected, in ms. */
    private static final int ADVERTISE_INTERVAL_MS = 1000;
    private static final int RSSI = -50;

    private final Application mApp;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;
    private final BluetoothA2dp mA2dp;

    private int mChannel = CHANNEL_STEREO;
    private int mEqMode = 1;
    private int mVolume = 16;
    /** 1 FM, 2 TF card, 3 Bluetooth. */
    private int mBoxMode = 3;
    private String mVersion = "V1.0";
    private boolean mSecondBoxPaired;
    private int mPairOutcome = PAIR_SUCCESS;

    private boolean mAdvertising = true;
    private boolean mAccepting = true;
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mAppCallback;
    /** True once the client turned on notifications of fff4 (they carry the replies). */
    private boolean mNotifying;
    /** Every valid frame written to fff4, oldest first. */
    private final List<byte[]> mReceived = new ArrayList<>();

    private SpeakerStandIn(Application app, String mac, String name) {
        mApp = app;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(mAdapter).setEnabled(true);
        mDevice = mAdapter.getRemoteDevice(mac);
        ShadowBluetoothDevice device = shadowOf(mDevice);
        device.setName(name);
        device.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                acceptGatt(gatt);
            }
        });
        mA2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        // On a phone each caller of getProfileProxy holds a proxy of its own, and closing it ends
        // that caller's alone; the shadow tells every caller's listener that the one proxy is gone.
        // So a close finds only the speaker's own listener in the shadow.
        ReflectionHelpers.setField(shadowOf(mAdapter), "bluetoothProfileServiceListeners",
                new HashMap<Integer, List<BluetoothProfile.ServiceListener>>() {
                    @Override
                    public List<BluetoothProfile.ServiceListener> remove(Object profile) {
                        super.remove(profile);
                        return Collections.singletonList(mProxyKeeper);
                    }
                });
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF && mGatt != null) {
                    // The phone's Bluetooth went off, and the link with it: advertise again.
                    linkDown();
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Turns Bluetooth on and puts the speaker in the host: connected over A2DP and advertising.
     * Call it before the application's onCreate binds its services (the test application does).
     */
    public static SpeakerStandIn install(Application app) {
        return install(app, DEFAULT_MAC, DEFAULT_NAME);
    }

    public static SpeakerStandIn install(Application app, String mac, String name) {
        SpeakerStandIn speaker = new SpeakerStandIn(app, mac, name);
        speaker.setA2dpConnected(true, false);
        speaker.mHandler.post(speaker.mAdvertise);
        return speaker;
    }

    // ---------------------------------------------------------------- state

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getMac() {
        return mDevice.getAddress();
    }

    public String getName() {
        return mDevice.getName();
    }

    /** 1 left, 2 right, 3 stereo. */
    public void setChannel(int channel) {
        mChannel = channel;
    }

    /** 1 pop, 2 jazz, 3 electronic, 4 rock, 5 custom, 0 normal (restored). */
    public int getEqMode() {
        return mEqMode;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public boolean isSecondBoxPaired() {
        return mSecondBoxPaired;
    }

    public void setSecondBoxPaired(boolean paired) {
        mSecondBoxPaired = paired;
    }

    /** What the next C8 (pair a second speaker) answers: a PAIR_* value. */
    public void setPairOutcome(int outcome) {
        mPairOutcome = outcome;
    }

    /** True while a GATT client is connected. */
    public boolean isGattConnected() {
        return mGatt != null;
    }

    /** The data byte of each received frame with this command byte, oldest first. */
    public List<Integer> getReceivedData(int cmd) {
        List<Integer> data = new ArrayList<>();
        for (byte[] frame : mReceived) {
            if ((frame[3] & 0xFF) == (cmd & 0xFF) && frame.length > 5) {
                data.add(frame[4] & 0xFF);
            }
        }
        return data;
    }

    public void clearReceivedFrames() {
        mReceived.clear();
    }

    // ---------------------------------------------------------------- A2DP

    /** Connects or drops the audio link, and tells the app as Android does (a broadcast). */
    public void setA2dpConnected(boolean connected) {
        setA2dpConnected(connected, true);
    }

    private void setA2dpConnected(boolean connected, boolean broadcast) {
        int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        ShadowBluetoothAdapter adapter = shadowOf(mAdapter);
        if (connected) {
            shadowOf(mA2dp).addDevice(mDevice, state);
        } else {
            shadowOf(mA2dp).removeDevice(mDevice);
        }
        adapter.setProfileConnectionState(BluetoothProfile.A2DP, state);
        keepA2dpProxy();
        if (broadcast) {
            Intent intent = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            intent.putExtra(BluetoothProfile.EXTRA_STATE, state);
            intent.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, connected
                    ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
            mApp.sendBroadcast(intent);
        }
    }

    /**
     * Offers the A2DP proxy to getProfileProxy. The shadow forgets a proxy once a client closes it,
     * where Android's A2DP service stays; so the speaker hears of the close and offers it again.
     */
    private void keepA2dpProxy() {
        ShadowBluetoothAdapter adapter = shadowOf(mAdapter);
        if (!adapter.hasActiveProfileProxy(BluetoothProfile.A2DP)) {
            adapter.setProfileProxy(BluetoothProfile.A2DP, mA2dp);
        }
    }

    private final BluetoothProfile.ServiceListener mProxyKeeper = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
        }

        @Override
        public void onServiceDisconnected(int profile) {
            keepA2dpProxy();
        }
    };

    // ---------------------------------------------------------------- BLE advertising

    /** Stops or resumes advertising; while stopped a scan does not find the speaker. */
    public void setAdvertising(boolean advertising) {
        mAdvertising = advertising;
        mHandler.removeCallbacks(mAdvertise);
        if (advertising && mGatt == null) {
            mHandler.post(mAdvertise);
        }
    }

    /** Reports one advertisement to every running scan now. */
    public void advertise() {
        byte[] record = scanRecord();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks())) {
            callback.onLeScan(mDevice, RSSI, record);
        }
    }

    /** Advertises every ADVERTISE_INTERVAL_MS while advertising and no client is connected. */
    private final Runnable mAdvertise = new Runnable() {
        @Override
        public void run() {
            if (mAdvertising && mGatt == null) {
                advertise();
                mHandler.postDelayed(this, ADVERTISE_INTERVAL_MS);
            }
        }
    };

    /** Flags, the complete local name and the 16-bit service UUID fff0. */
    private byte[] scanRecord() {
        byte[] name = getName().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(3);
        out.write(0x03);
        out.write(0xF0);
        out.write(0xFF);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- GATT

    /** Drops the GATT link from the speaker's side (out of range, switched off). */
    public void dropConnection() {
        if (mGatt != null) {
            shadowOf(mGatt).notifyDisconnection(getMac());
        }
    }

    /**
     * While not accepting, a connectGatt fails as one to a speaker out of range does: the stack
     * reports the link down with error 133.
     */
    public void setAcceptingConnections(boolean accepting) {
        mAccepting = accepting;
    }

    /** Sends these bytes as they are to the connected client, as a notification of fff4. */
    public void notifyRaw(byte[] frame) {
        BluetoothGattCharacteristic characteristic = mGatt.getService(SERVICE).getCharacteristic(CHARACTERISTIC);
        characteristic.setValue(frame);
        mAppCallback.onCharacteristicChanged(mGatt, characteristic, frame.clone());
    }

    /** The link is gone: forget the client and advertise again (if advertising is on). */
    private void linkDown() {
        mGatt = null;
        mAppCallback = null;
        mNotifying = false;
        setAdvertising(mAdvertising);
    }

    /** A client called connectGatt: offer the service and accept the connection. */
    private void acceptGatt(final BluetoothGatt gatt) {
        if (!mAccepting) {
            final BluetoothGattCallback refused = shadowOf(gatt).getGattCallback();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refused.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                }
            });
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);

        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new SpeakerSide(gatt, appCallback));
        // The link comes up a moment later, as over the air.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mGatt = gatt;
                mAppCallback = appCallback;
                mNotifying = false;
                mHandler.removeCallbacks(mAdvertise);
                shadow.notifyConnection(getMac());
            }
        });
    }

    /**
     * Sits in front of the app's callback: passes every event on, and answers the frames the app
     * writes.
     */
    private class SpeakerSide extends BluetoothGattCallback {
        private final BluetoothGatt mOwnGatt;
        private final BluetoothGattCallback mAppGattCallback;

        SpeakerSide(BluetoothGatt gatt, BluetoothGattCallback appGattCallback) {
            mOwnGatt = gatt;
            mAppGattCallback = appGattCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && mGatt == mOwnGatt) {
                linkDown();
            }
            mAppGattCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppGattCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG.equals(descriptor.getUuid())) {
                mNotifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            mAppGattCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                          int status) {
            final byte[] frame = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            mAppGattCallback.onCharacteristicWrite(gatt, characteristic, status);
            if (frame == null || !CHARACTERISTIC.equals(characteristic.getUuid())) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    byte[] reply = handleFrame(frame);
                    if (reply != null && mNotifying && mGatt == gatt) {
                        notifyRaw(reply);
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- protocol

    /**
     * Checks a frame A0 05 LEN CMD DATA.. CS (all bytes summing to 0 mod 256), applies it to the
     * state and returns the reply frame, or null when there is none.
     */
    private byte[] handleFrame(byte[] frame) {
        if (frame.length < 5 || (frame[0] & 0xFF) != 0xA0 || frame[1] != 0x05) {
            return null;
        }
        int len = frame[2] & 0xFF;
        if (frame.length < len + 2) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i <= len + 1; i++) {
            sum += frame[i];
        }
        if ((sum & 0xFF) != 0) {
            return null;
        }
        mReceived.add(Arrays.copyOf(frame, len + 2));
        int cmd = frame[3] & 0xFF;
        int data = len >= 4 ? frame[4] & 0xFF : 0;
        switch (cmd) {
            case 0xB0:
                if (data >= CHANNEL_LEFT && data <= CHANNEL_STEREO) {
                    mChannel = data;
                }
                return null;
            case 0xB1:
                return reply(0x20, mChannel + 4);
            case 0xB2:
                return reply(0x21, mSecondBoxPaired ? 2 : 3);
            case 0xB6:
                return reply(0x24, mVolume);
            case 0xB7:
                mVolume = data;
                return null;
            case 0xBC:
                mEqMode = 5;
                return null;
            case 0xBD:
                mEqMode = 0;
                return null;
            case 0xBE:
                if (data >= 1 && data <= 4) {
                    mEqMode = data;
                }
                return null;
            case 0xBF:
                return reply(0x25, mEqMode);
            case 0xC4:
                if (data >= 1 && data <= 3) {
                    mBoxMode = data;
                }
                return null;
            case 0xC5:
                return reply(0x29, mBoxMode);
            case 0xC6:
                return reply(0x2A, mVersion.getBytes(StandardCharsets.US_ASCII));
            case 0xC8:
                if (mPairOutcome == PAIR_SILENT) {
                    return null;
                }
                if (mPairOutcome == PAIR_SUCCESS) {
                    mSecondBoxPaired = true;
                }
                return reply(0x2C, mPairOutcome);
            default:
                return null;
        }
    }

    private static byte[] reply(int cmd, int data) {
        return reply(cmd, new byte[]{(byte) data});
    }

    /** A0 05 LEN CMD DATA.. CS, where LEN counts itself, CMD, the data and CS. */
    private static byte[] reply(int cmd, byte[] data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) 0xA0;
        frame[1] = 0x05;
        frame[2] = (byte) (data.length + 3);
        frame[3] = (byte) cmd;
        System.arraycopy(data, 0, frame, 4, data.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) -sum;
        return frame;
    }
}
