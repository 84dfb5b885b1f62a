package com.quavidex.blelib.ble.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Access to the phone's Bluetooth adapter.
 */
public class BleUtils {

    /**
     * Returns the adapter, or null on a phone without Bluetooth.
     */
    public static BluetoothAdapter getBleAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean isBluetoothOpen(Context context) {
        BluetoothAdapter adapter = getBleAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
