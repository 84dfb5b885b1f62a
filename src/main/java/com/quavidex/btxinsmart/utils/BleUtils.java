package com.quavidex.btxinsmart.utils;

import android.bluetooth.BluetoothAdapter;

import com.quavidex.btxinsmart.CSmartApplication;

/**
 * The phone's Bluetooth adapter for callers without a Context at hand. The BLE library's
 * BleUtils holds the work; this hands on with the application as the Context.
 */
public class BleUtils {

    public static BluetoothAdapter getBleAdapter() {
        return com.quavidex.blelib.ble.bleapi.BleUtils.getBleAdapter(CSmartApplication.getInstance());
    }
}
