package com.aliyun.alink.page.soundbox.bluetooth.tools;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

/**
 * Tells whether this phone can run the speaker's voice control: it talks through a Bluetooth
 * headset link, and its HLS player needs API 16.
 */
public class SpeechTools {

    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && BluetoothAdapter.getDefaultAdapter() != null;
    }
}
