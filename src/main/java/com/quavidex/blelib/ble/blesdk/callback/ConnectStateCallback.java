package com.quavidex.blelib.ble.blesdk.callback;

/**
 * Receives the connection state of one device: 1 connecting, 2 connected and ready for commands,
 * 3 disconnecting, 4 disconnected or the connection failed (BlePublicApi.STATE_*).
 */
public interface ConnectStateCallback {
    void onConnectStateCallback(String macAddress, int status);
}
