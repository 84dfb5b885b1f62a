package com.quavidex.blelib.ble.blesdk.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Receives every advertisement seen while a scan started through BlePublicApi.startScan runs. The
 * same device is reported again on each advertisement, so receivers de-duplicate it themselves.
 */
public interface BleScanCallback {
    void onScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord);
}
