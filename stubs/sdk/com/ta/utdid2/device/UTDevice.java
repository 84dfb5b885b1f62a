// Stand-in for the device-id (UTDID) SDK under its other package name: hands on to
// com.ut.device.UTDevice, so both names give the same id.
package com.ta.utdid2.device;

import android.content.Context;

public class UTDevice {

    private UTDevice() {
    }

    public static String getUtdid(Context context) {
        return com.ut.device.UTDevice.getUtdid(context);
    }
}
